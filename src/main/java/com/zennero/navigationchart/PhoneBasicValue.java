/*
 * Gathers device helpers: network checks through ConnectivityManager, screen size in inches, the
 * external storage path, a saved ship name, build details, runtime permissions, and su shell
 * commands that set the clock or power off. The IMSI and phone number come from the
 * ChartSurfaceView passed to the constructor, and GetUniquePsuedoID is derived from that IMSI.
 * Instances hold only the context and that view; the two permission helpers are static and work on
 * any Activity.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

public class PhoneBasicValue {
	
	private Context newContext;
	private ChartSurfaceView chartsurface;

	/**
	 * One list serves both verifyAllPermissions and requestPermissions, so the checked and
	 * requested sets stay the same.
	 */
	private static String[] PERMISSIONS_VALUS = {
		"android.permission.READ_EXTERNAL_STORAGE",
		"android.permission.WRITE_EXTERNAL_STORAGE",
		"android.permission.ACCESS_COARSE_LOCATION",
		"android.permission.ACCESS_FINE_LOCATION",
		"android.permission.ACCESS_NETWORK_STATE",
		"android.permission.READ_PHONE_STATE",
		"android.permission.BLUETOOTH",
		"android.permission.BLUETOOTH_ADMIN",
	};
		
	public PhoneBasicValue(Context conText,ChartSurfaceView pParent)
	{
		newContext = conText;
		
		chartsurface = pParent;
	}
	
	/**
	 * Wi-Fi is checked first; the active-network check runs only when Wi-Fi is not connected.
	 * CheckNetConnected applies the same rule.
	 */
	public boolean IsConnected()
	{
		boolean bConnected = false;
		if(CheckWifiConnect())
			bConnected = true;
		else if(CheckNetConnect())
			bConnected = true;
		
		return bConnected;
	}
	
	public boolean CheckNetConnect()
	{
		boolean bConnected = false;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) newContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null and so false; otherwise the result is whether that network
		// is available.
		NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
		if(netWorkInfo != null)
			bConnected = netWorkInfo.isAvailable();
		
		return bConnected;
	}
	
	public boolean CheckWifiConnect()
	{
		boolean bConnected = false;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) newContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A missing Wi-Fi network entry yields a null state, which counts as not connected.
		NetworkInfo.State state = (networkinfo == null) ? null : networkinfo.getState();
		bConnected = (state == android.net.NetworkInfo.State.CONNECTED);
				
		return  bConnected;
	}

	public boolean CheckIsPad() {
		double dInches = GetScreenInchesOfDevice();
		// Devices over 6.8 inches diagonal count as pads.
		return dInches > 6.8f;
	}
	
    public double GetScreenInchesOfDevice() {

		// Uses the full physical pixel size from getRealSize divided by the horizontal and
		// vertical dpi. Example: 1080 by 1920 pixels at 400 dpi gives 2.7 and 4.8 inches, and
		// sqrt(7.29 + 23.04) is about 5.51 inches.
		Point point = new Point();
		WindowManager windowManager = (WindowManager)newContext.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getRealSize(point);
		
		DisplayMetrics dm = newContext.getResources().getDisplayMetrics();
        double x = Math.pow(point.x / dm.xdpi, 2);
        double y = Math.pow(point.y / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        
        return screenInches;
    }
    
    public void SetSystemTime(int second)
    {
		// Seconds since the epoch are turned into local-time fields and formatted as
		// yyyyMMdd.HHmmss for the date command.
		Time time = new Time();
	 	time.set((long)second * (long)1000);
	 			    	
	   	int year = time.year;
		int day = time.monthDay;
		int month = time.month+1;
		int hour = time.hour; 
		int min = time.minute; 
		int sec = time.second; 
	   		
	   	String str = String.format("%04d%02d%02d.%02d%02d%02d", year	,month,day,hour, min, sec);  
	   		
	    Process process = null;  
	    DataOutputStream os = null;  
	    try {  
	    	process = Runtime.getRuntime().exec("su");  
	    	os = new DataOutputStream(process.getOutputStream());  
	        // All four commands run in one su shell in this order; waitFor blocks until that shell
	        // exits.
	        os.writeBytes("setprop persist.sys.timezone GMT +8"+ "\n");  
	        os.writeBytes("date -s "+str+"\n");  
	        os.writeBytes("clock -w"+"\n");  	            
	        os.writeBytes("exit\n");  
	        os.flush();  
	        process.waitFor();
	    } catch (IOException e) {  
	    	e.printStackTrace();  
	    } catch (InterruptedException e) {
	    	// Restores the interrupt flag; the finally block still closes the stream and destroys
	    	// the process.
	    	Thread.currentThread().interrupt();
	    } finally {
	    	if (os != null) {
	    		try { os.close(); } catch (IOException e) { e.printStackTrace(); }
	    	}
	    	if (process != null)
	    		process.destroy();
	    }  	
    }
    
	/**
	 * Returns true once the command is written and the stream closed, without waiting for the
	 * shell; any Throwable, such as su not being found, returns false.
	 */
	boolean PowerOff()
	{
		try {
			Process proc = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(proc.getOutputStream());
			os.writeBytes("reboot -p\n");
			os.flush();
			os.close();
			return true;
		} catch (Throwable th) {
			th.printStackTrace();
			return false;
		}
	}
    
	/**
	 * Stops at the first permission not granted; true only when every listed one is granted.
	 */
	public static boolean verifyAllPermissions(Activity activity) {
		
		for (String permission : PERMISSIONS_VALUS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
		return true;
    }
	 
	public static void requestPermissions(Activity activity) {
		// Request code 1 identifies this request when the results come back to the Activity.
		activity.requestPermissions(PERMISSIONS_VALUS, 1);
    }

	
	/**
	 * Returns the empty string when external storage is not mounted or its root is not a readable
	 * and writable directory, so callers have to check for empty.
	 */
	public String GetDefaultWorkDirectory() { 
		String strWorkPath = new String();
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
        if (!sdCardExist)
        	return strWorkPath;
        
        File m_WorkPath =  Environment.getExternalStorageDirectory();

        if(m_WorkPath.exists() && m_WorkPath.isDirectory())
        {
            if(m_WorkPath.canWrite() && m_WorkPath.canRead())
            {
                strWorkPath = m_WorkPath.getAbsolutePath();
            }
        }
 
        return strWorkPath; 
	}
	
	public String GetAndroidIMSI()
	{
		return chartsurface.GetIMSIstring();
	}
	
	public String GetAndroidNumber()
	{
		return chartsurface.GetPNumberString();
	}
		    
    public String GetPhoneModel()
    {
		String str = String.format("%s %s %s",
				Build.MODEL,Build.MANUFACTURER,Build.BRAND);
		
		// Keeps at most 59 characters: a string of 60 or more is cut to its first 59.
		if(str.length() >= 60)
			str = str.substring(0, 59);
		
		return str; 		   	
    }
    
    /**
     * Reverses the IMSI character by character, e.g. "12345" becomes "54321"; an empty IMSI gives
     * an empty string.
     */
    public String GetUniquePsuedoID() 
    {
    	String strIMSI = GetAndroidIMSI();
    	String m_reverseIMSI = new String();
    	
    	int count = strIMSI.length();
    	for(int i=count-1;i>=0;i--)
   		{
    		char sp = strIMSI.charAt(i);
    		m_reverseIMSI += sp;
    	}

    	return m_reverseIMSI;
    }
    public String GetHardValueString() 
    {
    	// Screen size in tenths of an inch, truncated, followed by model, manufacturer and brand
    	// with no separators; a 5.51-inch screen contributes 55.
    	String strHardValue = String.format("%d%s", (int)(GetScreenInchesOfDevice()*10), Build.MODEL + Build.MANUFACTURER + Build.BRAND);
    	return strHardValue;
	}
    
    public String GetShipName()
    {
    	String vesselname = "";
    	// Mode 0 is private; a name never saved comes back as the empty string.
    	SharedPreferences sharedata = newContext.getSharedPreferences("ChartGIS_KEY", 0);
		String myregisterID = sharedata.getString("myRegisterShipName", "");
		
		vesselname = myregisterID;
				
		return vesselname;
    }

	public boolean CheckNetConnected()
	{
		boolean bConnected = false;
		if(CheckWifiConnect())
			bConnected = true;
		else if(CheckNetConnect())
			bConnected = true;
		
		return bConnected;
	}

	public String getDeviceInfo() {
		// One label and value per line, each ending in a newline.
		StringBuffer sb = new StringBuffer();
		sb.append("主板： " + Build.BOARD + "\n");
		sb.append("系统启动程序版本号： " + Build.BOOTLOADER + "\n");
		sb.append("系统定制商：" + Build.BRAND + "\n");
		sb.append("cpu指令集： " + Build.CPU_ABI + "\n");
		sb.append("cpu指令集2 " + Build.CPU_ABI2 + "\n");
		sb.append("设置参数： " + Build.DEVICE + "\n");
		sb.append("显示屏参数：" + Build.DISPLAY + "\n");
		sb.append("无线电固件版本：" + Build.getRadioVersion() + "\n");
		sb.append("硬件识别码：" + Build.FINGERPRINT + "\n");
		sb.append("硬件名称：" + Build.HARDWARE + "\n");
		sb.append("HOST: " + Build.HOST + "\n");
		sb.append("修订版本列表：" + Build.ID + "\n");
		sb.append("硬件制造商：" + Build.MANUFACTURER + "\n");
		sb.append("版本：" + Build.MODEL + "\n");
		sb.append("硬件序列号：" + Build.SERIAL + "\n");
		sb.append("手机制造商：" + Build.PRODUCT + "\n");
		sb.append("描述Build的标签：" + Build.TAGS + "\n");
		sb.append("TIME: " + Build.TIME + "\n");
		sb.append("builder类型：" + Build.TYPE + "\n");
		sb.append("USER: " + Build.USER + "\n");
		return sb.toString();
	}
}
