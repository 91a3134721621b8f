/*
 * Checks the device's Bluetooth state and, once a bonded device named ChartGIS is found, sends a
 * data file to it on a worker thread. The constructor stores the item counts, fetches the adapter,
 * greys the item list and runs InitBTooth, which sets m_nStatus to 0 or 1. processOKbtn branches
 * on m_nStatus: 0 reruns the check, and 1 disables both buttons and calls StartSendData. The
 * sender thread reports progress through a Handler whose message codes set the status text and
 * re-enable the buttons.
 */
package com.zennero.navigationchart;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Set;

public class DlgBToothDataSender extends DlgNoModalView  {
    private Context nowcontext;  
    public BluetoothAdapter  m_BluetoothAdapter = null;	
    public String m_sDeviceName;
    public String m_sDeviceAddress;
    private String m_sSendFilePath;
    private ChartSurfaceView m_chartsurface;
    private int m_nCourseCount;
    private int m_nMarkCount;
    private int m_nTrackCount;
    /**
     * 0 means the Bluetooth check failed and OK retries it; 1 means a target was found and OK
     * sends.
     */
    int m_nStatus = 0;
   	public DlgBToothDataSender(Context context, ChartSurfaceView chartsurface, String title, String sendfilepath, int coursecount, int markcount, int trackcount) {
   		super(context, title, R.layout.btoothdata_dlg);	
   		
   		m_nCourseCount = coursecount;
   		m_nMarkCount = markcount;
   		m_nTrackCount = trackcount;
   		
   		nowcontext = context;
   		m_sSendFilePath = sendfilepath;
   		m_chartsurface = chartsurface;
   		// The return value is ignored; when no adapter is available m_BluetoothAdapter stays null,
   		// and CheckBlueTooth then returns -1 so the retry path is shown.
   		InitBlueTooth("ChartGIS");
   		ShowItem(false);
   		InitBTooth();   		
   	}
   	
