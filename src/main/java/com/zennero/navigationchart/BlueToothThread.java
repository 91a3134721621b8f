/*
 * Keeps one RFCOMM connection to a bonded device and reports everything as messages on
 * m_ThreadHandler. run calls StartConnect, which loops over connect. connect finds the bonded
 * device, opens the socket, then polls the input stream every 200 ms until the service sets a
 * quit, exit, close or disconnect flag from another thread. On -1 (failed attempt) or 0
 * (disconnect), StartConnect waits a growing delay and retries; on 1 (quit, exit or close) it
 * returns and the thread ends. SendBroadcast tags each message with the thread ID so the service
 * can match it.
 */
package com.zennero.navigationchart;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Set;
import java.util.UUID;

class BlueToothThread  implements Runnable {

	private BluetoothAdapter 		  m_BluetoothAdapter     = null;
	private BlueToothManage           m_BlueToothManage      =null;
	
	/**
	 * Stop requests are set from the service's thread and read by the polling loops here; volatile
	 * makes the change visible across threads.
	 */
	private volatile boolean          m_bDisconnect           =false;
	private volatile boolean          m_bClose               =false;
	private volatile boolean          m_bQuit               =false;
	private volatile boolean          m_bExit               =false;
	private boolean          m_bConnected               =false;   
	private boolean          m_ReConnect               =false;  
		
	/**
	 * Unique per thread and sent as arg1 of every message.
	 */
	public int                         m_curThreadID          =0;
	private int                        m_curDeviceType        =-1;
	private String                     m_curDeviceName        =new String();
	private String                     m_curDeviceAddress     =new String();
	private BluetoothDevice            m_curDevice            =null;
	
	private BluetoothSocket            m_BlueToothSocket      =null;
	
	private InputStream                mInputStream           =null;
	
	public  Handler                  m_ThreadHandler        =null;
	
