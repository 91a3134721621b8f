/*
 * Plain holder for one Bluetooth device's type, name, address, receive buffer and flags. The
 * constructor takes the type, name, address, bonded flag, switch flag and status, and starts the
 * rest empty, false, null or zero; m_nID is not set by the constructor and stays 0.
 */
package com.zennero.navigationchart;

import android.bluetooth.BluetoothDevice;

class BtDeviceStatus {
	
	int                     m_nID;
	int                     m_nDeviceType;
	String                  m_sDeviceName;
	String                  m_sDeviceAddress;
	String                  m_sReciveBuffer;
	boolean                 m_bDataOK;
	boolean                 m_bSwitch;
	int                     m_nStatus;
	boolean                 m_bRunning;
	boolean                 m_bBonded;
	
	BluetoothDevice         device;
	int                     m_nWork;
	boolean                 m_bActivity;
	
	public BtDeviceStatus(int nDeviceType, String sDeviceName,String sDeviceAddress,boolean bBonded, boolean bSwitch,int nStatus){
		m_nDeviceType=nDeviceType;

		m_sDeviceName=sDeviceName;
		m_sDeviceAddress=sDeviceAddress;
		
		m_sReciveBuffer=new String();
		m_bDataOK=false;
		m_bSwitch=bSwitch;
		m_nStatus=nStatus;
		m_bRunning=false;
		m_bBonded=bBonded;
        device=null;
        	
		m_nWork=0;
		m_bActivity=false;
	}	
}