   	/**
   	 * Maps CheckBlueTooth results to a status text, button label and m_nStatus; the three failure
   	 * codes share the retry path, and only a result of 1 shows the items in their enabled look.
   	 */
   	void InitBTooth() {
      	int ret=CheckBlueTooth();    		
    	if(ret == -1)
    	{
    		SetStringStatus("蓝牙未打开,请在手机设置中打开蓝牙,并按‘重试’键");
    		SetOKButtonText("重试");
        	EnableOKButton(true);        	 
        	ShowItem(false);
        	m_nStatus = 0;    		
        }
        else if(ret == -2)
		{				 	
    		SetStringStatus("本机蓝牙绑定目标为0,请在手机设置中绑定蓝牙,并按‘重试’键");
    		SetOKButtonText("重试");
        	EnableOKButton(true);        	 
        	ShowItem(false);
        	m_nStatus = 0;        				
		}
		else if(ret == -3)
		{
    		SetStringStatus("本机蓝牙未与目标绑定,请在手机设置中绑定蓝牙,并按‘重试’键");
    		SetOKButtonText("重试");
        	EnableOKButton(true);        	 
        	ShowItem(false);
        	m_nStatus = 0;
		}
		else
		{
		   	SetStringStatus("蓝牙检测正常,请确认发送数据内容后,开始‘发送’");
    		SetOKButtonText("发送");
        	EnableOKButton(true);  
        	ShowItem(true);
        	m_nStatus = 1;
		}    
   	}   
   	void StartSendData() {
   		
   		// message codes posted by the sender thread
   		Handler m_handler = new Handler() {
   		    @Override
   		    public void handleMessage(Message msg) {
   		        super.handleMessage(msg);
   		        if(msg.what == 104) {
   		         	SetStringStatus("寻找并连接目标蓝牙....");
   		        }
   		        else if(msg.what == 100) {
   		        	SetStringStatus("找不到绑定的目标,请在手机设置中绑定蓝牙,并按‘发送’键");
   		        	SetOKButtonText("发送");
   		        	EnableOKButton(true);    
   		        	EnableCancelButton(true);
   		        }
   		        else if(msg.what == 105) {
   		        	SetStringStatus("蓝牙连接错误,请确认接收方已经等待，或检查蓝牙设置,并按‘发送’键");
   		        	SetOKButtonText("发送");
   		        	EnableOKButton(true);   
   		        	EnableCancelButton(true);
   		        }
   		        else if(msg.what == 106) {
   		        	SetStringStatus("连接成功，开始发送数据文件....");
   		        }
   		        else if(msg.what == 107) {
   		        	SetStringStatus("蓝牙连接错误,请检查手机设置中的蓝牙设置,并按‘发送’键");
   		        	SetOKButtonText("发送");
   		        	EnableOKButton(true);   
   		        	EnableCancelButton(true);
   		        }
   		        else if(msg.what == 108 || msg.what == 109) {
   		        	SetStringStatus("接收确认回执错误，请检查后重新发送, 并按‘发送’键");
   		        	SetOKButtonText("发送");
   		        	EnableOKButton(true);   
   		        	EnableCancelButton(true);
   		        }
   		        else if(msg.what == 120) {
   		        	SetStringStatus("数据发送成功，请退出");
   		        	SetOKButtonText("发送");
   		        	SetCancelButtonText("退出");
   		        	EnableOKButton(false);   
   		        	EnableCancelButton(true);
   		        }   		        
   		    }
   		};
   		
   		// Device name and address come from the last CheckBlueTooth pass, so they identify the
   		// bonded device it matched. Each call starts a fresh thread, and m_nStatus stays 1, so a
   		// later OK press sends again.
   		BToothDataSenderThread blueToothSendThread = new BToothDataSenderThread(m_sSendFilePath, m_sDeviceName, m_sDeviceAddress, m_handler, m_BluetoothAdapter);
   		    new Thread(blueToothSendThread).start();
   		    
   	}
	private void SetStringStatus(String szStatus) {
        TextView tv = (TextView) findViewById(R.id.TextInfo1);
        tv.setText(szStatus);	   		
	}
   	/**
   	 * For each of the three kinds, a count of zero or less hides its text and icon; otherwise the
   	 * text shows the count and bEnabled picks the dark colour with the normal icon or the grey
   	 * colour with the empty icon. For example, 3 marks with bEnabled false give grey text and
   	 * ic_marknull.
   	 */
   	private void ShowItem(boolean bEnabled) {
        TextView tv0 = (TextView) findViewById(R.id.ItemText1);
        TextView tv01 = (TextView) findViewById(R.id.ItemText2);    
        TextView tv02 = (TextView) findViewById(R.id.ItemText3);    
        
        ImageView imgcourse = (ImageView)findViewById(R.id.ImageItem1);
        ImageView imgMark = (ImageView)findViewById(R.id.ImageItem2); 
        ImageView imgTrack = (ImageView)findViewById(R.id.ImageItem3); 
        if (m_nCourseCount <= 0) {
        	tv0.setVisibility(View.INVISIBLE);
        	imgcourse.setVisibility(View.INVISIBLE);
        }
        else {
        	tv0.setText(String.format("蓝牙发送设计航线 %d个", m_nCourseCount));
        	int nId = R.drawable.ic_coursenull;
        	int nColor = 0xffC0C0C0;
        	if (bEnabled == true) {
        		nId = R.drawable.ic_course;
        		nColor = 0xff202020;
        	}
        	tv0.setTextColor(nColor);
        	imgcourse.setImageResource(nId);      	
        }
        
        if (m_nMarkCount <= 0) {
        	tv01.setVisibility(View.INVISIBLE);
        	imgMark.setVisibility(View.INVISIBLE);
        }
        else {
        	tv01.setText(String.format("蓝牙发送标注 %d个", m_nMarkCount));
        	int nId = R.drawable.ic_marknull;
        	int nColor = 0xffC0C0C0;
        	if (bEnabled == true) {
        		nId = R.drawable.ic_mark;
        		nColor = 0xff202020;
        	}
        	tv01.setTextColor(nColor);
        	imgMark.setImageResource(nId);	
        }
        
        if (m_nTrackCount <= 0) {
        	tv02.setVisibility(View.INVISIBLE);
        	imgTrack.setVisibility(View.INVISIBLE);
        }
        else {
            tv02.setText(String.format("发送本船航迹文件 %d个", m_nTrackCount));
            int nId = R.drawable.ic_tracknull;
        	int nColor = 0xffC0C0C0;
        	if (bEnabled == true) {
        		nId = R.drawable.ic_track;
        		nColor = 0xff202020;
        	}
            tv02.setTextColor(nColor);
            imgTrack.setImageResource(nId);
        }
   		
   	}
   	boolean processOKbtn() {  
   		if ( m_nStatus == 0) {
   			InitBTooth();
   		}
   		else if ( m_nStatus == 1) {
           	EnableOKButton(false);
           	EnableCancelButton(false);   			
   			StartSendData();
   		}   		
   		// Returns false in every state.
   		return false;
   	}
    	
    // find bluetooth available or not
    public boolean InitBlueTooth(String name)
    {
    	// Returns false when the service or adapter is unavailable; on success the local adapter
    	// is renamed to the given name.
    	BluetoothManager  mgr = (BluetoothManager)nowcontext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mgr == null)
        	return false;
        m_BluetoothAdapter = mgr.getAdapter();
        if (m_BluetoothAdapter == null)
        	return false;	
        m_BluetoothAdapter.setName(name);
        return true;
    }
    
    // Check that bluetooth is on and bonded with the target device
    public int CheckBlueTooth()
    {
    	if(m_BluetoothAdapter == null)
    		return -1;
    	//Enable bluetooth
    	if(m_BluetoothAdapter.isEnabled() != true)
    	{
    		// enable() only requests the switch and returns before the radio is on, so the check
    		// below can still see it disabled and return -1, leaving the user to press retry.
    		m_BluetoothAdapter.enable();
    	}
    		
    	if(m_BluetoothAdapter.isEnabled() != true)
    	{
    		return -1;
    		
    	}
    	else
    	{
    	    Set<BluetoothDevice> pairedDevices = m_BluetoothAdapter.getBondedDevices();
    	    if (pairedDevices.size() <= 0) 
    	    {
    		    return -2;
    		
    	    }            
    	    else 
    	    {
    		    // The fields are overwritten on every iteration, so when no device is named
    		    // ChartGIS the method returns -3 with them holding the last device seen.
    		    for(BluetoothDevice device : pairedDevices){
    		    	m_sDeviceName = device.getName();
    		    	m_sDeviceAddress = device.getAddress();
    			    if("ChartGIS".equals(m_sDeviceName))
    			    {
    				    return 1;
    			    }
    		    }
    	    }
    	}
    	return -3;
    	
    }

}
