/*
 * Connects the chart screen to external Bluetooth serial devices: it enables the adapter, builds
 * m_BtDeviceStatusList from bonded devices whose names contain a GPS, AIS, ARPA or Other marker,
 * and lets the user scan, pair, unpair, switch and inspect them through a device list window, a
 * popup menu and a data window added to myGroup. Opening a device sends a "start" intent to the
 * BlueToothManage service and registers one shared BlueToothReceiver. The service's broadcasts
 * bring back status codes and text chunks, which are split into lines and fed to chartsurface as
 * GPS, AIS or ARPA sentences. Per-device switch choices are written by the list window to
 * ChartGIS/BtDeviceSwitch.txt under the work directory, and window types and the data-window scale
 * go to SharedPreferences. InitBlueTooth must succeed before any method that uses
 * m_BluetoothAdapter, and GetBondedBtDeviceList fills the list that the windows and thread methods
 * search by name and address.
 */
package com.zennero.navigationchart;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BlueToothWork {
	
	/**
	 * Used both as a plain Context and, in ProcGpsData and ProcAisData, cast to ChartActivity, so
	 * it must be a ChartActivity whenever GPS or AIS data arrives.
	 */
	private Context nowcontext = null;
	/**
	 * Non-null only while a wait overlay is in myGroup. StartWaitinfoView creates one only when
	 * this is null, and the overlay's close command, the discovery-finished broadcast and a
	 * finished bond change set it back to null.
	 */
	private WaitInfomationView p_waitinfoview = null;  //等待窗口
	private BluetoothAdapter m_BluetoothAdapter = null;  //蓝牙系统对象
	private BtStatusListLayout p_btstatuslistlayout = null;  //设备清单窗口
	private BlueToothDiscoveryReceiver bluetoothdiscovery = null;  //发现蓝牙广播接收器
	private CommWinLayout p_commwinlayout = null;  //通信数据显示窗口
	private MyViewGroup myGroup = null;  //主窗口
	private StartButtonView startbuttonview = null;  //启动按钮视图 
	private ChartSurfaceView chartsurface = null;  //海图视图 
	private CoverView coverview = null;  //覆盖视图
	private SharedPreferences mySharedPreferences = null; //参数序列化
	private SharedPreferences.Editor m_editor = null;      //写入参数接口指针
	/**
	 * BTDeviceName2Type matches these markers as substrings anywhere in a device name, in the
	 * order GPS, AIS, ARPA, Other.
	 */
	private String m_sBtGpsName = "GPS_BtDevice";  //蓝牙名称GPS标志
	private String m_sBtAisName = "AIS_BtDevice";  //蓝牙名称AIS标志
	private String m_sBtArpaName = "ARPA_BtDevice";  //蓝牙名称ARPA标志
	private String m_sBtOtherName = "Other_BtDevice"; //蓝牙名称Other标志
	/**
	 * Stays null until the first CheckBtDeviceSwitch call creates and loads it. ReadBtDeviceSwitch
	 * clears it first, so that method needs the list to exist already.
	 */
	public ArrayList <BtDeviceSwitch> m_BtDeviceSwitchList = null; //蓝牙设备开关清单 
	/**
	 * Holds the result of the last startDiscovery call and is cleared when the discovery-finished
	 * broadcast arrives.
	 */
	private boolean m_bBtScanning = false;  //是否正在扫描
	/**
	 * A row index in the list window's own data, not an index into m_BtDeviceStatusList. The
	 * bond-state receiver uses it to find the row being paired, and it is set back to -1 when the
	 * pairing wait overlay is closed.
	 */
	private int m_curBoundingIndex = -1;  //当前正在配对的设备索引 
	private boolean m_bScreen_portrait = true;   //竖屏标志 
	/**
	 * These three flags are read only by CheckDeviceEnable. Devices whose type is Other, or has no
	 * type, are never filtered by them.
	 */
	private boolean m_bEnableExGPSWork = false;  //外置GPS可用标志  
	private boolean m_bEnableAisWork = false;    //AIS可用标志 
	private boolean m_bEnableArpaWork = false;   //ARPA可用标志 
	private String m_strWorkDirectory = "";      //工作目录
	/**
	 * Main device model, in which each entry is identified by its name and address pair. The list
	 * window keeps its own copy in its own order, so a window row index is always turned into a
	 * model index through FindBtStatusInList before it is used here.
	 */
	public ArrayList <BtDeviceStatus> m_BtDeviceStatusList = new ArrayList <BtDeviceStatus>();  //蓝牙设备状态清单
	//构造函数
	public BlueToothWork(Context context, SharedPreferences mParam, SharedPreferences.Editor editor, 
			MyViewGroup myviewgroup, CoverView coverview, StartButtonView startbuttonview, 
			ChartSurfaceView chartsurfaceview, 
			boolean bScreen_portrait, boolean bEnableExGPSWork, boolean bEnableAisWork, boolean bEnableArpaWork, 
			String strWorkDirectory){
		// Only stores references and flags. No Bluetooth call happens until InitBlueTooth.
		nowcontext = context;
		myGroup = myviewgroup;
		this.startbuttonview = startbuttonview;
		this.chartsurface = chartsurfaceview;
		this.coverview = coverview;
		mySharedPreferences = mParam;
		m_editor = editor;
		m_bScreen_portrait = bScreen_portrait;
		m_bEnableExGPSWork = bEnableExGPSWork;
		m_bEnableAisWork = bEnableAisWork;
		m_bEnableArpaWork = bEnableArpaWork;
		m_strWorkDirectory = strWorkDirectory;
	}
	//蓝牙系统初始化    
    public boolean InitBlueTooth(){
    	// Returns true whenever the system service and an adapter exist, even when enable() had to
    	// be called. BluetoothAdapter.enable() is asynchronous, so the adapter may still be
    	// turning on when true is returned.
    	boolean bResult = false;
	    //确保设备具有蓝牙功能
        final BluetoothManager bluetoothManager = (BluetoothManager) nowcontext.getSystemService(Context.BLUETOOTH_SERVICE);
        if(bluetoothManager != null){
        	m_BluetoothAdapter = bluetoothManager.getAdapter();
        	if(m_BluetoothAdapter != null){
        		// Turns the radio on without asking the user. False is returned only when the
        		// device has no Bluetooth adapter at all.
        		if(!m_BluetoothAdapter.isEnabled()){ 
            		m_BluetoothAdapter.enable();		
            	}
        		bResult = true;
        	}  
        }
        return bResult;
    }
    //设置竖屏标志
    void SetScreenPortrait(boolean bScreen_portrait){
    	// Only windows created after this call pick up the new value, because the flag is handed
    	// to the BtStatusListLayout and CommWinLayout constructors.
    	m_bScreen_portrait = bScreen_portrait;
    }
    //读入蓝牙设备开关清单内容
    void ReadBtDeviceSwitch(){
    	// Reads records of three lines each: a line holding BtDeviceName="...", then a line
    	// holding BtDeviceAddress="...", then any third line that closes the record. Example: a
    	// name line with GPS_BtDevice1, an address line and a blank line give one entry with that
    	// name and address. Every loaded entry gets bSwitch true, so a device counts as switched
    	// on just by being in the file.
    	String sFilePath;
	    // The list is cleared before the file is opened, so a missing file or any IOException
	    // leaves it empty rather than keeping stale entries.
	    m_BtDeviceSwitchList.clear();
	    sFilePath = m_strWorkDirectory;
	    sFilePath += "/ChartGIS/BtDeviceSwitch.txt";
	    try {
	        FileInputStream fis = new FileInputStream(sFilePath);
	        DataInputStream dataIO = new DataInputStream(fis);	  
	        String strLine = null;
	        int nState = 0;
	        int pos1, pos2;
	        String sDeviceName = new String();
	        String sDeviceAddress = new String();
	        // DataInputStream.readLine reads bytes one at a time and does not decode multi-byte
	        // characters, so names are expected in single-byte text.
	        while ((strLine = dataIO.readLine()) != null) {  
	        	if(nState == 0){
	        		pos1 = strLine.indexOf("BtDeviceName=\"");
	        		// The first line that lacks the expected key ends the parse. Records already
	        		// added are kept, and a final record without its third line is dropped.
	        		if(pos1 < 0){
	        			break;
	        		}
	        		// Skips the 14 characters of the key, including its opening quote, so pos1
	        		// points at the first character of the name.
	        		pos1 += 14;
	        		// The closing quote is searched from pos1 onward, so a name can never contain
	        		// a quote character.
	        		pos2 = strLine.indexOf("\"", pos1);
	        		if(pos2 < 0){
	        			break;
	        		}
	        		sDeviceName = strLine.substring(pos1, pos2);
	        		nState++;
	        		continue;
	        	}
	        	else if(1 == nState){
	        		pos1 = strLine.indexOf("BtDeviceAddress=\"");
	        		if(pos1 < 0){
	        			break;
	        		}
	        		// Skips the 17 characters of the address key, including its opening quote.
	        		pos1 += 17;
	        		pos2 = strLine.indexOf("\"", pos1);
	        		if(pos2 < 0){
	        			break;
	        		}
	        		sDeviceAddress = strLine.substring(pos1, pos2);
	        		nState++;
	        		continue;
	        	}
	        	else if(2 == nState){
	        		BtDeviceSwitch btDevice = new BtDeviceSwitch();
	        		btDevice.sDeviceName = sDeviceName;
	        		btDevice.sDeviceAddress = sDeviceAddress;
	        		btDevice.bSwitch = true;
	        		m_BtDeviceSwitchList.add(btDevice);
	        		nState = 0;
	        	}
	        }
	        // The streams are closed only when the loop ends normally.
	        dataIO.close();
	        fis.close(); 
	    } catch (IOException e) { 
	    }
    }
    //检查蓝牙设备是否在开关清单中 
    boolean CheckBtDeviceSwitch(String btDeviceName, String btDeviceAddress){
    	// Returns true only when an entry matches both name and address exactly. After the lazy
    	// first load the cached list is reused, so later changes to the file are not seen here
    	// unless ReadBtDeviceSwitch runs again.
    	int i, size;
    	if(null == m_BtDeviceSwitchList){
    		m_BtDeviceSwitchList = new ArrayList <BtDeviceSwitch>();
    		ReadBtDeviceSwitch();
    	}
    	size = m_BtDeviceSwitchList.size();
    	for(i = 0; i < size; i++){
    		BtDeviceSwitch btdevice = m_BtDeviceSwitchList.get(i);
    		if(btDeviceName.equals(btdevice.sDeviceName) && btDeviceAddress.equals(btdevice.sDeviceAddress)){
			   return true;
		    }
    	}
    	return false;
    }
    
    //启动已配对和发现的设备窗口
    void StartBluetoothListLayout(){
    	// At most one list window exists, and a repeat call while it is open does nothing. The
    	// window starts from a snapshot of m_BtDeviceStatusList, and later discoveries reach it
    	// through the discovery receiver's AppendData calls.
    	if(p_btstatuslistlayout == null){
	    	BtStatusListLayout btstatuslistlayout = new BtStatusListLayout(nowcontext, m_bScreen_portrait);	    	
    		btstatuslistlayout.CreateListView(nowcontext);    		
    		myGroup.addView(btstatuslistlayout); 
    		// Kept hidden until AnimationShow runs, so the window does not flash at its final
    		// position before the animation.
    		btstatuslistlayout.setVisibility(View.INVISIBLE);
    		p_btstatuslistlayout = btstatuslistlayout;

    		int i, size = m_BtDeviceStatusList.size();    		
    		for(i = 0; i < size; i++){
    			BtDeviceStatus btdevicestatus = m_BtDeviceStatusList.get(i);
    			p_btstatuslistlayout.AppendData(btdevicestatus);
    		}
    		
    		// The stored window type defaults to 1, and a stored 0 is also turned into 1.
    		int wndType = mySharedPreferences.getInt("BlueToothList_WndType", 1);	
			if(wndType == 0)
				wndType = 1; 		
    		btstatuslistlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), btstatuslistlayout, wndType);					
    		btstatuslistlayout.setOnCommandListener(new BtStatusListLayout.OnCommandListener(){
        		@Override
        		public void OnCommand(int nCommand, View view, int nValue, int wndType) {
        			if(view == null){
        				Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
        			}
        			else{
        				BtStatusListLayout layout = (BtStatusListLayout)view;
        				if(nCommand == -1){
        					// Closing the window also stops listening for discovery and bond
        					// broadcasts. Nulling p_btstatuslistlayout afterwards makes every
        					// other callback and receiver skip its window updates.
        					unregisterDiscoveryReceiver();    
        					m_editor.putInt("BlueToothList_WndType", wndType);
        					m_editor.commit();   	    			
        	    	        myGroup.removeView(layout);
        	    	        p_btstatuslistlayout = null;
        	    	        startbuttonview.setVisibility(View.VISIBLE);
        				}        				
        				else if(nCommand == 0){  //通信动作
        					// nValue is a row index in the window, and the row is looked up again
        					// by name and address because the two lists can differ in order.
        					int nIndex = nValue;
        			    	BtDeviceStatus btstatus = layout.GetBtDeviceStatus(nIndex);
        			    	nIndex = FindBtStatusInList(btstatus.m_sDeviceName, btstatus.m_sDeviceAddress);       			    	
        			    	if(nIndex >= 0){
        			    		BtDeviceStatus btdevicestatus = m_BtDeviceStatusList.get(nIndex);
        			    		// Only a running device opens the data window, and StartCommWin
        			    		// ignores devices whose name carries no type marker.
        			    		if(btdevicestatus.m_bRunning){  //运行中的显示数据视图
				    				StartCommWin(btdevicestatus.m_sDeviceName, btdevicestatus.m_sDeviceAddress);
        			    		}
        			    	}
        				}
        				else if(nCommand == 1){  //右键动作
        					int nIndex = nValue;
        					StartRightMenuWork(nIndex);
        				}
        				else if(nCommand == 2){  //开关动作
        					// The window has already flipped the row's switch, so that new value
        					// is copied into the model entry and a connection is started or
        					// stopped to match.
        					int nIndex = nValue;        					
        			    	BtDeviceStatus btstatus = layout.GetBtDeviceStatus(nIndex);
        			    	if(btstatus.m_bBonded){   //已配对
    			    			nIndex = FindBtStatusInList(btstatus.m_sDeviceName, btstatus.m_sDeviceAddress);
    			    			if(nIndex >= 0){
		        			    	BtDeviceStatus btdevicestatus = m_BtDeviceStatusList.get(nIndex);
		        			    	btdevicestatus.m_bSwitch = btstatus.m_bSwitch;
		        			    	m_BtDeviceStatusList.set(nIndex, btdevicestatus);
		        			    	if(btstatus.m_bSwitch){       //打开连接
		        			    		OpenBlueToothThreadInList(btstatus.m_sDeviceName, btstatus.m_sDeviceAddress);
		        			    	}
		        			    	else{                        //关闭连接
		        			    		CloseBlueToothThreadInList(btstatus.m_sDeviceName, btstatus.m_sDeviceAddress);
		        			    	}
		        			    	// The window writes its own switch states to the file after
		        			    	// every change to a bonded device.
		        			    	String sFilePath = m_strWorkDirectory;
		        				    sFilePath += "/ChartGIS/BtDeviceSwitch.txt";
		        				    layout.WriteBtDeviceSwitch(sFilePath);
    			    			}  			    		
        			    	}
        			    	else{     //未配对
        			    		// Pairing starts only for an unbonded row whose switch was just
        			    		// turned on and whose status is 120. The row index is kept in
        			    		// m_curBoundingIndex so that the bond-state receiver can find this
        			    		// row again.
        			    		if(!btstatus.m_bBonded && btstatus.m_bSwitch && btstatus.m_nStatus == 120){  //未配对  120=BOND_NONE(未配对)
        			    			m_curBoundingIndex = nIndex;
        			    			StartBoundding(btstatus.device);
        			    			StartWaitinfoView("正在配对绑定蓝牙设备...", 1);  
        			    		}
        			    	}
        				}  
        				else if(nCommand == 5){  //开始搜索附近蓝牙设备           					   
        					// Unbonded entries are removed from both the model and the window
        					// before a new scan, so that discovery can add them back without
        					// duplicates. The wait overlay appears only if startDiscovery reported
        					// success.
        					RemoveAllNoBondedFromList();
     		    		    layout.RemoveAllNoBondedFromList();
							if(StartBlueToothSetupScan())
							StartWaitinfoView("正在扫描搜索周边蓝牙设备...", 0);
    		    		    
        				}
        			}
	        	}    		
			});
    	}   	
    }
    //启动等待提示界面
    void StartWaitinfoView(String sInfo, int worktype){
    	// Only one overlay can exist, and a call made while one is shown is ignored even if its
    	// text differs. worktype 0 marks a scan and 1 marks a pairing.
    	if(p_waitinfoview == null){
    		WaitInfomationView waitinfoview = new WaitInfomationView(nowcontext, sInfo, worktype);		
			myGroup.addView(waitinfoview);	
			p_waitinfoview = waitinfoview;    		
    		p_waitinfoview.Start(waitinfoview);
			waitinfoview.setOnCommandListener(new WaitInfomationView.OnCommandListener(){
 				@Override
 				public void OnCommand(int nCommand, View view, int worktype) {
 					if(view == null){
 						Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
 					}
 					else{
 						WaitInfomationView view1 = (WaitInfomationView)view;
 						if(nCommand == -1){         //关闭窗口
 							// Closing a scan overlay only cancels discovery. The overlay itself is
 							// removed by the discovery-finished broadcast, which arrives only
 							// while the discovery receiver is registered.
 							if(worktype == 0){
 								if(m_BluetoothAdapter.isDiscovering()){  //wait Discovery			                
 						        	m_BluetoothAdapter.cancelDiscovery(); 
 						        }	
 							}
 							else if(worktype == 1){
 								// Closing a pairing overlay forgets the pairing row, so any later
 								// bond broadcast no longer matches a row and leaves the overlay
 								// logic alone.
 								m_curBoundingIndex = -1;
 								if(p_waitinfoview != null){
									 myGroup.removeView(p_waitinfoview);
									 p_waitinfoview = null;
								}
 							} 							
 						}
 					}
 				}    		
 			});
    	}
    }
    //蓝牙设备右键菜单
    void StartRightMenuWork(int index){
    	// index is a window row index, and p_btstatuslistlayout must be non-null because it is
    	// read without a check. The menu is called from the window's own listener, where that
    	// holds.
    	BtDeviceStatus btstatus = p_btstatuslistlayout.GetBtDeviceStatus(index);  //已在RecyclerView列表中    
       	if(btstatus != null){  //在 btStatusList 列表中      
       	   int nIndex = FindBtStatusInList(btstatus.m_sDeviceName, btstatus.m_sDeviceAddress);
     	   if(nIndex >= 0){       			    		
			   BtDeviceStatus btstatus1 = m_BtDeviceStatusList.get(nIndex);
			   // The cover view is raised behind the menu. It is hidden again at the end of the
			   // listener and in several early-return branches.
			   coverview.setVisibility(View.VISIBLE);
			   myGroup.bringChildToFront(coverview);
			   PopMenuView btrightmenulayout = new PopMenuView(nowcontext, "蓝牙设置");  
			   myGroup.addView(btrightmenulayout);
			   btrightmenulayout.setVisibility(View.INVISIBLE);
				
			   // The row index set here comes back as value in the menu's callback, so the
			   // listener can find the same device.
			   btrightmenulayout.SetValueID(index);  // 设置全局索引
			   // Five items are appended in a fixed order: connect or pair, close, unpair, data
			   // window, rescan. The listener's branches 0 to 4 handle them in that same order,
			   // and each boolean follows the device's bonded and running state.
			   if(btstatus1.m_bBonded){
				   if(!btstatus1.m_bRunning){
	        		   btrightmenulayout.AppendMenuItem("开启蓝牙连接", true, 1);   //连接
	        		   btrightmenulayout.AppendMenuItem("关闭接口", false, 2);
	        	   }
	        	   else{
	        		   btrightmenulayout.AppendMenuItem("开启蓝牙连接", false, 1);
	        		   btrightmenulayout.AppendMenuItem("关闭接口", true, 2);   //关闭
	        	   }
			   }
			   else{
				   btrightmenulayout.AppendMenuItem("蓝牙配对连接", true, 1);   //配对连接
    		       btrightmenulayout.AppendMenuItem("关闭接口", false, 2);    
			   }
			   if(btstatus1.m_bBonded){
				   btrightmenulayout.AppendMenuItem("取消蓝牙配对", true, 2);   //取消配对
			   }
			   else{
				   btrightmenulayout.AppendMenuItem("取消蓝牙配对", false, 2);   //取消配对
			   }
			   if(btstatus1.m_bRunning){
				   btrightmenulayout.AppendMenuItem("数据窗口", true, 1);
			   }
			   else{
				   btrightmenulayout.AppendMenuItem("数据窗口", false, 1);
			   }
			   btrightmenulayout.AppendMenuItem("重新搜索蓝牙设备", true, 2);

				btrightmenulayout.setStartY(-1, myGroup.getWidth(), myGroup.getHeight());
        		btrightmenulayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), btrightmenulayout);
        		btrightmenulayout.setOnCommandListener(new PopMenuView.OnCommandListener(){

					@Override
        			public void OnCommand(int nCommand, View view, int value) {
        				if(view == null){
	        				Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
	        			}
	        			else{
	        				PopMenuView layout = (PopMenuView)view;
	        				// The menu removes itself before any command is handled, including -1.
	        				myGroup.removeView(layout);   //删除本窗口
	        				if(nCommand == -1){   			    		
	    			    		//do Nothing
	        				}
	        				else if(nCommand == 0){  //开启蓝牙连接或配对连接
	        					// Connect or pair branch. Example: a bonded, stopped device has
	        					// its switch set on in both lists, its connection started and the
	        					// switch file saved. A bonded, running device changes nothing. An
	        					// unbonded device is paired only if its switch is on or its status
	        					// is 120.
	        					if(p_btstatuslistlayout != null){
	        						int index = value;
	        						BtDeviceStatus btstatus = p_btstatuslistlayout.GetBtDeviceStatus(index);  //启动通信   			    								    		
	    					       	int nIndex = FindBtStatusInList(btstatus.m_sDeviceName, btstatus.m_sDeviceAddress);
	    					       	if(nIndex < 0)  //没找到
	    					       		return;
	    					    	BtDeviceStatus btdevicestatus = m_BtDeviceStatusList.get(nIndex);
	    					    	if(btdevicestatus.m_bBonded){  //已经配对
	    					       	    if(btdevicestatus.m_bRunning){ //正在运行则退出
	    					       	    	coverview.setVisibility(View.INVISIBLE);
	    						       	    return;
	    					       	    }
	    						    	// The model entry and the window row are updated
	    						    	// separately because they are distinct objects. Both must
	    						    	// show the switch as on before the connection starts.
	    						    	btdevicestatus.m_bSwitch = true;
	    						     	m_BtDeviceStatusList.set(nIndex, btdevicestatus);  	    					       	
	    					       	    btstatus.m_bSwitch = true;
	    						     	p_btstatuslistlayout.SetBtDeviceStatus(btstatus);		    				                                               
	    						     	OpenBlueToothThreadInList(btstatus.m_sDeviceName, btstatus.m_sDeviceAddress);

	    						     	String sFilePath = m_strWorkDirectory;
	    						     	sFilePath += "/ChartGIS/BtDeviceSwitch.txt";
	    						     	p_btstatuslistlayout.WriteBtDeviceSwitch(sFilePath);		        
	    					    	}
	    					       	else{
		    					       	if(btdevicestatus.m_bSwitch || btdevicestatus.m_nStatus == 120){
					    		            btdevicestatus.m_bSwitch = true;
					    		            m_BtDeviceStatusList.set(nIndex, btdevicestatus);
					    		            btstatus.m_bSwitch = true;
					    		            p_btstatuslistlayout.SetBtDeviceStatus(btstatus);
					    		            // The window row index, not the model index, is saved,
					    		            // because the bond receiver looks the row up in the
					    		            // window.
					    		            m_curBoundingIndex = index;
					    		            StartBoundding(btstatus.device);  //配对
					    		            StartWaitinfoView("正在配对绑定蓝牙设备...", 1);  		            	    					       		
		    					       	}
		    					       	else{
		    					       		coverview.setVisibility(View.INVISIBLE);
		    					       		return;
		    					       	}
	    					       	}
	        					}	    			    		
	        				}
	        				else if(nCommand == 1){   //关闭接口
	        					// Close branch. Only a bonded, running device is stopped, and its
	        					// switch is set off and saved so that it does not restart on the
	        					// next launch.
	        					int index = value;
	        					BtDeviceStatus btstatus = p_btstatuslistlayout.GetBtDeviceStatus(index);    			    		
	        					int nIndex = FindBtStatusInList(btstatus.m_sDeviceName, btstatus.m_sDeviceAddress);
	        					if(nIndex < 0)  //没找到
	        						return;
	        					BtDeviceStatus btdevicestatus = m_BtDeviceStatusList.get(nIndex);
	        					if(btdevicestatus.m_bBonded){  //已经配对      			    					       	 			    		
	        						if(!btdevicestatus.m_bRunning){  //停止状态 , 故只能关闭状态!!
	        							coverview.setVisibility(View.INVISIBLE);
				    		            return;
	        						}
				    		        btdevicestatus.m_bSwitch = false;
				    			    m_BtDeviceStatusList.set(nIndex, btdevicestatus);
				    			    btstatus.m_bSwitch = false;   
				    			    p_btstatuslistlayout.SetBtDeviceStatus(btstatus);
				    			    CloseBlueToothThreadInList(btstatus.m_sDeviceName, btstatus.m_sDeviceAddress);
				    			    String sFilePath = m_strWorkDirectory;
	        				    	sFilePath += "/ChartGIS/BtDeviceSwitch.txt";
	        				    	p_btstatuslistlayout.WriteBtDeviceSwitch(sFilePath);
	    					    }	    					      
	        				}
	        				else if(nCommand == 2){  //取消蓝牙配对
	        					// Unpair branch. A running connection is closed before the bond is
	        					// removed. When RemoveBoundding reports failure, both lists are
	        					// left as they were.
	        					if(p_btstatuslistlayout != null){
	        						int index = value;
	        						BtDeviceStatus btstatus = p_btstatuslistlayout.GetBtDeviceStatus(index);  			    								    		
	    					       	int nIndex = FindBtStatusInList(btstatus.m_sDeviceName, btstatus.m_sDeviceAddress);
	    					       	if(nIndex < 0)  //没找到
	    					       		return;
	    					    	BtDeviceStatus btdevicestatus = m_BtDeviceStatusList.get(nIndex);
	    					    	if(btdevicestatus.m_bBonded){  //已经配对
	    					    		if(btdevicestatus.m_bRunning){ //正在运行则先关闭
	    					    		    btdevicestatus.m_bSwitch = false;
	    						            m_BtDeviceStatusList.set(nIndex, btdevicestatus);
	    						            btstatus.m_bSwitch = false; 
	    						            p_btstatuslistlayout.SetBtDeviceStatus(btstatus);
	    						            CloseBlueToothThreadInList(btstatus.m_sDeviceName, btstatus.m_sDeviceAddress);
	    					    		}
	    					    		//取消配对   
	    						        if(!RemoveBoundding(btdevicestatus.m_sDeviceName, btdevicestatus.m_sDeviceAddress)){
	    						        	coverview.setVisibility(View.INVISIBLE);
	    						        	return;
	    						        }
	    						        // The model entry and the window row are removed at their
	    						        // own indices, and the switch file is then rewritten
	    						        // without the device.
	    						        m_BtDeviceStatusList.remove(nIndex);			    		   
	    						        p_btstatuslistlayout.RemoveBtDeviceStatus(index);
	    					    		String sFilePath = m_strWorkDirectory;
	       				    		    sFilePath += "/ChartGIS/BtDeviceSwitch.txt";
	       				    		    p_btstatuslistlayout.WriteBtDeviceSwitch(sFilePath);		        	
	    					    	}
	    					       			    						               
	        					}	    					 
	        				}
	        				else if(nCommand == 3){ //数据窗口			    			
	        					// Data window branch, which opens the window only for a running
	        					// device.
	        					if(p_btstatuslistlayout != null){
	        						int index = value;
	        						BtDeviceStatus  btstatus = p_btstatuslistlayout.GetBtDeviceStatus(index);   	    								    		
	    					       	int nIndex = FindBtStatusInList(btstatus.m_sDeviceName, btstatus.m_sDeviceAddress);
	    					       	if(nIndex < 0)  //没找到
	    					       		return;
	    					    	BtDeviceStatus btdevicestatus = m_BtDeviceStatusList.get(nIndex);   					    					    		        					      
	    					        if(btdevicestatus.m_bRunning){ //仅正在运行状态 				           
	    					      		StartCommWin(btdevicestatus.m_sDeviceName, btdevicestatus.m_sDeviceAddress);
	    					        }		    					    		   
	        					}
	        				}
	        				else if(nCommand == 4){ //重新搜索蓝牙设备   
	        					// Rescan branch, which behaves like the window's command 5.
	        					if(p_btstatuslistlayout != null){ 
	        						RemoveAllNoBondedFromList();
	    		    		       	p_btstatuslistlayout.RemoveAllNoBondedFromList();  //删除未配对项目 
	        						if(StartBlueToothSetupScan())
	        						StartWaitinfoView("正在扫描搜索周边蓝牙设备...", 0); 	    		    		       	   					    			
	        					}
	        				}
	        				coverview.setVisibility(View.INVISIBLE);
	        			}
        			}    			
        		});				
		   }	   				   
       }
    }
    //开启蓝牙设备安装扫描
    boolean StartBlueToothSetupScan(){
    	// Any discovery already in progress is cancelled so that startDiscovery begins a fresh
    	// scan.
    	if(m_BluetoothAdapter.isDiscovering()){
        	m_BluetoothAdapter.cancelDiscovery(); 
        }
    	// The discovery receiver is registered once and stays registered until
    	// unregisterDiscoveryReceiver, which runs when the list window closes. Bond-state
    	// broadcasts also arrive through it, so pairing results are seen only after a scan has
    	// registered it.
    	if(bluetoothdiscovery == null){
    		bluetoothdiscovery = new BlueToothDiscoveryReceiver();
            // Register the BroadcastReceiver
    		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            nowcontext.registerReceiver(bluetoothdiscovery, filter);
    	}
	    // A false result means discovery did not start. Callers then show no wait overlay.
	    m_bBtScanning = m_BluetoothAdapter.startDiscovery();
    	return m_bBtScanning;
    }
    //查找设备并解除绑定
    private boolean RemoveBoundding(String deviceName, String deviceaddress){  
    	// Looks up the bonded device by exact name and address, then calls removeBond by
    	// reflection because it is not part of the public BluetoothDevice API. True means only
    	// that the call did not throw. Its return value is ignored, and the actual bond change is
    	// reported later through ACTION_BOND_STATE_CHANGED.
    	boolean bResult = false;
    	BluetoothDevice device = findBondedDeviceByName(deviceName, deviceaddress);
    	if(device != null){
    		try {
				Method removeBond = device.getClass().getMethod("removeBond",(Class[])null);
				removeBond.invoke(device,(Object[])null);
				bResult = true;
			} catch (Exception e) {
				e.printStackTrace();
			} 
    	}
    	return bResult;
    }
    //开始配对绑定
    void StartBoundding(BluetoothDevice device){
        // The window row is first set to 121, 120 or 122 to match the device's current bond state.
        // Only BOND_NONE starts pairing through createBond. A device already bonding or bonded
        // only has its row updated.
        int bondstatus;
        bondstatus = device.getBondState();  	
        switch (bondstatus){
        case BluetoothDevice.BOND_BONDING:
        	if(p_btstatuslistlayout != null){
    			p_btstatuslistlayout.SetBtDeviceStatus(device.getName(), device.getAddress(), 121);  //正在配对
    	    }
        	break;
    	case BluetoothDevice.BOND_NONE:
    		if(p_btstatuslistlayout != null){
    			p_btstatuslistlayout.SetBtDeviceStatus(device.getName(), device.getAddress(), 120);  //未配对
    	    }
    		// This long toast is shown every time pairing is requested, before createBond is
    		// called.
    		Toast.makeText(nowcontext, "蓝牙配对密码是1234...", Toast.LENGTH_LONG).show();
    		try {
    			Method createBondMethod = BluetoothDevice.class.getMethod("createBond");    
    			createBondMethod.invoke(device);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		break;   	
        case BluetoothDevice.BOND_BONDED:
        	if(p_btstatuslistlayout != null){
    			p_btstatuslistlayout.SetBtDeviceStatus(device.getName(), device.getAddress(), 122);  //已配对
    	    }
        	break;    	
        }		
    }
    //取消广播接收器
    void unregisterDiscoveryReceiver(){
    	// Nulling the field is required so that the next scan registers a new receiver.
    	// Unregistering a receiver that is no longer registered throws IllegalArgumentException.
    	if(bluetoothdiscovery != null){
        	nowcontext.unregisterReceiver(bluetoothdiscovery); 				    
        	bluetoothdiscovery = null; //必须
        }
    }
    //BT设备名称分类 -1未知, 0 = GPS, 1 = AIS, 2 = ARPA, 3 = 其它
    private int BTDeviceName2Type(String sDeviceName){
    	// Returns 0 to 3 for the first marker found, or -1 when none is found. Example: a name
    	// containing both the GPS and AIS markers is typed 0 because GPS is checked first. A name
    	// without any marker is -1 and is left out of the bonded list and of thread start.
    	String sGpsBTName = m_sBtGpsName;
	    String sAISBTName = m_sBtAisName;
	    String sArpaBTName = m_sBtArpaName;
	    String sOtherBTName = m_sBtOtherName;     
	    int nType = -1;
	    if(sDeviceName.contains(sGpsBTName)){
	 	    nType = 0;
	    }
	    else if(sDeviceName.contains(sAISBTName)){
		    nType = 1;
	    }
	    else if(sDeviceName.contains(sArpaBTName)){
		    nType = 2;
	    }
	    else if(sDeviceName.contains(sOtherBTName)){
			nType = 3;
	    }
	    return nType;
    }
    //启动通信窗口    
    void StartCommWin(String sDeviceName, String sDeviceAddress){
    	String strName;
    	int nIconID = 0;
    	// A device without a type marker gets no data window at all.
    	int nType = BTDeviceName2Type(sDeviceName);    	
    	if(nType < 0)
    		return;
    	
    	switch (nType){
    	case 0:
    		strName = "GPS接口"; 
    		nIconID = R.drawable.ic_gps;
    		break;
    	case 1:
    		strName = "AIS接口"; 
    		nIconID = R.drawable.ic_ais;
    		break;
    	case 2:
    		strName = "ARPA接口"; 
    		nIconID = R.drawable.ic_arpa;
    		break;
    	case 3:
    		strName = "其它接口"; 
    		nIconID = R.drawable.ic_bluetooth;
    		break;
    	default:
    		strName = "其它接口"; 
    		nIconID = R.drawable.ic_bluetooth;
    		break;
    	}
    	
    	// Only one data window exists, so a second device re-targets the open window through Init
    	// instead of opening another.
    	if(p_commwinlayout != null){
    		p_commwinlayout.Init(strName, nIconID, sDeviceName, sDeviceAddress); 
    	}
    	else{  
			// The cover view is shown and raised before the window is added, and it is hidden
			// again only by the window's close command.
			coverview.setVisibility(View.VISIBLE);
		    coverview.bringToFront();	
		    CommWinLayout commwinlayout = new CommWinLayout(nowcontext, m_bScreen_portrait);
		    p_commwinlayout = commwinlayout;
		    p_commwinlayout.Init(strName, nIconID, sDeviceName, sDeviceAddress); 
		    myGroup.addView(commwinlayout);
		    // Kept hidden until AnimationShow, as with the list window.
		    commwinlayout.setVisibility(View.INVISIBLE);
		    
		    // The window type defaults to 1 and a stored 0 becomes 1. The scale defaults to 1.5
		    // and is applied only when the window is created.
		    int wndType = mySharedPreferences.getInt("CommWin_WndType", 1);	
	        if(wndType == 0)  
	        	wndType = 1;    
	        
	        float fZoom = mySharedPreferences.getFloat("CommWindScale", 1.5f);
	        p_commwinlayout.SetCommWinScale(fZoom);
	        commwinlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), commwinlayout, wndType);	        	        	      
		    
	        commwinlayout.setOnCommandListener(new CommWinLayout.OnCommandListener(){
        		@Override
        		public void OnCommand(int nCommand, View view, 
        				int nValue, boolean bShow, int wndType) {
        			if(view == null){
        				Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
        			}
        			else{
        				CommWinLayout layout = (CommWinLayout)view;
        				// Closing saves the window type and frees the slot, so the next
        				// StartCommWin creates a new window.
        				if(nCommand == -1){
        					m_editor.putInt("CommWin_WndType", wndType);
        			        m_editor.commit();
        	    	    	myGroup.removeView(layout);
        	    	    	p_commwinlayout = null;    	    	    	
        			        coverview.setVisibility(View.INVISIBLE);
        	    	    }
        	    	    else if(nCommand == 0){
        	    	    }
        	    	    else if(nCommand == 4){   //设置数据窗口           	    	    	
        	    	    	// nValue is a percentage. Example: 150 is stored as 1.5f and applies
        	    	    	// the next time a data window is created.
        	    	    	float fScale = (float)nValue / 100.0f;
        	    	    	m_editor.putFloat("CommWindScale", fScale);
        	 	            m_editor.commit();  
        	    	    }        	    	    
        			}
	        	}    		
			});
    	}
    }    
    //查找列表中是否已有该项
    int FindBtStatusInList(String sDeviceName, String sDeviceAddress){
		// Linear search that returns the first entry matching both name and address, or -1.
		// Callers use -1 to skip the action, and the receivers use a match to avoid adding
		// duplicates.
		int i, size = m_BtDeviceStatusList.size();  //蓝牙设备状态列表 		
    	for(i = 0; i < size; i++){
    		BtDeviceStatus btdevicestatus = m_BtDeviceStatusList.get(i);
    		if(btdevicestatus.m_sDeviceName.equals(sDeviceName) && btdevicestatus.m_sDeviceAddress.equals(sDeviceAddress)){
    			return i;
    		}
    	} 	
		return -1;
	}
    //BT设备名称分类验证
    private boolean CheckDeviceEnable(String sDeviceName){
    	// Types 0, 1 and 2 follow their enable flags. Type 3 and unknown names always pass.
    	boolean bEnable = true;
    	int deviceType = BTDeviceName2Type(sDeviceName);
    	if(deviceType == 0)
    		bEnable = m_bEnableExGPSWork;
    	else if(deviceType == 1)
    		bEnable = m_bEnableAisWork;
    	else if(deviceType == 2)
    		bEnable = m_bEnableArpaWork;
    	return bEnable;	
    }
    //获取已绑定的蓝牙设备 
    public void GetBondedBtDeviceList(){
    	// Rebuilds the list from scratch, so discovered unbonded entries and any running flags are
    	// dropped. Each kept device starts stopped, with status 100 when its switch is on and 101
    	// when it is off.
    	String strBtName;
    	int nstatus;
    	m_BtDeviceStatusList.clear();
    	Set<BluetoothDevice> pairedDevices = m_BluetoothAdapter.getBondedDevices();
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice btDevice : pairedDevices) {
            	strBtName = btDevice.getName(); 
            	int deviceType = BTDeviceName2Type(strBtName);
            	// Devices without a type marker and devices of a disabled type are skipped.
            	if(deviceType < 0){  //排除其它设备
            		continue;
            	}
            	
            	boolean bEnable = CheckDeviceEnable(btDevice.getName());
            	if(!bEnable)
            		continue;
            	// The first call here loads BtDeviceSwitch.txt lazily, so the file is read only
            	// once per instance.
            	boolean bSwitch = CheckBtDeviceSwitch(btDevice.getName(), btDevice.getAddress());
            	nstatus = bSwitch ? 100 : 101;
	    		BtDeviceStatus btdevicestatus = new BtDeviceStatus(deviceType, btDevice.getName(), btDevice.getAddress(), true, bSwitch, nstatus);
	    		btdevicestatus.m_bRunning = false;
	    		btdevicestatus.m_bDataOK = false;
	    		m_BtDeviceStatusList.add(btdevicestatus);
            }
        }
    }
    //从蓝牙设备状态列表中删除所有未配对的设备
    void RemoveAllNoBondedFromList(){
    	int i, size = m_BtDeviceStatusList.size();
    	// Walks backward so that removing an item does not shift entries not yet visited. Example:
    	// with two unbonded entries at 0 and 1, a forward walk would remove 0 and then skip the
    	// old entry 1, which has moved to index 0.
    	for(i = size-1; i >= 0; i--){  //从后往前
    		BtDeviceStatus btdevicestatus = m_BtDeviceStatusList.get(i);
    		if(!btdevicestatus.m_bBonded)
    			m_BtDeviceStatusList.remove(i);
    	}
    }
    //开启所有指定的蓝牙接口 
    public void OpenBlueToothAllThread(){
    	// Starts only entries that are bonded and switched on. OpenBlueToothThreadInList skips
    	// running entries, so calling this twice does not start a device twice.
    	int i, size = m_BtDeviceStatusList.size();  //蓝牙设备列表 
    	for(i = 0; i < size; i++){
    		BtDeviceStatus btdevicestatus = m_BtDeviceStatusList.get(i);
	    	if(!btdevicestatus.m_bSwitch || !btdevicestatus.m_bBonded)
    			continue;
	    	OpenBlueToothThreadInList(btdevicestatus.m_sDeviceName, btdevicestatus.m_sDeviceAddress);
    	}
    }
    //关闭所有已开启的蓝牙接口
    public boolean CloseBlueToothAllThread(){
	    // One "close" intent covers every device. The local running and data flags are cleared at
	    // once without waiting for the service, and the data receiver is unregistered so later
	    // broadcasts are ignored until OpenBlueToothThread registers it again.
	    Intent intent = new Intent(nowcontext, BlueToothManage.class);       //关闭所有蓝牙线程
        intent.putExtra("doWork", "close");
        nowcontext.startService(intent); 
        int i, size = m_BtDeviceStatusList.size();  //蓝牙设备列表 
    	for(i = 0; i < size; i++){
    		BtDeviceStatus btdevicestatus = m_BtDeviceStatusList.get(i);
    		if(btdevicestatus.m_bRunning){
    			btdevicestatus.m_bRunning = false;
    			btdevicestatus.m_bDataOK = false; 
    			m_BtDeviceStatusList.set(i, btdevicestatus);
    		}
    	}
	    if(bluetoothreceiver != null){
        	nowcontext.unregisterReceiver(bluetoothreceiver); 				    
        	bluetoothreceiver = null; //必须
        }
	    return true;
	}
    //启动指定蓝牙线程
    private boolean OpenBlueToothThread(String sDeviceName, String sDeviceAddress){
    	// The device must still be in the adapter's bonded set under the same name and address.
    	// Otherwise a toast is shown and false is returned. True means only that the start intent
    	// was sent, and whether the link comes up arrives later as status codes through
    	// BlueToothReceiver.
    	boolean bResult = false;
        BluetoothDevice blueToothDevice = null;
        Set<BluetoothDevice> pairedDevices = m_BluetoothAdapter.getBondedDevices();
        int deviceType = BTDeviceName2Type(sDeviceName);
        // Untyped devices are refused before the bonded set is searched.
        if(deviceType < 0)  //排除其它设备  	
            return bResult;
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
            	if(device.getName().equals(sDeviceName) && device.getAddress().equals(sDeviceAddress)){
            		blueToothDevice = device;
            		break;
            	}
            }
        } 
        if( blueToothDevice == null ){
            Toast.makeText(nowcontext, "未发现配对的蓝牙设备，请检查或到设置窗口关闭.", Toast.LENGTH_LONG).show();
        	return bResult;
        }	
       
        // The data receiver is registered once and shared by all devices. On API 33 and later it
        // is registered as not exported, before that with the app's signature permission, so it
        // only gets this app's broadcasts.
        if(bluetoothreceiver == null){       //打开广播接收器 
    	    bluetoothreceiver = new BlueToothReceiver();
    	    IntentFilter filter = new IntentFilter();
            filter.addAction("com.zennero.navigationchart.BlueToothManage");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                nowcontext.registerReceiver(bluetoothreceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
            else{
                nowcontext.registerReceiver(bluetoothreceiver, filter, ChartActivity.RECEIVER_PERMISSION, null);
            }
        }
      	// Every extra is sent as a String, including the device type, and the receiver parses its
      	// own numeric extras back in the same way.
      	Intent intent = new Intent(nowcontext, BlueToothManage.class);   //启动蓝牙线程
        intent.putExtra("doWork", "start");
        intent.putExtra("deviceType", deviceType+"");
        intent.putExtra("deviceName", blueToothDevice.getName());
        intent.putExtra("deviceAddress", blueToothDevice.getAddress());   
	    nowcontext.startService(intent);		
    	return true;
    }
    //暂停指定蓝牙线程
    private boolean QuitBlueToothThread(String sDeviceName, String sDeviceAddress){
        // Sends a "quit" intent and is used only by ScanBtThreadClassList. The device type is
        // always sent as "0", so the service must find the device by name and address.
        Intent intent = new Intent(nowcontext, BlueToothManage.class);
        intent.putExtra("doWork", "quit");
        intent.putExtra("deviceType", "0");
        intent.putExtra("deviceName", sDeviceName);
        intent.putExtra("deviceAddress", sDeviceAddress);
        nowcontext.startService(intent);
        return true;
    }
    //退出指定蓝牙线程
    private boolean ExitBlueToothThread(String sDeviceName, String sDeviceAddress){
        // Sends an "exit" intent and is used by CloseBlueToothThreadInList. As with quit, the
        // device type is always sent as "0".
        Intent intent = new Intent(nowcontext, BlueToothManage.class);
        intent.putExtra("doWork", "exit");
        intent.putExtra("deviceType", "0");
        intent.putExtra("deviceName", sDeviceName);
        intent.putExtra("deviceAddress", sDeviceAddress);
        nowcontext.startService(intent);
    	return true;
    }
    //开启列表中指定且未运行的蓝牙线程
    private boolean OpenBlueToothThreadInList(String sDeviceName, String sDeviceAddress){
    	// Acts on the first entry that matches name and address and is not running. Status is set
    	// to 101 before the start, and m_bRunning becomes true only if the start intent was sent.
    	// The method returns true whenever such an entry was found, even if the start failed.
    	// m_bSwitch is left to the callers.
    	boolean bResult = false;
    	int i, size = m_BtDeviceStatusList.size();  //蓝牙设备列表 
    	for(i = 0; i < size; i++){
    		BtDeviceStatus btdevicestatus = m_BtDeviceStatusList.get(i);
    		if(btdevicestatus.m_sDeviceName.equals(sDeviceName) && btdevicestatus.m_sDeviceAddress.equals(sDeviceAddress)
    				&& !btdevicestatus.m_bRunning){
    			btdevicestatus.m_bRunning = false;
        		btdevicestatus.m_bDataOK = false;
        		btdevicestatus.m_nStatus = 101;
        		if(OpenBlueToothThread(sDeviceName, sDeviceAddress)) {
        			btdevicestatus.m_bRunning = true;
        		}
    			m_BtDeviceStatusList.set(i, btdevicestatus);
    			bResult = true;
    			break;
    		}
    	}
    	return bResult;
    }
    //关闭列表中指定且正在运行的蓝牙线程
    private boolean CloseBlueToothThreadInList(String sDeviceName, String sDeviceAddress){
    	// Acts on the first matching running entry. Its flags and status 101 are set before the
    	// exit intent is sent, and false is returned with no intent when no running match exists.
    	boolean bResult = false;
    	int i, size = m_BtDeviceStatusList.size();  //蓝牙设备列表 
    	for(i = 0; i < size; i++){
    	    BtDeviceStatus btdevicestatus = m_BtDeviceStatusList.get(i);
    	    if(btdevicestatus.m_sDeviceName.equals(sDeviceName) && btdevicestatus.m_sDeviceAddress.equals(sDeviceAddress)
    	    		&& btdevicestatus.m_bRunning){
    			btdevicestatus.m_bRunning = false;
    			btdevicestatus.m_bDataOK = false;
    			btdevicestatus.m_nStatus = 101;
    			m_BtDeviceStatusList.set(i, btdevicestatus);
    			ExitBlueToothThread(sDeviceName, sDeviceAddress);
    	    	bResult = true;
    	    	break;    	
    	    }
    	}      	
    	return bResult;
    }
    //判断相同BT名称的分类类型只能保存一个最新且密集性强的输入流通道，其它的关闭 
    private void ScanBtThreadClassList(){
    	// Keeps one active connection per device type. Each running entry with good data stops
    	// every other running entry of the same type through a quit intent and marks it with
    	// status 112, leaving its switch unchanged. Example: GPS devices A and B both running with
    	// good data, A first in the list. At A, B loses its data and running flags and is quit. At
    	// B the outer check then fails, so A survives.
    	int i, j, size = m_BtDeviceStatusList.size();  //蓝牙设备列表 
    	for(i = 0; i < size; i++){
    		BtDeviceStatus btstatus = m_BtDeviceStatusList.get(i);
    		if(btstatus.m_bDataOK && btstatus.m_bRunning)
    		{
    			for(j = 0; j < size; j++){
    				if(i == j) //跳过自身 
    					continue;
    				BtDeviceStatus btstatus2 = m_BtDeviceStatusList.get(j);
    				// The other entry only has to be running. Whether it already has good data
    				// does not matter.
    				if(btstatus.m_nDeviceType == btstatus2.m_nDeviceType && btstatus2.m_bRunning){
    					btstatus2.m_bDataOK = false;
        				btstatus2.m_bRunning = false;
        				m_BtDeviceStatusList.set(j, btstatus2);
        				QuitBlueToothThread(btstatus2.m_sDeviceName, btstatus2.m_sDeviceAddress);
        				// The status is written after the quit intent is sent, then saved and
        				// pushed to the window when it is open.
        				btstatus2.m_nStatus = 112;
            			m_BtDeviceStatusList.set(j, btstatus2);
            			if(p_btstatuslistlayout != null){
	            			p_btstatuslistlayout.SetBtDeviceStatus(btstatus2);
	            		}            				
    				}
    			}
    		}
    	}
    }
    //根据设备名称与地址查找设备对象
    BluetoothDevice findBondedDeviceByName(String deviceName, String deviceAddress){
        // Returns null when no bonded device matches both name and address. RemoveBoundding relies
        // on that null to report failure.
        BluetoothDevice blueToothDevice = null;
        Set<BluetoothDevice> pairedDevices = m_BluetoothAdapter.getBondedDevices();
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
            	if(device.getName().equals(deviceName) && device.getAddress().equals(deviceAddress)){
            		blueToothDevice = device;
            		break;
            	}
            }
        }
        return blueToothDevice;
    }    
    //处理GPS数据
    private int ProcGpsData(String strLine){
    	// Handles only lines beginning with "$GP" and returns -1 for everything else, which the
    	// caller reports as a data error. The caller already drops lines of three characters or
    	// fewer, so the three charAt reads always find characters. The result is 1 only when a
    	// position or satellite list was passed on to ChartActivity.
    	int nResult = -1;
    	if(strLine.charAt(0) == '$' && strLine.charAt(1) == 'G' && strLine.charAt(2) == 'P'){	 
    		// A negative status from AppendGpsText means a checksum error, 1 asks for an own-ship
    		// update and 2 asks for a satellite-view update. Any other value counts as accepted
    		// with nothing to show.
    		int nStatus = chartsurface.AppendGpsText(strLine);  //摘要
	    	if(nStatus < 0){  //校验错误
	    		nResult = -1;
	    	}
	    	else{
	    		nResult = 0;
	    		if(nStatus == 1){  //更新自身信息	 
	    			String strPosition = chartsurface.GetExCurShipposition();
	    			// An empty position string leaves the result at 0, so no ship position is
	    			// added.
	    			if(!strPosition.isEmpty()){
	    				ShipStatus curShipStatus = new ShipStatus();
	    				curShipStatus.GetPosFromString(strPosition);
	    				ChartActivity chartactivity = (ChartActivity) nowcontext;
	    			    chartactivity.AddShipPosition
	    			    (2, curShipStatus.fLatitude, curShipStatus.fLongitude, curShipStatus.fSpeed, (curShipStatus.nCourse%360), 
	    		 			511, curShipStatus.nTime);
	                    nResult = 1;							
					}	    		                       
	    		}
	    		else if(nStatus == 2){                 //更新卫星状态视图		    			
	    			ChartActivity chartactivity = (ChartActivity) nowcontext;
	    			// Satellite data is pushed only while the activity's GPS status view exists.
	    			// Otherwise the result stays 0.
	    			if(chartactivity.p_gpsstatusview != null){
		    			int[] nGpsStatus = chartsurface.GetExCurGpsStatus();
		    			// Each satellite takes four ints, with the PRN code first and the signal
		    			// value fourth. Example: 12 ints give 3 satellites. One header call
		    			// carries the count, then one call follows for each satellite.
		    			int nCount = nGpsStatus.length / 4;
		    			chartactivity.AppendGpsStatus(true, nCount, 0, 0, 0.0f, false);	    			
			    		for(int j = 0; j < nCount; j++){
			    			int nPrnCode = nGpsStatus[j*4];  
			    			float fSingal = (float)nGpsStatus[j*4+3]; 
			    			chartactivity.AppendGpsStatus(false, 0, j, nPrnCode, fSingal, false);
			    		}
			    		nResult = 1;
	    			}
	    		}	    		
	    		else{
	    			nResult = 0;	    		
	    		}
	    	}
    	}
    	return nResult;
    }
    //处理AIS数据
    private int ProcAisData(String strLine){
    	// Handles only lines beginning with "!AI". Status 0 or 2 means part of a multi-part
    	// message is still awaited, 3 redraws the chart, 4 needs no action, and 10 reports
    	// own-ship data. The result is 1 only for 3 and for 10 with a positive time.
    	int nResult = -1;
    	if(strLine.charAt(0) == '!' && strLine.charAt(1) == 'A' && strLine.charAt(2) == 'I'){
    		int nStatus = chartsurface.AppendAisText(strLine);
    		if(nStatus < 0){  //error
    			nResult = -1;
	    	}
    		else{   
    			nResult = 0;
    			if(nStatus == 0 || nStatus == 2){  //半个消息,继续等待
    				
    			}
    			else if(nStatus == 3){  //总集发生了改变，即扇区或附近船体变化
    				chartsurface.DrawAutoChart(false); 
    				nResult = 1;
    			}
    			else if(nStatus == 4){  //其他区更新
    				
    			}
    			else if(nStatus == 10){  //本船信息 			
    				int nTime = chartsurface.GetCurAisLocalShipTime();	 
	    			if(nTime > 0){
	    				// The returned array holds heading at index 1, latitude at 2, longitude at
	    				// 3, speed at 4 and course at 5. The heading is cut to an int for
	    				// AddShipPosition.
	    				float[] fLatLong;
	    				fLatLong = chartsurface.GetCurAisLocalShipPosition();
	    				float fHeading = fLatLong[1];	    				
	    				float fLatitude = fLatLong[2];
	    				float fLongitude = fLatLong[3];
						float fSpeed = fLatLong[4];
						float fCourse = fLatLong[5];
						ChartActivity chartactivity = (ChartActivity) nowcontext;
						chartactivity.AddShipPosition
		    			    (3, fLatitude, fLongitude, fSpeed, fCourse, (int)fHeading, nTime);
						nResult = 1;
	    			}
    			}   			
    		}
    	}
    	return nResult;
    }
    //处理ARPA数据
    private int ProcArpaData(String strLine){
    	
    	// Handles only lines beginning with "$RA". A negative status from AppendArpaText leaves
    	// -1, 0 gives 0, and any positive status redraws the chart and gives 1.
    	int nResult = -1;
    	if(strLine.charAt(0) == '$' && strLine.charAt(1) == 'R' && strLine.charAt(2) == 'A'){
        	int nStatus = chartsurface.AppendArpaText(strLine);
        	if(nStatus >= 0){
        		if(nStatus == 0){    //总集未发生变换
        			nResult = 0;
        		}
        		else{                //总集发送变换
        			chartsurface.DrawAutoChart(false); 
        			nResult = 1;
        		}
        	}        		
    	}
		return nResult;
    }
    
    private Timer check_Timer = null;
    private TimerTask check_TimerTask = null;
    private Handler check_Handler = null;
    
    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called on a
     * thread that has one, such as the UI thread. The AIS and ARPA timeout checks then run there
     * rather than on the Timer thread. Each call creates a new Timer and replaces both fields.
     */
    void StartCheckAisArpaTimeOut(){
    	check_Handler = new Handler() {
    		@Override
			public void handleMessage(Message msg) {
				// 处理消息
				if (msg.what == 0x900) {  	//AIS、ARPA超时检测
					chartsurface.CheckAisShipTimeOut();
					chartsurface.CheckArpaShipTimeOut();  	
				}
			}
		};

		// 开启定时器,每隔10秒检测一次
		check_Timer = new Timer();
		check_TimerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 0x900;
				// The timer thread only posts a message, and all chartsurface work happens in
				// handleMessage.
				check_Handler.sendMessage(message);
			}
		};
		// The first check runs 10 seconds after the call, then every 10 seconds.
		check_Timer.schedule(check_TimerTask, 10000, 10000);
    }

    //发现蓝牙接口广播接收器
    private class BlueToothDiscoveryReceiver extends BroadcastReceiver {
        /**
         * Handles found devices, bond-state changes and discovery finish. DISCOVERY_STARTED is
         * part of the filter but has no branch here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String strBtName;
            int nbounStatus;
            
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices reported without a name or address are skipped.
                if(device.getName() == null || device.getAddress() == null){
                	return;
                }
                
                // Turns the platform bond constants into the 120, 121 and 122 codes used by the
                // window and the pairing logic.
                nbounStatus = device.getBondState();
                switch(nbounStatus)
                {
                case BluetoothDevice.BOND_NONE:
                	nbounStatus = 120;
                	break;
                case BluetoothDevice.BOND_BONDING:
                	nbounStatus = 121;
                	break;
                case BluetoothDevice.BOND_BONDED:
                	nbounStatus = 122;
                	break;
                }
                
            	strBtName = device.getName(); 
            	int deviceType = BTDeviceName2Type(strBtName);
                // Typed devices of a disabled type, or already in the model, are skipped. An
                // already-bonded device is added as bonded, switched off and with status 101. An
                // unbonded one keeps its BluetoothDevice object, which StartBoundding needs to
                // call createBond.
                if(deviceType >= 0){
                	boolean bEnable = CheckDeviceEnable(device.getName());
                	if(!bEnable)
                		return;
                	int nIndex = FindBtStatusInList(device.getName(), device.getAddress());
                    if(nIndex >= 0){  //找到相同的了
            			return;
            		}
                	
                	BtDeviceStatus btstatus;
            		if(nbounStatus == 122){
                        int nstatus = 101;
                		btstatus = new BtDeviceStatus(deviceType, device.getName(), device.getAddress(), true, false, nstatus);  	
                		btstatus.m_bDataOK = false;
                		btstatus.m_bRunning = false;
            		}
            		else
            		{
            			btstatus = new BtDeviceStatus(deviceType, device.getName(), device.getAddress(), false, false, nbounStatus);  	
            			btstatus.m_bDataOK = false;
            			btstatus.m_bRunning = false;
            			btstatus.device = device;
            		}
            		// Discovered entries are marked active, and each new entry is appended to both
            		// the model and the open window.
            		btstatus.m_bActivity = true;
            	    m_BtDeviceStatusList.add(btstatus);  
            	    if(p_btstatuslistlayout != null){
        	    	    p_btstatuslistlayout.AppendData(btstatus);//添加到类型列表上
            	    }  	    	
                }
                else{
                	// Devices without a type marker are still listed, as unbonded, switched off,
                	// with their raw bond code and without a device object. OpenBlueToothThread
                	// never starts them because of their type.
                	if(FindBtStatusInList(device.getName(), device.getAddress()) >= 0){
                		return;
                	}
                	BtDeviceStatus btstatus = new BtDeviceStatus(deviceType, device.getName(), device.getAddress(), false, false, nbounStatus);  	
            		btstatus.m_bActivity = true;
               	    m_BtDeviceStatusList.add(btstatus);  
               	    if(p_btstatuslistlayout != null){
           	    	    p_btstatuslistlayout.AppendData(btstatus);//添加到类型列表上
               	    }  	
                }
            }
            else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
            	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            	BTDeviceName2Type(device.getName());
            	int nstatus = -1;
            	switch(device.getBondState()){
            		case BluetoothDevice.BOND_BONDED:
            			nstatus = 122;
            		break;
            		case BluetoothDevice.BOND_BONDING:
            			nstatus = 121;
            		break;
            		case BluetoothDevice.BOND_NONE:
            			nstatus = 120;
            		break;
            	}    			
            	// Bond changes are handled only while the list window is open and lists the
            	// device. The window row is updated first, and the checks below then read the
            	// row's status as the window now reports it.
            	if(p_btstatuslistlayout != null){
            		if(!p_btstatuslistlayout.CheckInBtStatusList(device.getName(), device.getAddress())){
            			return;
            		}
            		p_btstatuslistlayout.SetBtDeviceStatus(device.getName(), device.getAddress(), nstatus);
            	}
            	else{
            		return;
            	}

            	int nIndex;
            	// Compares the event with the row saved when pairing began. Example: BONDING sets
            	// that row to 121 and the overlay stays. BONDED sets 122, removes the overlay,
            	// marks the model entry bonded and switched on, starts its connection and saves
            	// the switch file. NONE sets 120, removes the overlay and turns the row's switch
            	// off.
            	nIndex = m_curBoundingIndex;
            	BtDeviceStatus btstatus = p_btstatuslistlayout.GetBtDeviceStatus(nIndex);
            	if(btstatus != null){
            		if(device.getName().equals(btstatus.m_sDeviceName) && device.getAddress().equals(btstatus.m_sDeviceAddress)){
            			if(btstatus.m_nStatus != 121){  //121 = BOND_BONDING(正在配对)
            			    if(p_waitinfoview != null){
            			    	myGroup.removeView(p_waitinfoview);     //关闭提示界面
            				    p_waitinfoview = null;
            			    }
            			    
            				if(btstatus.m_nStatus == 120){   // 120 = BOND_NONE(未配对)
            					if(p_btstatuslistlayout != null){
            						p_btstatuslistlayout.SetSwitch(btstatus.m_sDeviceName, btstatus.m_sDeviceAddress, false);
            					}	    					
            				}
            				else if(btstatus.m_nStatus == 122){    //122 = BOND_BONDED(已配对)
    				        	nIndex = FindBtStatusInList(btstatus.m_sDeviceName, btstatus.m_sDeviceAddress);
    				        	if(nIndex >= 0){
    				        		BtDeviceStatus btdevicestatus = m_BtDeviceStatusList.get(nIndex);
    				        		// Only the first change from unbonded to bonded is acted on,
    				        		// so a repeated BONDED event does not start a second
    				        		// connection.
    				        		if(!btdevicestatus.m_bBonded){
    	            			        btdevicestatus.m_bBonded = true;
    	            			        btdevicestatus.m_bSwitch = true;
    	            			        btdevicestatus.m_bRunning = false;
    	            			        btdevicestatus.m_bDataOK = false;             	            			        
    	            			        btdevicestatus.m_nStatus = 101;
    	            			        if(OpenBlueToothThread(btdevicestatus.m_sDeviceName, btdevicestatus.m_sDeviceAddress)){
    	             			        	btdevicestatus.m_bRunning = true;
    	             			        }
    	            			        m_BtDeviceStatusList.set(nIndex, btdevicestatus);
    	            			        if(p_btstatuslistlayout != null){
    		            				    p_btstatuslistlayout.SetBtDeviceStatus(btdevicestatus);
    		            				    String sFilePath = m_strWorkDirectory;
    		   				    	        sFilePath += "/ChartGIS/BtDeviceSwitch.txt";
    		   				    	        p_btstatuslistlayout.WriteBtDeviceSwitch(sFilePath);
    	            				    }
    				        		}    				        		    						      			    				    						
    				        	}             				    
    					    }	    					
            			}
            		}    				
    			}    					
    		}
            else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){ //搜索完成
            	// Discovery finish removes whichever wait overlay is showing, whether it belongs
            	// to a scan or to a pairing.
            	if(m_bBtScanning){
            		m_bBtScanning = false;
            	}
            	if(p_waitinfoview != null){
   			    	myGroup.removeView(p_waitinfoview);     //关闭提示界面
   				    p_waitinfoview = null;
   			    }
            }
        }
    }

    //蓝牙接口广播接收器  MCU->Android(作为服务的广播接收器收到消息)    	
    private BlueToothReceiver bluetoothreceiver = null;
  	/**
  	 * Gets the service's broadcasts. Every extra is a String, and the numeric ones go through
  	 * Integer.parseInt. Only command 100 is acted on, and broadcasts about devices not in the
  	 * model are ignored.
  	 */
  	private class BlueToothReceiver extends BroadcastReceiver {
  		@Override
		public void onReceive(Context context, Intent intent) {
  			Bundle bundle = intent.getExtras(); 
  			int nIndex, nStatus;
  			int nCommandCode = -1;  //命令码 
  			int nDeviceType = -1;   //0=Gps, 1=AIS, 2=ARPA
  			String sDeviceName, sDeviceAddress;
  			int nType = 0;  //1=数据, 其它为状态码
  			String strInfo;  

  			nCommandCode = Integer.parseInt(bundle.getString("nCommand"));
  			nDeviceType = Integer.parseInt(bundle.getString("nDeviceType"));
  			sDeviceName = bundle.getString("sDeviceName");
  			sDeviceAddress = bundle.getString("sDeviceAddress");  
  			nType = Integer.parseInt(bundle.getString("nDataType"));  
  			strInfo = bundle.getString("sInfomation");
  			
  			if(nCommandCode == 100){ //数据流
  				nIndex = FindBtStatusInList(sDeviceName, sDeviceAddress);
  		    	if(nIndex >= 0){
  		    		// Raw text is echoed to the data window before any parsing, but only when that
  		    		// window shows this same device.
  		    		if(p_commwinlayout != null && p_commwinlayout.checkNameAddressOK(sDeviceName, sDeviceAddress)){  //名称与地址相符
			    		p_commwinlayout.AppendString(strInfo);  			    		
			    	}
  		    		
  		    		BtDeviceStatus btdevicestatus = m_BtDeviceStatusList.get(nIndex);  //取出当前设备参数
  		    		// A data type other than 1 is a status code copied straight into the entry and
  		    		// the window row. Code 106 also marks the entry active.
  		    		if(nType != 1 ){
  		    			btdevicestatus.m_nStatus = nType;  //蓝牙状态实时改变, 与 1 (数据) 要区分  	
  		    			if(nType == 106) {
  		    				btdevicestatus.m_bActivity = true;
  		    			}
  		    			m_BtDeviceStatusList.set(nIndex, btdevicestatus);
  		    			if(p_btstatuslistlayout != null){
	  			    		p_btstatuslistlayout.SetBtDeviceStatus(btdevicestatus); 
	            		}
  		    		}  			    		  
  		    		
	  			    if(nType == 1){ //数据正常，解析		    			
	  			    	// Each device keeps its own receive buffer, so a line split across
	  			    	// broadcasts is joined here. Example: a saved "$GPGGA,1" plus an incoming
	  			    	// "23\r\n$GP" yields the line "$GPGGA,123", and "$GP" is saved for the
	  			    	// next broadcast.
	  			    	String strBuffer = btdevicestatus.m_sReciveBuffer;
	  			    	strBuffer += strInfo;
			    		String strLine;
			    		int pos;			    		
			    		boolean bScanning = false;    		
                        boolean bErrorCommand = false;	                        	
	                    while(true){
	                    	// An error found in one pass is reported at the top of the next pass.
	                    	// The entry gets status 108, the window row is updated and a marker
	                    	// line goes to the data window. Once the buffer has no complete line
	                    	// left, the loop ends.
	                    	if( bErrorCommand ){ 	
	                    		btdevicestatus.m_nStatus = 108;          //显示为数据错误状态 
	                    		m_BtDeviceStatusList.set(nIndex, btdevicestatus);                     //保存状态
		  			    		if(p_btstatuslistlayout != null){
		  			    			  p_btstatuslistlayout.SetBtDeviceStatus(btdevicestatus.m_sDeviceName, btdevicestatus.m_sDeviceAddress, btdevicestatus.m_nStatus);
		            		    }
		  			    		if(p_commwinlayout != null && p_commwinlayout.checkNameAddressOK(sDeviceName, sDeviceAddress)){  //名称与地址相符
		  			    			  p_commwinlayout.AppendString("*** 数据格式错误 ***\r\n");
			  			    	}
		  			    		bErrorCommand = false;                            //清除标志
	                    	}

	                    	// A newline at position 1 or later ends a line, and a single preceding
	                    	// carriage return is stripped. Lines of three characters or fewer are
	                    	// errors. A newline at position 0 is an empty line and also an error.
	                    	// Without a newline the rest is saved and the loop ends.
	                    	pos = strBuffer.indexOf('\n');
			    			if(pos >= 1){  
			    				if(strBuffer.charAt(pos-1) == '\r'){
			    				    strLine = strBuffer.substring(0, pos-1);  //CTRL_R 13, CTRL_L 10  
			    				}
			    				else{
			    					strLine = strBuffer.substring(0, pos);
								}
			    				strBuffer = strBuffer.substring(pos+1);
			    				if(strLine.length() <= 3){
			    					bErrorCommand = true;
			    					continue;
			    				}
			    			}
			    			else if(pos == 0){
			    				strBuffer = strBuffer.substring(pos+1);
			    				bErrorCommand = true;
			    				continue;
			    			}
			    			else{  //等待数据
				    			btdevicestatus.m_sReciveBuffer = strBuffer;              //保存缓冲
				    			m_BtDeviceStatusList.set(nIndex, btdevicestatus); 	    				
		  			    		break;				    		  			    		
			    			}
			    			
			    			// Lines are routed by the entry's device type. Type 3 entries have no
			    			// parser, so each of their lines is counted as an error.
			    			if(btdevicestatus.m_nDeviceType == 0){
			    				nStatus = ProcGpsData(strLine);  //摘要
			    			}
			    			else if(btdevicestatus.m_nDeviceType == 1){
			    				nStatus = ProcAisData(strLine);  //摘要
			    			}
			    			else if(btdevicestatus.m_nDeviceType == 2){
			    				nStatus = ProcArpaData(strLine);  //摘要
			    			}
			    			else{
			    				bErrorCommand = true;
			    				continue;
			    			}
			    			
			    			// Any negative parser result, including a line with the wrong prefix
			    			// for its device type, marks the line as an error.
			    			if(nStatus < 0){  //校验错误
				    			bErrorCommand = true;
			    				continue;
			    			}	
			    			// A result of 1 sets status 109. The first such line for a device also
			    			// sets m_bDataOK and requests the same-type cleanup after the loop.
			    			if(nStatus == 1){  //更新自身信息			 		                       			    				
	                            if(!btdevicestatus.m_bDataOK){
	                        	    bScanning = true;
	                        	    btdevicestatus.m_bDataOK = true;
	                            }
	                            btdevicestatus.m_nStatus = 109; 
	                            m_BtDeviceStatusList.set(nIndex, btdevicestatus); 
	                            if(p_btstatuslistlayout != null){
		  			    			p_btstatuslistlayout.SetBtDeviceStatus(btdevicestatus.m_sDeviceName, btdevicestatus.m_sDeviceAddress, btdevicestatus.m_nStatus);
	            		        }	                                        
							}
	                    }  	    	
                        	    		    
	                    // The same-type cleanup runs only on a device's first good data. With the
	                    // list window open it runs only when the window's auto-close flag is set,
	                    // and with the window closed it always runs.
	                    if(bScanning){
			    		    if(p_btstatuslistlayout != null){
			    			    if(p_btstatuslistlayout.getAutoCloseFlag()){
			    			   	    ScanBtThreadClassList();   //扫描BT输入通道相同分类，但只保存密集型显示数据通道，其它的关闭  			    			   	    
			    		        }			    		        
			    		    }
			    		    else{			    			    
		    			    ScanBtThreadClassList();   //扫描BT输入通道相同分类，但只保存密集型显示数据通道，其它的关闭  			    			   	    
		    		    }	    		    
	                    }	    				    
	  			    }
  		    	}
  		    }  			
  		}
  	}
  	
    /**
     * One saved switch record. ReadBtDeviceSwitch fills the name and address and sets bSwitch
     * true, and nStatus and nID are not set anywhere in this class.
     */
    class BtDeviceSwitch {
    	String sDeviceName;
        String sDeviceAddress;
        boolean bSwitch;
        int nStatus;
        int nID;
    }    
}