	public BlueToothThread( int nID, int nType, String sName,String sAddress,BluetoothAdapter BluetoothAdapter,BlueToothManage blueToothManage){
		
		m_BluetoothAdapter=BluetoothAdapter;
		m_BlueToothManage=blueToothManage;
		
		m_curDeviceName=sName;
		m_curDeviceAddress=sAddress;
		m_curDeviceType=nType;
		m_curThreadID=nID;
	}
	@Override
	public void run() {
		StartConnect();
	}
	/**
	 * Closes the stream and then the socket; if closing throws, the text is sent with status -1
	 * and the field that failed stays set.
	 */
	private void CloseSock(){
		if (m_BlueToothSocket!=null){
			try{
				mInputStream.close();
				mInputStream=null;
				m_BlueToothSocket.close();
				m_BlueToothSocket=null;
			}catch (Exception e){
				SendBroadcast(-1,e.toString());
			}
			  
		}
	}
	public void StartConnect(){
		// Returns at once if a connection is already open, so a second call can't open a second
		// socket.
		if (m_bConnected){
			return;
		}
		m_ReConnect=true;

		int nReStart=0;
		int nStartDelay=5;
		int nReturn=0;
		
		// reconnect loop; the wait between attempts grows with the number of retries
		while (true){
			// Each attempt starts with every request flag cleared.
			m_bClose=false;
			m_bExit=false;
			m_bQuit=false;
			m_bDisconnect=false;
			nReturn=connect(m_curDeviceName,m_curDeviceAddress);
			
			// Attempts 1–2 wait 5 s, attempts 3–4 wait 20 s and later ones 60 s.
			if (nReStart==0||nReStart==1){
				nStartDelay=(int)(5);
				nReStart++;
			}
			else if (nReStart==2||nReStart==3){
				nStartDelay=(int)(20);
				nReStart++;
			}		
			else {
				nStartDelay=(int)(60);
				nReStart++;
			}
				
			if (nReturn==-1||nReturn==0){
				// The wait is checked in 100 ms steps, so 5 s means 50 checks and 60 s means 600,
				// and a stop request ends the wait within about 100 ms.
				for ( int i=0;i<nStartDelay*10;i++){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
					if (m_bClose||m_bExit){
						break;
					}
					if (m_bQuit){
						break;
					}
				}
				// Close or exit during the wait ends the thread with status 111; quit ends it with
				// 112.
				if (m_bClose||m_bExit){
					m_bClose=false;
					m_bExit=false;
					SendBroadcast(111,"退出蓝牙线程.");
					return;
				}
				else if (m_bQuit){
					m_bQuit=false;
					SendBroadcast(112,"自动关闭");
					break;
				}
			}
			else if (nReturn==1){
				return;
			}
		}
	}
	/**
	 * Name and address must match together. A device with no name never matches, and null is
	 * returned when nothing matches or there is no adapter.
	 */
	private BluetoothDevice findBondedDeviceByName(String sName,String sAddr) {
		if (m_BluetoothAdapter == null) {
			return null;
		}
			
		Set<BluetoothDevice> devices = m_BluetoothAdapter.getBondedDevices();
		if (devices.size() > 0) {
			for (BluetoothDevice device : devices) {		
				if (device.getName()!=null&&device.getName().equals(sName)&&device.getAddress().equals(sAddr)) {     
					return device;
				}
			}
		}
		return null;
	}
	private void readInputStream(){
		if (mInputStream != null)  {
		    try {
		    	// Reads only what is already buffered, so the poll never blocks; each byte is cast
		    	// to one char, and the text goes out as type 1.
		    	int nLenth=mInputStream.available();
		        if (nLenth > 0){
		            byte[] data = new byte[nLenth];
		            mInputStream.read(data);
		            String sData="";
		            for (int i=0;i<data.length;i++){
		            	sData+=(char)data[i];
		            }
		            SendBroadcast(1,sData); 
		        }
		    }catch (IOException e) {
		    	 SendBroadcast(107,e.toString());
		    }
		}
    }
	private int connect(String sName,String sAddr) {
		SendBroadcast(104,"Start Connecting.......");

		// No matching bonded device yields -1, and StartConnect then retries after its delay.
		if (findBondedDeviceByName(sName,sAddr) == null) {
			SendBroadcast(-2,"No Bondding BlueTooth Be Fonded!!");
			m_bConnected=false;
			return -1;
		}
		m_curDevice = findBondedDeviceByName(sName,sAddr);

		try{
			// serial port profile (SPP) UUID
			m_BlueToothSocket=m_curDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			m_BlueToothSocket.connect();
			mInputStream = m_BlueToothSocket.getInputStream();
		}catch (Exception e){
			SendBroadcast(105,e.toString());
			// A socket that failed to connect is closed and dropped, so the next attempt builds a
			// new one.
			if (m_BlueToothSocket!=null){
				try{
					m_BlueToothSocket.close();
				}catch (IOException e2){
				}
				m_BlueToothSocket=null;
			}
			m_bConnected=false;
			return -1;
		}
		
		m_bConnected=true;
		SendBroadcast(106,"Connect BlueTooth Device OK!");
		
        // Polls every 200 ms; quit is checked before close and exit, and disconnect last.
        while (true){
        	readInputStream();
        	try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	if (m_bQuit){
        		SendBroadcast(112,"自动关闭"); 
        		m_bQuit=false;
        		m_bConnected=false;
		          			          
		        CloseSock();
					
		        // 1 tells StartConnect to return, which ends the thread.
		        return 1;
        	}
        	if (m_bClose||m_bExit){
        		SendBroadcast(111,"退出蓝牙线程.");
        		m_bExit=false;
        		m_bClose=false;
        		m_bConnected=false;
	          			          
        		CloseSock();
        		return 1;
        	}
        	if (m_bDisconnect){
        		m_bDisconnect=false;
        		SendBroadcast(110,"中断蓝牙通信连接."); 	
        		// StartConnect sets m_ReConnect to true and nothing here clears it, so the socket
        		// is closed before 0 sends control back to the retry wait.
        		if (m_bConnected){
        			m_bConnected=false;
        			if (m_ReConnect){
        				CloseSock();
        			}
        		}
        		return 0;
        	}
        }
	}
	/**
	 * QuitWork, ExitWork, CloseWork and DiscannectBoardcate only set flags; the connection thread
	 * acts on them at its next poll.
	 */
	public void QuitWork(){
		m_bQuit=true;
	}
	public void ExitWork(){
		m_bExit=true;
	}
	public void CloseWork(){
		m_bClose=true;
	}
	public void  DiscannectBoardcate(){
		m_bDisconnect = true;
	}
	int getDeviceType(){
		return m_curDeviceType;
	}
	String getDeviceName(){
		return m_curDeviceName;
	}
	String getDeviceAddress(){ 
		return m_curDeviceAddress;
	}
	
	private void SendBroadcast(int nType, String sMessage){ 
		// received data (type 1) is passed on without a timestamp
		if (nType!=1){
			Calendar c = Calendar.getInstance();
	    	
	    	// Other types get an HH:MM:SS prefix and a CRLF ending; status 106 sent at 09:05:03
	    	// becomes "09:05:03 Connect BlueTooth Device OK!\r\n".
	    	sMessage =String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),c.get(Calendar.SECOND))
	    			 +" "+sMessage;
		        
	    	sMessage+="\r\n";
		}
		// m_ThreadHandler must be set before run starts. what is 512, arg1 is the thread ID, arg2
		// is the type and obj is the text.
		Message msg=m_ThreadHandler.obtainMessage();                                             
		msg.what=512;
		msg.arg1=m_curThreadID;
		msg.arg2=nType;
		msg.obj=sMessage;
		m_ThreadHandler.sendMessage(msg);
     	    	                  
	}
}
