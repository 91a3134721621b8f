/*
 * Runs as a started Android service that keeps one BlueToothThread per device and drives the
 * threads through string commands in the "doWork" extra of each start intent. A "start" command
 * builds a thread, gives it a Handler and runs it on a new Thread. The thread posts status and
 * data messages to that Handler, which re-sends them as broadcasts with the action
 * "com.zennero.navigationchart.BlueToothManage". "quit", "exit" and "close" set stop flags on
 * threads, and a receiver for ACL disconnect events sets a disconnect flag so the thread drops its
 * socket and tries again. m_BlueToothThreadList is the state shared by all of these paths.
 */
package com.zennero.navigationchart;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;

public class BlueToothManage extends Service  {
	
	private BluetoothAdapter 		  m_BluetoothAdapter     = null;
	private BlueToothStatusReceiver   bluetoothstatusreceiver=null;
	/**
	 * Holds this same service; onCreate sets it, and it is handed to every thread built here.
	 */
	private BlueToothManage           bluetoothmanage         =null;
	private Handler     m_ThreadHandler     	    = null;
	
	/**
	 * Every thread started by "start" and not yet removed; lookups go by device name and address,
	 * or by thread ID.
	 */
	public   ArrayList<BlueToothThread>           m_BlueToothThreadList;
	
	/**
	 * Next thread ID: the first thread gets 101, the next 102, and so on, and the Handler matches
	 * messages to threads by this ID.
	 */
	private int  nPrivateID = 101;

