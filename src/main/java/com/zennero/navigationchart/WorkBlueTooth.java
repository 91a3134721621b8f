/*
 * Runs the app's Bluetooth side. It keeps a list of GPS, AIS, ARPA and other devices, shows a
 * device-list window, a pop-up menu, a wait view and a data window over the chart, and drives
 * discovery, pairing and per-device connections. The connections run in the BlueToothManage
 * service, which this class starts with intents carrying a doWork command. The service's
 * broadcasts come back to BlueToothReceiver, which splits the incoming text into lines and hands
 * them to the chart surface parsers. m_BtDeviceStatusList is the shared model: the window
 * listeners and both receivers look entries up by name plus address and write flags back into it,
 * while the list layout holds its own copies that must be updated separately. InitBlueTooth must
 * succeed before any method that touches the adapter.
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
import android.content.SharedPreferences.Editor;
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

public class WorkBlueTooth {
	
	private MyViewGroup myGroup;
	private StartButtonView startbuttonview;
	private ChartSurfaceView chartsurface;
	private CoverView coverview;
	private WaitInfomationView p_waitinfoview = null;
	
	private Context nowcontext;			//最初からクラス変数になっているcontextはActivityのcontextを意味する。
	private SharedPreferences mySharedPreferences;
	private Editor m_editor;

	private BluetoothAdapter m_BluetoothAdapter = null;
	private BtStatusListLayout p_btstatuslistlayout = null;
	private BlueToothDiscoveryReceiver bluetoothdiscovery = null;
	private CommWinLayout p_commwinlayout = null;
	/**
	 * Substrings that BTDeviceName2Type looks for in a device name, in this order. They decide
	 * which type a device gets and whether bonded devices are listed at all.
	 */
	private String m_sBtGpsName = "GPS_BtDevice";
	private String m_sBtAisName = "AIS_BtDevice";
	private String m_sBtArpaName = "ARPA_BtDevice";
	private String m_sBtOtherName = "Other_BtDevice";
	private boolean m_bScreen_portrait;
	/**
	 * Stays null until the first CheckBtDeviceSwitch call, which creates it and loads it once from
	 * BtDeviceSwitch.txt.
	 */
	public ArrayList<BtDeviceSwitch> m_BtDeviceSwitchList = null;
	private String m_strWorkDirectory = "";
	
	private boolean m_bBtScanning = false;		//这里只是程序的状态，是否在扫描根据系统状态进行判断。
	/**
	 * Row index in the list layout of the device being paired, or -1 when none. The bond-state
	 * broadcast handler reads it to find the row whose pairing just finished.
	 */
	private int m_curBoundingIndex = -1;
	public ArrayList<BtDeviceStatus> m_BtDeviceStatusList 	//设备的状态链表。
	=  new ArrayList<BtDeviceStatus>();;					// BlueToothReceiver 和窗口界面正在处理的数据。
														//这里存的是已配对的设备，通过扫描以后新发现的设备也加进来，该状态不做存储。
	private BlueToothReceiver bluetoothreceiver = null;
	
	private Timer check_Timer = null;				// チェックタイマー
	private TimerTask check_TimerTask = null;		// チェックタイマタスク
	private Handler check_Handler = null;			// チェックハンドラ
	
	/**
	 * Only stores the references. The adapter is not fetched until InitBlueTooth runs.
	 */
	public WorkBlueTooth(Context nowcontext, SharedPreferences mySharedPreferences, Editor m_editor, 
							MyViewGroup myGroup,CoverView coverview,
							StartButtonView startbuttonview, ChartSurfaceView chartsurface,
							boolean m_bScreen_portrait, String m_strWorkDirectory) {
		this.nowcontext = nowcontext;
		this.myGroup = myGroup;
		this.startbuttonview = startbuttonview;
		this.chartsurface = chartsurface;
		this.coverview = coverview;
		this.mySharedPreferences = mySharedPreferences;
		this.m_editor = m_editor;
		this.m_bScreen_portrait = m_bScreen_portrait;
		this.m_strWorkDirectory = m_strWorkDirectory;
	}
	
	/**
	 * Returns false when the system has no Bluetooth service or no adapter. Otherwise it keeps the
	 * adapter in m_BluetoothAdapter, which every scan, bond and lookup method reads, and returns
	 * true.
	 */
	public boolean InitBlueTooth(){
		BluetoothManager bluetoothManager = (BluetoothManager) nowcontext.getSystemService(Context.BLUETOOTH_SERVICE); 
		if (bluetoothManager == null) {				//手机不支持蓝牙
			return false;  
		}
	 	m_BluetoothAdapter = bluetoothManager.getAdapter();  	 
		if (m_BluetoothAdapter== null) {  
			return false;  
		}
		 
		// enable() only starts turning the radio on. The method returns true without waiting, so
		// the adapter may still be off for a short time afterwards.
		if (!m_BluetoothAdapter.isEnabled()){
			m_BluetoothAdapter.enable();
		}
		 
		return true;
	}
	
	void SetScreenPortrait(boolean bPortrait){
		m_bScreen_portrait = bPortrait;
	}
	
	/**
	 * Rebuilds m_BtDeviceSwitchList from three-line records: a line with BtDeviceName="...", a
	 * line with BtDeviceAddress="...", then a third line whose content is ignored. Every loaded
	 * record gets bSwitch true, so being in the file is what marks a switch as on. The list must
	 * already be non-null when this is called.
	 */
	void ReadBtDeviceSwitch(){
		m_BtDeviceSwitchList.clear();
		String filename = m_strWorkDirectory + "/ChartGIS/BtDeviceSwitch.txt";
		FileInputStream fs = null;
		DataInputStream ds = null;
		try {
			fs = new FileInputStream(filename);
			ds = new DataInputStream(fs);
			
			int idx1;
			int idx2;
			String sstr;
			int nState = 0;
			String sDeviceName = new String();
			String sDeviceAddress = new String();
			// nState counts the lines read in the current record (0 name, 1 address, 2 third
			// line). Parsing stops at the first line that lacks the expected marker, and a last
			// record with no third line is not added.
			while (true) {
				sstr = ds.readLine();
				if (sstr == null)
					break;
				if (nState == 0){
					idx1 = sstr.indexOf("BtDeviceName=\"");
					if (idx1 < 0)
						break;
					// 14 is the length of the marker BtDeviceName=" including its quote, so the
					// name starts right after it. For BtDeviceName="GPS_BtDevice1" the name is the
					// text up to the next quote. The address branch below uses 17 for
					// BtDeviceAddress=" in the same way.
					idx2 = sstr.indexOf("\"", idx1 + 14);
					if (idx2 < 0)
						break;
					sDeviceName = sstr.substring(idx1 + 14, idx2);
					nState++;
				}else if (nState == 1){
					idx1 = sstr.indexOf("BtDeviceAddress=\"");
					if (idx1 < 0)
						break;
					idx2 = sstr.indexOf("\"", idx1 + 17);
					if (idx2 < 0)
						break;
					sDeviceAddress = sstr.substring(idx1 + 17, idx2);
					nState++;
				}else if (nState == 2){
					BtDeviceSwitch btDeviceSwitch = new BtDeviceSwitch();
					btDeviceSwitch.sDeviceName = sDeviceName;
					btDeviceSwitch.sDeviceAddress = sDeviceAddress;
					btDeviceSwitch.bSwitch = true;
					m_BtDeviceSwitchList.add(btDeviceSwitch);
					nState = 0;
				}
			}						
			ds.close();
			fs.close();			
		} catch (IOException e) {
		}
	}
	
	/**
	 * Returns true only when a record matches both name and address exactly. A device that has
	 * been renamed or whose address differs counts as switched off.
	 */
	boolean CheckBtDeviceSwitch(String sBtDeviceName, String sBtDeviceAddress){
		if (m_BtDeviceSwitchList == null){
			m_BtDeviceSwitchList = new ArrayList<BtDeviceSwitch>();
			ReadBtDeviceSwitch();
		}
		int size = m_BtDeviceSwitchList.size();
		for (int i = 0; i < size; i++) {
			BtDeviceSwitch btDeviceSwitch = m_BtDeviceSwitchList.get(i);
			if (sBtDeviceName.equals(btDeviceSwitch.sDeviceName) && 
					sBtDeviceAddress.equals(btDeviceSwitch.sDeviceAddress))
				return true;
		}
		return false;
	}
	
	/**
	 * Creates the device-list window once, fills it from the model list, animates it in, and
	 * routes its commands. The window keeps its own BtDeviceStatus rows, so every handler maps a
	 * row back to the model entry by name and address before changing state.
	 */
	void StartBluetoothListLayout(){
		if (p_btstatuslistlayout != null) 		// indicate that  old one is exist
			return;
		p_btstatuslistlayout = new BtStatusListLayout(nowcontext, m_bScreen_portrait);
		p_btstatuslistlayout.CreateListView(nowcontext);
		myGroup.addView(p_btstatuslistlayout);
		// Added hidden so that AnimationShow can bring it in from the size of the group.
		p_btstatuslistlayout.setVisibility(View.INVISIBLE);

		int size = m_BtDeviceStatusList.size();
		for (int i = 0; i < size; i++) {
			BtDeviceStatus btDeviceStatus = m_BtDeviceStatusList.get(i);
			p_btstatuslistlayout.AppendData(btDeviceStatus);
		}

		int nAngle = mySharedPreferences.getInt("BlueToothList_WndType", 1);		// 1- 0o angle,  2- 90o angle.
		// A stored 0 is treated as 1, so the animation never gets 0.
		if (nAngle == 0) {
			nAngle = 1;
		}
		p_btstatuslistlayout.AnimationShow(myGroup.getWidth(), 
											myGroup.getHeight(), 
											p_btstatuslistlayout, nAngle);
		p_btstatuslistlayout.setOnCommandListener(new BtStatusListLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View v, int nParam1, int nParam2) {			
				if (v == null) {
					Toast toast = Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				BtStatusListLayout btstatuslistlayout = (BtStatusListLayout) v;
				// Command -1 closes the window. The discovery receiver is unregistered first so
				// that scan results stop arriving once p_btstatuslistlayout is null. The window
				// type is saved so the next opening uses it.
				if (nCommand == -1) {
					unregisterDiscoveryReceiver();
					m_editor.putInt("BlueToothList_WndType", nParam2);
					m_editor.commit();
					myGroup.removeView(btstatuslistlayout);
					p_btstatuslistlayout = null;					
					startbuttonview.setVisibility(View.VISIBLE);
				}else if (nCommand == 0) {			//點擊
					// A row index from the layout is mapped to the model entry. If no entry
					// matches, nothing happens; otherwise the data window opens only for a device
					// already marked as running.
					BtDeviceStatus btdevicestatus = btstatuslistlayout.GetBtDeviceStatus(nParam1);
					int listidx = FindBtStatusInList(btdevicestatus.m_sDeviceName, 
							btdevicestatus.m_sDeviceAddress);
					if (listidx < 0) return;
					BtDeviceStatus btdeviceStatusInList = m_BtDeviceStatusList.get(listidx);
					if (btdeviceStatusInList.m_bRunning) {
						StartCommWin(btdeviceStatusInList.m_sDeviceName, 
								btdeviceStatusInList.m_sDeviceAddress);
					}
				}else if (nCommand == 1) {
					StartRightMenuWork(nParam1);
				}else if (nCommand == 2) {	//開閉を行う。
					final BtDeviceStatus btdevicestatus = btstatuslistlayout.GetBtDeviceStatus(nParam1);
					if (btdevicestatus.m_bBonded) {
						int listidx = FindBtStatusInList(btdevicestatus.m_sDeviceName, 
								btdevicestatus.m_sDeviceAddress);
						if (listidx < 0) return;
						BtDeviceStatus btdeviceStatusInList = m_BtDeviceStatusList.get(listidx);
						btdeviceStatusInList.m_bSwitch = btdevicestatus.m_bSwitch;
						m_BtDeviceStatusList.set(listidx, btdeviceStatusInList);
						if (btdevicestatus.m_bSwitch) {
							OpenBlueToothThreadInList(btdevicestatus.m_sDeviceName, 
									btdevicestatus.m_sDeviceAddress);
						}else {
							CloseBlueToothThreadInList(btdevicestatus.m_sDeviceName, 
									btdevicestatus.m_sDeviceAddress);
						}
						String filename = m_strWorkDirectory + "/ChartGIS/BtDeviceSwitch.txt";
						btstatuslistlayout.WriteBtDeviceSwitch(filename);
					}else if (btdevicestatus.m_bBonded) {
						
					}else if (!btdevicestatus.m_bSwitch) {
						
					}else if (btdevicestatus.m_nStatus != 120){
					}else {				//未配对且开关已打开，进行配对绑定
						m_curBoundingIndex = nParam1;
						StartBoundding(btdevicestatus.device);
						String infoString = "正在配对绑定蓝牙设备...";
						StartWaitinfoView(infoString,1);
					}
						
				}else if (nCommand == 5) { 	//数据重新加载同时删除未绑定设备，重新获得未绑定设备。
					// Unbonded entries are removed from both the model and the layout before the
					// scan. Devices found again are then re-added once, by the duplicate check in
					// the discovery receiver.
					RemoveAllNoBondedFromList();
					btstatuslistlayout.RemoveAllNoBondedFromList();
					StartBlueToothSetupScan();
					String infoString = "正在扫描搜索周边蓝牙设备...";
					StartWaitinfoView(infoString, 0);
				}
			}
		});
	}
	
	/**
	 * Shows at most one wait view at a time; a second call while one is shown is ignored.
	 * nixcommand is 0 for scanning and 1 for pairing, and comes back as nExtend when the user
	 * cancels.
	 */
	void StartWaitinfoView(String sString, int nixcommand){
		if (p_waitinfoview != null)
			return;
		p_waitinfoview = new WaitInfomationView(nowcontext, sString, nixcommand);
		myGroup.addView(p_waitinfoview);
		p_waitinfoview.Start(p_waitinfoview);
		p_waitinfoview.setOnCommandListener(new WaitInfomationView.OnCommandListener() {
			
			@Override
			public void OnCommand(int nCommand, View v, int nExtend) {
				if (v == null) {
					Toast toast = Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				WaitInfomationView waitinfoview = (WaitInfomationView) v;
				if (nCommand == -1) {
					// Cancelling a scan only stops discovery. The view is removed later by the
					// ACTION_DISCOVERY_FINISHED branch of the discovery receiver.
					if (nExtend == 0){
						if(m_BluetoothAdapter.isDiscovering()){					//正在搜索则取消搜索。
							m_BluetoothAdapter.cancelDiscovery();
						}
					}else if (nExtend == 1){
						m_curBoundingIndex = -1;
						if(p_waitinfoview != null){
							myGroup.removeView(p_waitinfoview);
							p_waitinfoview = null;
						}
					}
				}
			}
		});

	}
	
	/**
	 * Builds a pop-up menu for one list row, with items turned on or off by the model entry's
	 * bonded and running flags. The listener treats command 0 as open or pair, 1 as close, 2 as
	 * unpair, 3 as data window and 4 as rescan.
	 */
	void StartRightMenuWork(int nParam1){
		BtDeviceStatus btdevicestatus = p_btstatuslistlayout.GetBtDeviceStatus(nParam1);
		if (btdevicestatus == null)
			return;
		int listidx = FindBtStatusInList(btdevicestatus.m_sDeviceName, 
						btdevicestatus.m_sDeviceAddress);
		if (listidx < 0) return;
		BtDeviceStatus btdeviceStatusInList = m_BtDeviceStatusList.get(listidx);
		
		// The cover view is raised behind the menu. Every path that ends in the listener, apart
		// from some early returns, hides it again.
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		PopMenuView popmenuView = new PopMenuView(nowcontext,"蓝牙设置");
		myGroup.addView(popmenuView);
		popmenuView.setVisibility(View.INVISIBLE);	
		// The row index is stored in the menu and comes back as nParam1, so the listener can find
		// the same row.
		popmenuView.SetValueID(nParam1);
		
		if(btdeviceStatusInList.m_bBonded){
			if (!btdeviceStatusInList.m_bRunning) {
				popmenuView.AppendMenuItem("开启蓝牙连接", true, 1);
				popmenuView.AppendMenuItem("关闭接口", false, 2);
			}else {
				popmenuView.AppendMenuItem("开启蓝牙连接", false, 1);
				popmenuView.AppendMenuItem("关闭接口", true, 2);				
			}
		}else{
			popmenuView.AppendMenuItem("蓝牙配对连接", true, 1);
			popmenuView.AppendMenuItem("关闭接口", false, 2);				
		}
		if(btdeviceStatusInList.m_bBonded)
			popmenuView.AppendMenuItem("取消蓝牙配对", true, 2);
		else
			popmenuView.AppendMenuItem("取消蓝牙配对", false, 2);
		if(btdeviceStatusInList.m_bRunning)
			popmenuView.AppendMenuItem("数据窗口", true, 1);
		else
			popmenuView.AppendMenuItem("数据窗口", false, 1);
		
		popmenuView.AppendMenuItem("重新搜索蓝牙设备", true, 2);
		popmenuView.setStartY(-1, myGroup.getWidth(), myGroup.getHeight());
		popmenuView.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), popmenuView);
		
		popmenuView.setOnCommandListener(new PopMenuView.OnCommandListener() {
			
			@Override
			public void OnCommand(int nCommand, View v, int nParam1) {
				if (v == null) {
					Toast toast = Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				PopMenuView popupmenuview = (PopMenuView) v;
				// The menu is removed before the command is handled, so a command runs only once
				// per pop-up.
				myGroup.removeView(popupmenuview);
				if (nCommand == -1) {
				
				}else if (nCommand == 0) {
					if (p_btstatuslistlayout != null) {
						BtDeviceStatus btdevicestatus = p_btstatuslistlayout.GetBtDeviceStatus(nParam1);
						int listidx = FindBtStatusInList(btdevicestatus.m_sDeviceName, 
								btdevicestatus.m_sDeviceAddress);
						if (listidx < 0) return;
						BtDeviceStatus btdeviceStatusInList = m_BtDeviceStatusList.get(listidx);
						if (btdeviceStatusInList.m_bBonded) {
							if (btdeviceStatusInList.m_bRunning) {
								coverview.setVisibility(View.INVISIBLE);
								return;
							}else {
								btdeviceStatusInList.m_bSwitch = true;
								m_BtDeviceStatusList.set(listidx, btdeviceStatusInList);
								btdevicestatus.m_bSwitch = true;
								p_btstatuslistlayout.SetBtDeviceStatus(btdevicestatus);
								OpenBlueToothThreadInList(btdevicestatus.m_sDeviceName, 
										btdevicestatus.m_sDeviceAddress);
								String filename = m_strWorkDirectory + "/ChartGIS/BtDeviceSwitch.txt";
								p_btstatuslistlayout.WriteBtDeviceSwitch(filename);
							}
						}else {
							if (btdeviceStatusInList.m_bSwitch || btdeviceStatusInList.m_nStatus == 120) {//未配对时进行配对绑定
								btdeviceStatusInList.m_bSwitch = true;
								m_BtDeviceStatusList.set(listidx, btdeviceStatusInList);
								btdevicestatus.m_bSwitch = true;
								p_btstatuslistlayout.SetBtDeviceStatus(btdevicestatus);
								m_curBoundingIndex = nParam1;
								StartBoundding(btdevicestatus.device);
								String infoString = "正在配对绑定蓝牙设备...";
								StartWaitinfoView(infoString, 1);
							}else {
								coverview.setVisibility(View.INVISIBLE);
							}
						}
					}
				}else if (nCommand == 1) {
					BtDeviceStatus btdevicestatus = p_btstatuslistlayout.GetBtDeviceStatus(nParam1);
					int listidx = FindBtStatusInList(btdevicestatus.m_sDeviceName, 
							btdevicestatus.m_sDeviceAddress);
					if (listidx < 0) return;
					BtDeviceStatus btdeviceStatusInList = m_BtDeviceStatusList.get(listidx);
					if (btdeviceStatusInList.m_bBonded) {
						if (!btdeviceStatusInList.m_bRunning) {
							coverview.setVisibility(View.INVISIBLE);
							return;		//已配对但未开启
						}
						btdeviceStatusInList.m_bSwitch = false;
						m_BtDeviceStatusList.set(listidx, btdeviceStatusInList);
						btdevicestatus.m_bSwitch = false;
						p_btstatuslistlayout.SetBtDeviceStatus(btdevicestatus);
						
						CloseBlueToothThreadInList(btdevicestatus.m_sDeviceName, 
								btdevicestatus.m_sDeviceAddress);
						String filename = m_strWorkDirectory + "/ChartGIS/BtDeviceSwitch.txt";
						p_btstatuslistlayout.WriteBtDeviceSwitch(filename);
					}else {
						coverview.setVisibility(View.INVISIBLE);      //未配对
					}
				}else if (nCommand == 2) {
					if (p_btstatuslistlayout != null) {
						BtDeviceStatus btdevicestatus = p_btstatuslistlayout.GetBtDeviceStatus(nParam1);
						int listidx = FindBtStatusInList(btdevicestatus.m_sDeviceName, 
								btdevicestatus.m_sDeviceAddress);
						if (listidx < 0) return;
						BtDeviceStatus btdeviceStatusInList = m_BtDeviceStatusList.get(listidx);
						if(btdeviceStatusInList.m_bBonded){
							if(btdeviceStatusInList.m_bRunning){
								btdeviceStatusInList.m_bSwitch = false;
								m_BtDeviceStatusList.set(listidx, btdeviceStatusInList);
								btdevicestatus.m_bSwitch = false;
								p_btstatuslistlayout.SetBtDeviceStatus(btdevicestatus);
								CloseBlueToothThreadInList(btdevicestatus.m_sDeviceName, 
										btdevicestatus.m_sDeviceAddress);
							}
							//取消配对
							RemoveBoundding(btdeviceStatusInList.m_sDeviceName, 
										btdeviceStatusInList.m_sDeviceAddress);
							m_BtDeviceStatusList.remove(listidx);
							p_btstatuslistlayout.RemoveBtDeviceStatus(nParam1);
							String filename = m_strWorkDirectory + "/ChartGIS/BtDeviceSwitch.txt";
							p_btstatuslistlayout.WriteBtDeviceSwitch(filename);
						}
					}
				}else if (nCommand == 3) {
					if (p_btstatuslistlayout != null) {
						BtDeviceStatus btdevicestatus = p_btstatuslistlayout.GetBtDeviceStatus(nParam1);
						int listidx = FindBtStatusInList(btdevicestatus.m_sDeviceName, 
								btdevicestatus.m_sDeviceAddress);
						if (listidx < 0) return;
						BtDeviceStatus btdeviceStatusInList = m_BtDeviceStatusList.get(listidx);
						if (btdeviceStatusInList.m_bRunning) {
							StartCommWin(btdeviceStatusInList.m_sDeviceName, btdeviceStatusInList.m_sDeviceAddress);
						}
					}
				}else if (nCommand == 4 && p_btstatuslistlayout != null) {
					RemoveAllNoBondedFromList();
					p_btstatuslistlayout.RemoveAllNoBondedFromList();
					StartBlueToothSetupScan();
					String infoString = "正在扫描搜索周边蓝牙设备...";
					StartWaitinfoView(infoString, 0);
				}
				coverview.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Restarts discovery. A scan already running is cancelled first so that startDiscovery begins
	 * a fresh one. The method returns true whether or not discovery started.
	 */
	boolean StartBlueToothSetupScan() {	
		if(m_BluetoothAdapter.isDiscovering()){					//正在搜索则先取消。
			m_BluetoothAdapter.cancelDiscovery();
		}
		// The receiver is registered once and stays registered until unregisterDiscoveryReceiver
		// runs when the list window closes. Later scans reuse it.
		if (bluetoothdiscovery == null) {
			bluetoothdiscovery = new BlueToothDiscoveryReceiver();
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);  
		     filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);  
		     filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); 
		     filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		     nowcontext.registerReceiver(bluetoothdiscovery, filter); 
		}
		
		m_bBtScanning = true;
		m_BluetoothAdapter.startDiscovery();
		return true;
	}
	
	/**
	 * Looks up the bonded device by name and address and calls its removeBond method through
	 * reflection. Returns false when the device is not bonded or the call throws.
	 */
	private boolean RemoveBoundding(String sDeviceName, String sDeviceAddress){
		BluetoothDevice btdevice = findBondedDeviceByName(sDeviceName, sDeviceAddress);
		if (btdevice == null)
			return false;
		try {  //il faut annuler la paire.
			Method m = btdevice.getClass()  
					.getMethod("removeBond", (Class[])null);  
			m.invoke(btdevice, (Object[])null);  
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	
	/**
	 * Acts on the current bond state: BOND_NONE marks the row 120, shows a toast and calls
	 * createBond through reflection. BONDING and BONDED only set the row to 121 or 122. The result
	 * of pairing arrives later as ACTION_BOND_STATE_CHANGED in the discovery receiver.
	 */
	void StartBoundding(BluetoothDevice btdevice){
		int state = btdevice.getBondState();
		switch (state) {
		case BluetoothDevice.BOND_NONE: 							//未配对，发起配对。
			if(p_btstatuslistlayout !=null)
				p_btstatuslistlayout.SetBtDeviceStatus(btdevice.getName(), btdevice.getAddress(), 120);
			Toast toast = Toast.makeText(nowcontext, "蓝牙配对密码是1234...", Toast.LENGTH_LONG);
			toast.show();
			try {
				// Errors are only printed. The wait view then stays until the user cancels it or a
				// bond-state broadcast removes it.
				Method createBond = BluetoothDevice.class.getMethod("createBond");
				createBond.invoke(btdevice);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case BluetoothDevice.BOND_BONDING:
			if(p_btstatuslistlayout !=null)
				p_btstatuslistlayout.SetBtDeviceStatus(btdevice.getName(), btdevice.getAddress(), 121);
			break;
		case BluetoothDevice.BOND_BONDED:
			if(p_btstatuslistlayout !=null)
				p_btstatuslistlayout.SetBtDeviceStatus(btdevice.getName(), btdevice.getAddress(), 122);
			break;	
		}
	}
	
	/**
	 * Safe to call more than once, because the field is cleared after unregistering and a second
	 * call finds it null.
	 */
	void unregisterDiscoveryReceiver(){
		if (bluetoothdiscovery != null) {
			nowcontext.unregisterReceiver(bluetoothdiscovery);
			bluetoothdiscovery = null;
		}
	}
	
	/**
	 * The first substring contained in the name decides the type. For example, "GPS_BtDevice2"
	 * gives 0 and "AIS_BtDevice_A" gives 1, while any name without a marker gives -1 and is then
	 * left out by most callers.
	 */
	private int BTDeviceName2Type(String sBluetoothDeviceName) {
		String sstrA = m_sBtGpsName;
		String sstrB = m_sBtAisName;
		String sstrC = m_sBtArpaName;
		String sstrD = m_sBtOtherName;
		
		if (sBluetoothDeviceName.contains(sstrA))
			return 0;
		else if (sBluetoothDeviceName.contains(sstrB))
			return 1;
		else if (sBluetoothDeviceName.contains(sstrC))
			return 2;
		else if (sBluetoothDeviceName.contains(sstrD))
			return 3;
		else
			return -1;
	}
	
	/**
	 * Opens the data window for one device, with a title and icon chosen by its type. Names
	 * without a type marker return without a window.
	 */
	void StartCommWin(String nDeviceName, String nDeviceAddress){
		
		int resid = -1;
		String m_CommInterfaceStr = "其它接口";
		
		int nDeviceType = BTDeviceName2Type(nDeviceName);
		if (nDeviceType < 0) return;
		
		switch (nDeviceType) {
				case 0:
					m_CommInterfaceStr = "GPS接口";
					resid = R.drawable.ic_gps;
					break;
				case 1:
					m_CommInterfaceStr = "AIS接口";
					resid = R.drawable.ic_ais;
					break;
				case 2:
					m_CommInterfaceStr = "ARPA接口";
					resid = R.drawable.ic_arpa;
					break;
				default:
					m_CommInterfaceStr = "其它接口";
					resid = R.drawable.ic_bluetooth;
				break;
		}
		
		// Only one data window exists at a time. If one is already open it is switched to the new
		// device instead of a second one being created.
		if (p_commwinlayout != null) {
			p_commwinlayout.Init(m_CommInterfaceStr, resid, nDeviceName, nDeviceAddress);
			return;
		}
		
		coverview.setVisibility(View.VISIBLE);
		coverview.bringToFront();
		
		p_commwinlayout = new CommWinLayout(nowcontext,m_bScreen_portrait);
		p_commwinlayout.Init(m_CommInterfaceStr, resid, nDeviceName, nDeviceAddress);
		myGroup.addView(p_commwinlayout);
		p_commwinlayout.setVisibility(View.INVISIBLE);
		
		int nAngle = mySharedPreferences.getInt("CommWin_WndType", 1);		
		if (nAngle == 0) {
			nAngle = 1;
		}
		// The scale is stored as a float, with 1.5 when none has been saved. Command 4 below saves
		// nExtend0 as a percentage, so 150 is saved as 1.5f.
		float fScale = mySharedPreferences.getFloat("CommWindScale", 1.5f);
		p_commwinlayout.SetCommWinScale(fScale);
		p_commwinlayout.AnimationShow(myGroup.getWidth(), 
				myGroup.getHeight(), 
				p_commwinlayout, nAngle);
		p_commwinlayout.setOnCommandListener(new CommWinLayout.OnCommandListener() {
			
			@Override
			public void OnCommand(int nCommand, View v, int nExtend0, boolean bExtend1, int nExtend2) {
				if (v == null) {
					Toast toast = Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				CommWinLayout commlayout = (CommWinLayout) v;
				if (nCommand == -1) {
					// Closing the window saves its type and clears p_commwinlayout, which lets the
					// next StartCommWin create a new window.
					m_editor.putInt("CommWin_WndType", nExtend2);
					m_editor.commit();
					myGroup.removeView(commlayout);
					p_commwinlayout = null;	
					coverview.setVisibility(View.INVISIBLE);
				}else if (nCommand == 0) {			
				}else if (nCommand == 4){ 
					m_editor.putFloat("CommWindScale", nExtend0/100.0f);
					m_editor.commit();
				}
			}
		});
	}
	
	/**
	 * Linear search that needs both name and address to match. It returns the index of the first
	 * match or -1, and every caller stops when it gets -1.
	 */
	int FindBtStatusInList(String sBluetoothDeviceName, String sBluetoothDeviceAddress) {
		int size = m_BtDeviceStatusList.size();
		for (int i = 0; i < size; i++) {
			BtDeviceStatus btstatus = m_BtDeviceStatusList.get(i);
			if (btstatus.m_sDeviceName.equals(sBluetoothDeviceName)
					&& btstatus.m_sDeviceAddress.equals(sBluetoothDeviceAddress)) {
				return i;
			}
		}
		return -1;
	}
	
	private boolean CheckDeviceEnable(String sBluetoothDeviceName){	//目前所有設備均允許開啓。
		BTDeviceName2Type(sBluetoothDeviceName);
		return true;
	}
	
	/**
	 * Replaces the model with the system's bonded devices of a known type, so earlier discovered
	 * entries and running flags are lost. A switch found in the file gives status 100, otherwise
	 * status 101. The adapter must already be set by InitBlueTooth.
	 */
	public void GetBondedBtDeviceList() {
		m_BtDeviceStatusList.clear();
		Set<BluetoothDevice> pairedDevices = m_BluetoothAdapter.getBondedDevices();   
		if (pairedDevices.size() > 0) {  
        // 存在已经配对的蓝牙设备  
	         for (BluetoothDevice device : pairedDevices) {  
	        	 int nDeviceType = BTDeviceName2Type(device.getName());
	        	 if (nDeviceType < 0)
	        		 continue;
	        	 if (!CheckDeviceEnable(device.getName()))
	        		 continue;
    	        	
    	        boolean bSwitch = CheckBtDeviceSwitch(device.getName(), device.getAddress());
    	        int nStatus = 100;
    	        if (!bSwitch) nStatus = 101;
    	        BtDeviceStatus btdevicestatus = new BtDeviceStatus(nDeviceType, 
	        										device.getName(), device.getAddress(), 
	        										true, 
	        										bSwitch, 
	        										nStatus);
    	        btdevicestatus.m_bRunning = false;
    	        btdevicestatus.m_bDataOK = false;
    	        m_BtDeviceStatusList.add(btdevicestatus);
	         } 
		}
	}
	
	void RemoveAllNoBondedFromList(){
		// Goes backwards so that removing an item does not shift the items still to be checked.
		for (int i = m_BtDeviceStatusList.size() - 1; i >= 0; i--) {
			BtDeviceStatus btdeviceStatusInList = m_BtDeviceStatusList.get(i);
			if (!btdeviceStatusInList.m_bBonded) {
				m_BtDeviceStatusList.remove(i);
			}
		}
	}
	
	public void OpenBlueToothAllThread(){		//開啓所有已配對且開關打開的藍牙設備接口。
		int size = m_BtDeviceStatusList.size();
		for (int i = 0; i < size; i++) {
			BtDeviceStatus btDeviceStatusInList = m_BtDeviceStatusList.get(i);
			if (btDeviceStatusInList.m_bSwitch && btDeviceStatusInList.m_bBonded)
				OpenBlueToothThreadInList(btDeviceStatusInList.m_sDeviceName, 
											btDeviceStatusInList.m_sDeviceAddress);
		}
	}
	
	/**
	 * Sends one close command to the service for all devices and clears running and data flags
	 * locally. Unregistering the receiver here means later service broadcasts are dropped until
	 * OpenBlueToothThread registers it again.
	 */
	public boolean CloseBlueToothAllThread() {
		Intent intent = new Intent(nowcontext, BlueToothManage.class);
		intent.putExtra("doWork", "close");
		nowcontext.startService(intent);
		
		int size = m_BtDeviceStatusList.size();
		for (int i = 0; i < size; i++) {
			BtDeviceStatus btDeviceStatusInList = m_BtDeviceStatusList.get(i);
			if (btDeviceStatusInList.m_bRunning) {
				btDeviceStatusInList.m_bRunning = false;
				btDeviceStatusInList.m_bDataOK = false;
				m_BtDeviceStatusList.set(i, btDeviceStatusInList);
			}
		}
		
		if (bluetoothreceiver != null) {
			nowcontext.unregisterReceiver(bluetoothreceiver);  
			bluetoothreceiver = null;
		}
		return true;
	}

	/**
	 * Starts one device's connection in BlueToothManage. It fails with a toast when the device is
	 * no longer bonded under that exact name and address. All values are sent as string extras.
	 */
	private boolean OpenBlueToothThread(String sDeviceName, String sDeviceAddress) {
		int nDeviceType = BTDeviceName2Type(sDeviceName);
		if (nDeviceType < 0)
			return false;
		
		BluetoothDevice btdevice = findBondedDeviceByName(sDeviceName, sDeviceAddress);//在已配对的设备中按名称和地址查找。
		if (btdevice == null) {
			Toast toast = Toast.makeText(nowcontext, "未发现配对的蓝牙设备，请检查或到设置窗口关闭.", Toast.LENGTH_LONG);
			toast.show();
			return false;
		}
		
		// The receiver for the service's broadcasts is registered on the first open and removed
		// only by CloseBlueToothAllThread.
		if (bluetoothreceiver == null ) {
			bluetoothreceiver = new BlueToothReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.zennero.navigationchart.BlueToothManage");
			// From API 33, RECEIVER_NOT_EXPORTED is passed so that the receiver takes no
			// broadcasts from other apps; before it, the app's signature permission does that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				nowcontext.registerReceiver(bluetoothreceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				nowcontext.registerReceiver(bluetoothreceiver, intentFilter, ChartActivity.RECEIVER_PERMISSION, null);
			}
		}
		
		
		Intent intent = new Intent(nowcontext, BlueToothManage.class);
		intent.putExtra("doWork", "start");
		intent.putExtra("deviceType", ""+nDeviceType);
		intent.putExtra("deviceName", btdevice.getName());
		intent.putExtra("deviceAddress", btdevice.getAddress());
        nowcontext.startService(intent);		
		
		return true;		
	}
	
	/**
	 * Sends quit for a device; ScanBtThreadClassList uses this. The device type is always sent as
	 * "0".
	 */
	private boolean QuitBlueToothThread(String sDeviceName, String sDeviceAddress) {
		Intent intent = new Intent(nowcontext, BlueToothManage.class);
		intent.putExtra("doWork", "quit");
		intent.putExtra("deviceType", "0");
		intent.putExtra("deviceName", sDeviceName);
		intent.putExtra("deviceAddress", sDeviceAddress);
        nowcontext.startService(intent);
		return true;
	}
	
	/**
	 * Sends exit for a device; the close paths use this. The extras have the same form as quit.
	 */
	private boolean ExitBlueToothThread(String sDeviceName, String sDeviceAddress) {
		Intent intent = new Intent(nowcontext, BlueToothManage.class);
		intent.putExtra("doWork", "exit");
		intent.putExtra("deviceType", "0");
		intent.putExtra("deviceName", sDeviceName);
		intent.putExtra("deviceAddress", sDeviceAddress);
        nowcontext.startService(intent);
		return true;
	}
	
	/**
	 * Opens only the first entry that matches and is not running. Status is set to 101 and running
	 * becomes true only if the start intent was sent. The return value means a not-running match
	 * was found, not that the connection started.
	 */
	private boolean OpenBlueToothThreadInList(String sDeviceName, String sDeviceAddress){
		int size = m_BtDeviceStatusList.size();
		for (int i = 0 ; i < size; i++) {
			BtDeviceStatus btDeviceStatusInList = m_BtDeviceStatusList.get(i);
			if (btDeviceStatusInList.m_sDeviceName.equals(sDeviceName)
					&& btDeviceStatusInList.m_sDeviceAddress.equals(sDeviceAddress)
					&& (!btDeviceStatusInList.m_bRunning)) {
				btDeviceStatusInList.m_bRunning = false;
				btDeviceStatusInList.m_bDataOK = false;
				btDeviceStatusInList.m_nStatus = 101;
				if (OpenBlueToothThread(sDeviceName, sDeviceAddress)){
					btDeviceStatusInList.m_bRunning = true;
					
				}
				m_BtDeviceStatusList.set(i, btDeviceStatusInList);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The mirror of the open method. It acts only on a running match: it clears the flags, sets
	 * status 101, and sends exit to the service.
	 */
	private boolean CloseBlueToothThreadInList(String sDeviceName, String sDeviceAddress){
		int size = m_BtDeviceStatusList.size();
		for (int i = 0 ; i < size; i++) {
			BtDeviceStatus btDeviceStatusInList = m_BtDeviceStatusList.get(i);
			if (btDeviceStatusInList.m_sDeviceName.equals(sDeviceName)
					&& btDeviceStatusInList.m_sDeviceAddress.equals(sDeviceAddress)
					&& btDeviceStatusInList.m_bRunning) {
				btDeviceStatusInList.m_bRunning = false;
				btDeviceStatusInList.m_bDataOK = false;
				btDeviceStatusInList.m_nStatus = 101;
				m_BtDeviceStatusList.set(i, btDeviceStatusInList);
				ExitBlueToothThread(sDeviceName, sDeviceAddress);	
				return true;
			}
		}
		return false;
	}
		

	/**
	 * For each running device that has produced valid data, every other running device of the same
	 * type is stopped with quit. Example: GPS devices A and B are both running and A has data, so
	 * B is marked stopped and quit is sent for B; A keeps running.
	 */
	private void ScanBtThreadClassList(){
		int size = m_BtDeviceStatusList.size();
		for (int i = 0; i < size; i++) {
			BtDeviceStatus btDeviceStatus1 = m_BtDeviceStatusList.get(i);
			if (btDeviceStatus1.m_bDataOK && btDeviceStatus1.m_bRunning) {
				for (int j = 0; j < size; j++) {
					if (i == j) continue;
					BtDeviceStatus btDeviceStatus2 = m_BtDeviceStatusList.get(j);
					if (btDeviceStatus1.m_nDeviceType == btDeviceStatus2.m_nDeviceType && btDeviceStatus2.m_bRunning) {
						btDeviceStatus2.m_bDataOK = false;
						btDeviceStatus2.m_bRunning = false;
						m_BtDeviceStatusList.set(j, btDeviceStatus2);
						QuitBlueToothThread(btDeviceStatus2.m_sDeviceName, btDeviceStatus2.m_sDeviceAddress);
					}
				}
			}			
		}
	}

	/**
	 * Matches by exact name and address among the devices the system reports as bonded, so a
	 * device that has been unpaired is not found.
	 */
	BluetoothDevice findBondedDeviceByName(String sDeviceName, String sDeviceAddress) {
		Set<BluetoothDevice> pairedDevices = m_BluetoothAdapter.getBondedDevices();   
		if (pairedDevices.size() > 0) {  
				  // 存在已经配对的蓝牙设备  
				for (BluetoothDevice device : pairedDevices) {
					if (device.getName().equals(sDeviceName) && device.getAddress().equals(sDeviceAddress)) {
						return device;
					}
				}
			}
		return null;
	}
	
	/**
	 * Returns -1 for a line that is not a GP sentence or is rejected by the surface, 1 when a
	 * position or satellite status was applied, and 0 otherwise. Callers pass lines longer than
	 * three characters, which keeps the charAt checks within the string.
	 */
	private int ProcGpsData(String sGpsData){
		if (sGpsData.charAt(0) != '$' || sGpsData.charAt(1) != 'G' || sGpsData.charAt(2) != 'P')
			return -1;
		int nStatus = chartsurface.AppendGpsText(sGpsData);
		if (nStatus < 0)
			return -1;
		if (nStatus == 1) { //更新了位置点信息
			String sstrposition = chartsurface.GetExCurShipposition();
			if(sstrposition.isEmpty()) return 0;
			ShipStatus shipstatus = new ShipStatus();
			// The position string from the surface is parsed into ShipStatus. The course is
			// reduced with % 360, so 365 is sent as 5.
			shipstatus.GetPosFromString(sstrposition);
			((ChartActivity) nowcontext).AddShipPosition(2, shipstatus.fLatitude, 
												shipstatus.fLongitude, 
												shipstatus.fSpeed, 
												shipstatus.nCourse % 360, 
												511, 
												shipstatus.nTime);
			return  1;
		} else if (nStatus == 2) {
			ChartActivity chartactivity = (ChartActivity) nowcontext;
			if (chartactivity.p_gpsstatusview != null) {
				int[] array = chartsurface.GetExCurGpsStatus();
				// The status array holds one group of four ints per satellite; for example, a
				// length of 12 gives 3 groups. The first call gives the count, then each group
				// sends its first and fourth values.
				int nSize = array.length / 4;
				chartactivity.AppendGpsStatus(true, nSize, 0, 0, 0, false);
				for (int j = 0; j < nSize; j++) {
					chartactivity.AppendGpsStatus(false, 0, j, array[j * 4], array[j * 4 + 3], false);
				}
				return  1;
			}
			return 0;
		} else {
			return 0;
		}
	}

	/**
	 * Accepts only lines starting with !AI. Status 3 redraws the chart, and status 10 with a
	 * positive time sends the local ship's position. Other non-negative codes return 0.
	 */
	private int ProcAisData(String sAisData) {
		if (sAisData.charAt(0) != '!' || sAisData.charAt(1) != 'A' || sAisData.charAt(2) != 'I')
			return -1;

		int nStatus = chartsurface.AppendAisText(sAisData);
		if (nStatus < 0)
			return -1;

		if (nStatus == 0) {

		} else if (nStatus == 2) {

		} else if (nStatus == 3) {
			chartsurface.DrawAutoChart(false);
			return 1;
		} else if (nStatus == 4) {

		} else if (nStatus == 10) {
			int nCurTime = chartsurface.GetCurAisLocalShipTime();
			if (nCurTime > 0) {
				float[] array = chartsurface.GetCurAisLocalShipPosition();
				// The array is read at indices 1 to 5 for ship ID, latitude, longitude, speed and
				// course; the ID is cast to int for AddShipPosition.
				float fShipID = array[1];
				float fLatitude = array[2];
				float fLongitude = array[3];
				float fSpeed = array[4];
				float fCourse = array[5];
				((ChartActivity) nowcontext).AddShipPosition(3, fLatitude, 
														fLongitude, fSpeed, 
														fCourse, (int) fShipID,
														nCurTime);
				return 1;
			}
		}

		return 0;
	}

	/**
	 * Accepts only lines starting with $RA. Any positive status from the surface redraws the chart
	 * and returns 1.
	 */
	private int ProcArpaData(String sArpaData) {
		if (sArpaData.charAt(0) != '$' || sArpaData.charAt(1) != 'R' || sArpaData.charAt(2) != 'A')
			return -1;

		int nStatus = chartsurface.AppendArpaText(sArpaData);
		if (nStatus < 0)
			return -1;
		if (nStatus == 0) {

		} else {
			chartsurface.DrawAutoChart(false);
			return 1;
		}
		return 0;
	}
	
	void StartCheckAisArpaTimeOut(){
		// This Handler is bound to the thread that calls this method, so the timeout checks run
		// there and not on the timer thread. The timer only posts message 0x900.
		check_Handler = new Handler() { 			
			public void handleMessage(Message msg) {
				if (msg.what == 0x900) {
					chartsurface.CheckAisShipTimeOut();
					chartsurface.CheckArpaShipTimeOut();
				}
			}
		};

		// An earlier timer is cancelled so that repeated calls do not leave several timers running
		// the checks.
		if (check_Timer != null) {
			check_Timer.cancel();
		}
		check_Timer = new Timer();
		check_TimerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 0x900;
				check_Handler.sendMessage(message);
			}
		};
		// The first check runs after 10 seconds, then one runs every 10 seconds.
		check_Timer.schedule(check_TimerTask,10000,10000);		
	}

	/**
	 * Handles the broadcasts from BlueToothManage. Every field arrives as a string and is parsed
	 * with Integer.parseInt, so a missing or non-numeric extra throws. Only command 100 for a
	 * device in the model is processed.
	 */
	private class BlueToothReceiver extends BroadcastReceiver{
		
		@Override
	    public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			int nCommand = Integer.parseInt(extras.getString("nCommand"));
			Integer.parseInt(extras.getString("nDeviceType"));
			String sDeviceName = extras.getString("sDeviceName");
			String sDeviceAddress = extras.getString("sDeviceAddress");
			int nDataType = Integer.parseInt(extras.getString("nDataType"));
			String sInfomation = extras.getString("sInfomation");	
			
			if (nCommand == 100){
				int listindex = FindBtStatusInList(sDeviceName, sDeviceAddress);
				if (listindex < 0) return;
				
				// Raw text is echoed to the data window only when that window shows this same
				// device.
				if (p_commwinlayout != null) {
					if(p_commwinlayout.checkNameAddressOK(sDeviceName, sDeviceAddress))
						p_commwinlayout.AppendString(sInfomation);
					
				}
				BtDeviceStatus btdevicestatus = m_BtDeviceStatusList.get(listindex);
				
				// Any data type other than 1 is a status code for the device and is copied into
				// m_nStatus. Type 106 also sets m_bActivity.
				if(nDataType != 1){      //非数据消息，更新设备状态
					btdevicestatus.m_nStatus = nDataType;
					if (nDataType == 106 )
						btdevicestatus.m_bActivity = true;
					m_BtDeviceStatusList.set(listindex, btdevicestatus);
					if(p_btstatuslistlayout != null) p_btstatuslistlayout.SetBtDeviceStatus(btdevicestatus);
				}
				if (nDataType == 1){
					// Text left over from the last broadcast is put in front of the new text, so a
					// sentence split across two broadcasts is put back together before it is
					// parsed.
					String sTemp = btdevicestatus.m_sReciveBuffer;
					sTemp = sTemp + sInfomation;
					boolean bDataOK = false;
					boolean bFormatError = false;

					// Takes one line per pass until no newline is left. A format error found in
					// one pass is reported at the start of the next pass as status 108, plus a
					// note in the data window, so the error is shown even if the loop ends right
					// after it.
					while (true) {			//按行拆分接收到的数据并逐行处理。
						if (bFormatError) {
							btdevicestatus.m_nStatus = 108;
							m_BtDeviceStatusList.set(listindex, btdevicestatus);
							if(p_btstatuslistlayout !=null)
								p_btstatuslistlayout.SetBtDeviceStatus(btdevicestatus.m_sDeviceName, 
										btdevicestatus.m_sDeviceAddress, btdevicestatus.m_nStatus);
							if(p_commwinlayout!=null) {
								if(p_commwinlayout.checkNameAddressOK(sDeviceName, sDeviceAddress)) 
									p_commwinlayout.AppendString("*** 数据格式错误 ***\r\n");
							}
							bFormatError = false;
						}
						int nlpos = sTemp.indexOf('\n');
						if (nlpos >= 1) {
							String sTemp0;
							String sTemp1;
							// A trailing carriage return is removed, so "$GPGGA,...\r\n$GPR" gives
							// the line "$GPGGA,..." and keeps "$GPR" for the next pass.
							if (sTemp.charAt(nlpos - 1) == '\r') {
								sTemp0 = sTemp.substring(0, nlpos - 1);
							}else {
								sTemp0 = sTemp.substring(0, nlpos);
							}
							sTemp1 = sTemp.substring(nlpos + 1);
							sTemp = sTemp1;
							int nStatus;
							// Lines of three characters or fewer count as format errors, as does a
							// device type other than 0, 1 or 2.
							if (sTemp0.length() > 3) {
								if (btdevicestatus.m_nDeviceType == 0) {
									nStatus = ProcGpsData(sTemp0);
								} else if (btdevicestatus.m_nDeviceType == 1) {
									nStatus = ProcAisData(sTemp0);
								} else if (btdevicestatus.m_nDeviceType == 2) {
									nStatus = ProcArpaData(sTemp0);
								}else {
									bFormatError = true;
									continue;
								}
								if (nStatus >= 0) {
									if (nStatus == 1) {
										// bDataOK is set only on the first valid line of a device,
										// so the same-type check below runs once per device. Each
										// valid line also sets status 109.
										if (!btdevicestatus.m_bDataOK) {
											btdevicestatus.m_bDataOK = true;
											bDataOK = true;
										}
										btdevicestatus.m_nStatus = 109;
										m_BtDeviceStatusList.set(listindex, btdevicestatus);
										if(p_btstatuslistlayout !=null)
											p_btstatuslistlayout.SetBtDeviceStatus(btdevicestatus.m_sDeviceName, 
													btdevicestatus.m_sDeviceAddress, btdevicestatus.m_nStatus);
									}
								}else {
									bFormatError = true;
								}
							}else {
								bFormatError = true;
							}
						}else {
							// With no newline left, the rest of the text is saved as the device's
							// buffer and the loop ends. If the device just produced its first
							// valid data, other devices of the same type are stopped, but only
							// when the list window is closed or its auto-close flag is set.
							if (nlpos != 0 ) {		//没有完整的一行，保存剩余的数据等待下次接收。
								btdevicestatus.m_sReciveBuffer = sTemp;
								m_BtDeviceStatusList.set(listindex, btdevicestatus);
								if (bDataOK) {
									if (p_btstatuslistlayout != null) {
										if(p_btstatuslistlayout.getAutoCloseFlag()){
											ScanBtThreadClassList();		//关闭同类型的其它设备。
											}
									}else {
										ScanBtThreadClassList();
									}
								}
								break;   //走出while循环。
							}else {
								// A newline at position 0 means an empty line. It is dropped and
								// counted as a format error, and the loop goes on.
								sTemp = sTemp.substring(nlpos + 1);
								bFormatError = true;
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Handles discovery and bond changes while a scan or pairing is running. Bond states are
	 * mapped to 120, 121 and 122 in the same way as in StartBoundding.
	 */
	private class BlueToothDiscoveryReceiver extends BroadcastReceiver{

      @Override  
      public void onReceive(Context context, Intent intent) {  
      
          String action = intent.getAction();  
          if(BluetoothDevice.ACTION_FOUND.equals(action)){  
        	  BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        	  
        	  // Devices that report no name or address are ignored, because every lookup matches
        	  // on both.
        	  if (btDevice.getName() == null || btDevice.getAddress() == null) return;
        	  
        	  int nState = btDevice.getBondState();
        	  switch (nState) {
		      		case BluetoothDevice.BOND_NONE: 
		      			nState = 120;
        	  		break;
		      		case BluetoothDevice.BOND_BONDING:
		      			nState = 121;
		      		break;
		      		case BluetoothDevice.BOND_BONDED:
		      			nState = 122;
		      		break;
        	  }  
        	  int nDeviceType = BTDeviceName2Type(btDevice.getName());
        	  if (nDeviceType >= 0) {
        		  if (!CheckDeviceEnable(btDevice.getName())) 
        			  return;
        		  int pos = FindBtStatusInList(btDevice.getName(), btDevice.getAddress());
	        	  // Typed devices are added only once. Bonded ones come in switched off with
	        	  // status 101; unbonded ones keep the BluetoothDevice so that pairing can call
	        	  // createBond on it later.
	        	  if (pos < 0) {		//新发现的设备  
	        		  BtDeviceStatus btDeviceStatus = null;
	        		  if (nState == 122) {
	        			  btDeviceStatus = new BtDeviceStatus(nDeviceType, 
	        										btDevice.getName(), btDevice.getAddress(), 
	        										true, 
	        										false, 
	        										101);
                          btDeviceStatus.m_bDataOK = false;
                          btDeviceStatus.m_bRunning = false;
	        		  } else {
	        			  btDeviceStatus = new BtDeviceStatus(nDeviceType, 
	        					  btDevice.getName(), btDevice.getAddress(), 
	        					  false, 
	        					  false, 
	        					  nState);
                          btDeviceStatus.m_bDataOK = false;
                          btDeviceStatus.m_bRunning = false;
                          btDeviceStatus.device = btDevice;
	        		  }
	        		  btDeviceStatus.m_bActivity = true;
	        		  m_BtDeviceStatusList.add(btDeviceStatus);
	        		  if(p_btstatuslistlayout !=null) p_btstatuslistlayout.AppendData(btDeviceStatus);
	        	  }
        	  }else {
        		// Devices without a type marker get type -1 and are added with no duplicate
        		// lookup. StartCommWin returns early for them.
        		BtDeviceStatus btDeviceStatus = new BtDeviceStatus(nDeviceType, btDevice.getName(), 
	        													btDevice.getAddress(), 
	        													false, 
	        													false, 
	        													nState);
	        	btDeviceStatus.m_bActivity = true;
	        	m_BtDeviceStatusList.add(btDeviceStatus);
	        	if(p_btstatuslistlayout !=null) p_btstatuslistlayout.AppendData(btDeviceStatus);
        	  }
          }else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
        	  BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        	  int nstate = -1;
        	  int nstate1 = btDevice.getBondState();
        	  switch (nstate1) {
  		      		case BluetoothDevice.BOND_NONE: 
  		      			nstate = 120;
          	  		break;
  		      		case BluetoothDevice.BOND_BONDING:
  		      			nstate = 121;
  		      		break;
  		      		case BluetoothDevice.BOND_BONDED:
  		      			nstate = 122;
  		      		break;
          	  }  
        	  // Only a device already shown in the list window is handled. Its row status is
        	  // updated first, then the row saved in m_curBoundingIndex is checked to see whether
        	  // the pairing it tracks has finished.
        	  if(p_btstatuslistlayout !=null)
        		  if(p_btstatuslistlayout.CheckInBtStatusList(btDevice.getName(), btDevice.getAddress())){//已经扫描到该设备的名字和地址均相同
        			  p_btstatuslistlayout.SetBtDeviceStatus(btDevice.getName(), btDevice.getAddress(), nstate);
        			  int listindex = m_curBoundingIndex;
        			  BtDeviceStatus btDeviceStatus = p_btstatuslistlayout.GetBtDeviceStatus(listindex);
        			  if (btDeviceStatus != null && btDevice.getName().equals(btDeviceStatus.m_sDeviceName)
	        					  && btDevice.getAddress().equals(btDeviceStatus.m_sDeviceAddress)
	        					  && btDeviceStatus.m_nStatus != 121) {     //配对过程已结束
        				  
        				  if (p_waitinfoview != null) {
        					  myGroup.removeView(p_waitinfoview);
        					  p_waitinfoview = null;
        				  }
        				  // Status 120 means pairing failed, so the row's switch is turned off.
        				  if (btDeviceStatus.m_nStatus == 120) { //未成功配对
        					  if(p_btstatuslistlayout !=null)
        						  p_btstatuslistlayout.SetSwitch(btDeviceStatus.m_sDeviceName, 
        																btDeviceStatus.m_sDeviceAddress, 
        																false);
        				  }else if(btDeviceStatus.m_nStatus == 122){
        					  int pos = FindBtStatusInList(btDeviceStatus.m_sDeviceName, btDeviceStatus.m_sDeviceAddress);
        					  if (pos >= 0) {
        						  btDeviceStatus = m_BtDeviceStatusList.get(pos);
        						  // A device already marked bonded in the model is skipped, so
        						  // repeated BONDED broadcasts do not start a second connection.
        						  if (btDeviceStatus.m_bBonded)
        							  return;
        						  btDeviceStatus.m_bBonded = true;
        						  btDeviceStatus.m_bSwitch = true;
        						  btDeviceStatus.m_bRunning = false;
        						  btDeviceStatus.m_bDataOK = false;
        						  btDeviceStatus.m_nStatus = 101;
        						  // A newly bonded device is switched on and connected, and
        						  // running is set only if the start intent was sent. Its switch
        						  // is then saved to the file so that it stays on after a restart.
        						  if (OpenBlueToothThread(btDeviceStatus.m_sDeviceName, btDeviceStatus.m_sDeviceAddress))
        							  btDeviceStatus.m_bRunning = true;
        						  m_BtDeviceStatusList.set(pos, btDeviceStatus);
        						  if(p_btstatuslistlayout !=null){
        							  p_btstatuslistlayout.SetBtDeviceStatus(btDeviceStatus);
        							  String filename = m_strWorkDirectory + "/ChartGIS/BtDeviceSwitch.txt";
        							  p_btstatuslistlayout.WriteBtDeviceSwitch(filename);
        						  }
        					  }
        				  }
        			  }
        		  }
        	  
          }  
          else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){  //發現結束
        	  // Clears the scan flag and removes the scan wait view, which the user's cancel
        	  // leaves on screen.
        	  if (m_bBtScanning) 
        		  m_bBtScanning = false;
        	  if(p_waitinfoview != null){
				myGroup.removeView(p_waitinfoview);
				p_waitinfoview = null;
        	  }
          }
          
      }  
    	 
     }

	
	/**
	 * One record loaded from BtDeviceSwitch.txt. Only the name, address and bSwitch fields are set
	 * when records are read, and bSwitch is set true for each of them.
	 */
	class BtDeviceSwitch{
		int nID;
		String sDeviceName;
		String sDeviceAddress;
		boolean bSwitch;
		int nStatus;
	}
}