	/**
	 * Returning null means the service can't be bound, so commands reach it only through start
	 * intents.
	 */
	@Override 
	public IBinder onBind(Intent intent) { 
		return null; 
	} 
	@Override 
	public void onCreate() { 
		super.onCreate();
		this.bluetoothmanage=this;
		m_BlueToothThreadList=new ArrayList<BlueToothThread>();
		
		BluetoothManager bluetoothManager =(BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
		m_BluetoothAdapter=bluetoothManager.getAdapter();
		// If an adapter exists but is off, it is switched on here; with no adapter the threads get
		// null and their bonded-device lookup finds nothing.
		if ((m_BluetoothAdapter!=null)&&(!m_BluetoothAdapter.isEnabled())){
			m_BluetoothAdapter.enable();
		}
		
		// The receiver is registered once per service instance and unregistered in onDestroy.
		if (bluetoothstatusreceiver==null){
			bluetoothstatusreceiver=new BlueToothStatusReceiver();
			IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
			intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");

		    registerReceiver(bluetoothstatusreceiver,intentFilter); 
		}
	}
	
    @Override
    public void onStart(Intent intent, int startId){
        // A null intent or an intent with no doWork extra does nothing.
        String sCommand=(intent==null)?null:intent.getStringExtra("doWork");
        if (sCommand==null){
        	return;
        }
        
        if (sCommand.equalsIgnoreCase("close")){
        	// Flags every thread to close, empties the list and stops the service; each thread
        	// acts on the flag at its next poll.
        	int nSize=m_BlueToothThreadList.size();
        	   
        	for (int i=0;i<nSize;i++){
        		m_BlueToothThreadList.get(i).CloseWork();
        	}
        	m_BlueToothThreadList.clear();
        	this.stopSelf();	
        }
        else if (sCommand.equalsIgnoreCase("quit")){
        	// A missing or non-numeric deviceType extra makes parseInt throw
        	// NumberFormatException.
        	int nType=Integer.parseInt(intent.getStringExtra("deviceType"));
        	String sDeviceName=intent.getStringExtra("deviceName");
        	String sDeviceAddr=intent.getStringExtra("deviceAddress");
        	
        	int nSize=m_BlueToothThreadList.size();
     	   
        	for (int i=0;i<nSize;i++){
        		BlueToothThread bluetooththread=m_BlueToothThreadList.get(i);
        		// Only the first thread with the same name and address is told to quit and is
        		// removed; the thread reports the quit with status 112.
        		if (bluetooththread.getDeviceName().equals(sDeviceName)&&bluetooththread.getDeviceAddress().equals(sDeviceAddr)){
        			bluetooththread.QuitWork();
        			m_BlueToothThreadList.remove(i);
        			break;
        		}
        	}
        }
        else if (sCommand.equalsIgnoreCase("exit")){
        	int nType=Integer.parseInt(intent.getStringExtra("deviceType"));
        	String sDeviceName=intent.getStringExtra("deviceName");
        	String sDeviceAddr=intent.getStringExtra("deviceAddress");
        	
        	int nSize=m_BlueToothThreadList.size();
     	   
        	for (int i=0;i<nSize;i++){
        		BlueToothThread bluetooththread=m_BlueToothThreadList.get(i);
        		// Same as quit, but sets the exit flag, which the thread reports with status 111.
        		if (bluetooththread.getDeviceName().equals(sDeviceName)&&bluetooththread.getDeviceAddress().equals(sDeviceAddr)){
        			bluetooththread.ExitWork();
        			m_BlueToothThreadList.remove(i);
        			break;
        		}
        	}
        }
        else if (sCommand.equalsIgnoreCase("start")){

        	int nType=Integer.parseInt(intent.getStringExtra("deviceType"));
        	String sDeviceName=intent.getStringExtra("deviceName");
        	String sDeviceAddr=intent.getStringExtra("deviceAddress");
        	
        	// The Handler is assigned below before the Thread starts, because the thread's first
        	// SendBroadcast already uses it.
        	BlueToothThread BlueToothThread=new BlueToothThread(nPrivateID++,nType,sDeviceName,sDeviceAddr, m_BluetoothAdapter,bluetoothmanage);
        	m_BlueToothThreadList.add(BlueToothThread);
          
        	// Created on the thread that delivers onStart, so messages are handled there and not
        	// on the connection thread.
        	BlueToothThread.m_ThreadHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) 
                {
                	super.handleMessage(msg);
                	     
                	// 512: message posted by a BlueToothThread
                	if (msg.what==512){
                		      
                		int nSize=m_BlueToothThreadList.size();
    					   	    	
                		for (int i=0;i<nSize;i++){
                			BlueToothThread thread=m_BlueToothThreadList.get(i);
                			// Finds the sender by msg.arg1, the thread ID, and copies its type,
                			// name and address into string extras, together with msg.arg2 (the
                			// status code, or 1 for received data) and msg.obj (the text).
                			if (thread.m_curThreadID==msg.arg1){
                				Intent intent = new Intent();
                	        	intent.putExtra("nCommand", "100");
                	        	intent.putExtra("nDeviceType", ""+thread.getDeviceType());
                	        	intent.putExtra("sDeviceName", thread.getDeviceName());
                	        	intent.putExtra("sDeviceAddress", thread.getDeviceAddress());
                	        	intent.putExtra("nDataType", ""+msg.arg2);
                	        	intent.putExtra("sInfomation", (String)msg.obj);
                		        intent.setAction("com.zennero.navigationchart.BlueToothManage"); 
                		        sendBroadcast(intent); 
                			}
                		}
                	}
                }
            };
                 
            new Thread(BlueToothThread).start();
        }
    }
    
	@Override 
	public void onDestroy() { 
		super.onDestroy();
	
		if (bluetoothstatusreceiver!=null){
	        unregisterReceiver(bluetoothstatusreceiver);
	        bluetoothstatusreceiver=null;
		}
	} 
	private class BlueToothStatusReceiver extends BroadcastReceiver
	{ 
	     @Override
	     public void onReceive(Context context, Intent intent)
	     {
	    	 String action=intent.getAction();
	    	 // A connect event only reads the device; nothing else is done with it.
	    	 if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
	    		 BluetoothDevice btd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	    	 }
	    	 else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)){
	    		 BluetoothDevice btd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
	    		 
	    		 int nSize=m_BlueToothThreadList.size();
					   	    	
         		 for (int i=0;i<nSize;i++){
         			 BlueToothThread thread=m_BlueToothThreadList.get(i);
         			 // A disconnect flags the first thread whose device name and address both
         			 // match; devices with no name are skipped.
         			 if (btd.getName()!=null&&btd.getName().equals(thread.getDeviceName())&&btd.getAddress().equals(thread.getDeviceAddress())){
         				 thread.DiscannectBoardcate();
         				 break;
         			 }
         		 }
	    	 }
	     }
	}
}
