/*
 * Main activity of the chart app: it builds the view stack in one MyViewGroup, creates the Work*
 * helpers that each run one menu area over that group, the cover view and the chart surface, and
 * routes start-button, menu, gesture, key and broadcast events to them. Startup runs in steps:
 * onCreate builds views and helpers and posts StartWork, then the public Init, Init2 and Init4
 * follow as data, chart areas and phone registration become ready, and Init4 starts the one-second
 * location timer that feeds AddShipPosition. Display settings, float-window state and positions
 * live in the "ChartGIS_KEY" preferences through one shared editor. The p_* fields are set only
 * while their window is shown, and callers test them for null before pushing updates.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.GpsSatellite;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

//主窗口：启动流程、视图树、菜单、手势和船位
public class ChartActivity extends Activity {

	// 服务器地址的设置项；缺省指向本机的替身服务器
	static final String SERVER_URL_KEY = "Server_Url";
	/**
	 * Default for the preference under SERVER_URL_KEY. onCreate builds all four web URLs by
	 * appending a path straight onto it, so a stored value needs its trailing separator.
	 * StartShareToWeixin also sends this value as the shared page.
	 */
	static final String DEFAULT_SERVER_URL = "http://localhost:8765/";
	// 微信开放平台应用号和公众号消息模板（同 WeixinResultReceiver）
	static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	/**
	 * Passed with 8000 to WXobject.SubscribeMsg in StartAttentionToWeixin. The subscription result
	 * arrives through WeixinResultReceiver.
	 */
	static final String WEIXIN_TEMPLATE_ID = "YOUR_TEMPLATE_ID";
	// API 33 以前没有 RECEIVER_NOT_EXPORTED：应用内广播的接收器改以这个签名级权限注册（见清单）
	static final String RECEIVER_PERMISSION = "com.zennero.navigationchart.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
	/**
	 * Indexed by the chart show mode 0..2. SetChartShowMode cycles the mode modulo 3, so that path
	 * keeps the index in range.
	 */
	static final String[] SHOW_MODE_INFO = { "北向上", "航向向上", "船首向上" };

	/**
	 * All settings and window positions here use this one preferences file. Many puts are batched
	 * on m_editor and written by one later commit, so a put that is not followed by a commit stays
	 * in the editor until the next commit.
	 */
	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor m_editor;

	/**
	 * Root of the view tree. Child order is drawing order: later children sit on top.
	 * AddFloatWindow inserts just above startbuttonview, and onKeyUp walks the children from the
	 * top down to find the window that gets the back key.
	 */
	MyViewGroup myGroup;
	ChartSurfaceView chartsurface;
	MouseZoomTrackView mousezoomtrackview;
	StartButtonView startbuttonview;
	CoverView coverview;
	WelcomeLayout welcomelayout;
	ExitImageLayout exitimagelayout;

	PhoneBasicValue phonebasicvalue;
	ChartDataFile chartdatafile;
	VersionClass m_CurrentVersion;
	LocationClass locationclass;

	/**
	 * Each helper owns one menu area and receives the shared views. All are created in onCreate
	 * except workbluetooth, which is made in Init4, so onConfigurationChanged and onDestroy test
	 * it for null.
	 */
	WorkChartBasic workchartbasic;
	WorkToolMenu worktoolmenu;
	WorkTrackMenu worktrackmenu;
	WorkCourseMenu workcoursemenu;
	WorkMarkMenu workmarkmenu;
	WorkNetShipMenu worknetshipmenu;
	BlueToothWork workbluetooth;
	WorkBackupMenu workbackupmenu;
	WorkRegisterCode workregistercode;
	WorkPaymentWeixin workpaymentweixin;
	WorkUpdateApp workupdateapp;
	WorkUploadVersionInfo workuploadversioninfo;
	WorkDownloadArea workdownloadarea;
	/**
	 * Created and registered on the first subscription request in StartAttentionToWeixin, so at
	 * most one is registered. onDestroy unregisters it only when it is set.
	 */
	WeixinResultReceiver weixinresult_receiver = null;
	// 工具菜单的广播：100 上传指令（code 9 遇险报警，91 解除报警），105 模拟航行开始/结束
	BroadcastReceiver m_ActivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extras arrive as strings. "100".equals keeps a missing nCommand from throwing.
			// "code" goes through Integer.parseInt, so it must be a decimal string.
			// Boolean.parseBoolean gives true only for "true" in any case, so a missing bSimulate
			// means false.
			if ("100".equals(intent.getStringExtra("nCommand")))
				worknetshipmenu.SendWarningUpload(Integer.parseInt(intent.getStringExtra("code")));
			else if ("105".equals(intent.getStringExtra("nCommand")))
				worknetshipmenu.SetSimulate(Boolean.parseBoolean(intent.getStringExtra("bSimulate")));
		}
	};

	/**
	 * Each p_* window field is set when its window opens and set back to null when this class
	 * removes that window. Other methods test it for null before sending values, so a stale
	 * non-null value would route updates to a detached view.
	 */
	RegisterCodeLayout p_registercodelayout = null;
	RegisterPNumberLayout p_registerpnumberlayout = null;
	SetupMenuLayout p_setupmenulayout = null;
	CompassView p_compassview = null;
	ChartTitleView p_charttitleview = null;
	GpsStatusView p_gpsstatusview = null;
	View p_functionlayout = null;
	HelpLayout p_helplayout = null;

	/**
	 * True between onPause and onResume.
	 */
	boolean m_bPauseBlinkWarnShip = false;
	/**
	 * Set in Init4 once the phone number registration check has passed.
	 */
	boolean m_bRegisterOK = false;
	/**
	 * Any orientation that is not landscape counts as portrait. onConfigurationChanged recomputes
	 * it and hands it to the helpers.
	 */
	boolean m_bScreenPortrait = true;
	/**
	 * Set in Init after the chart surface is initialised. AddShipPosition and onTouchEvent do
	 * nothing or fall back to super until then, and onDestroy calls chartsurface.exitApp only when
	 * it is set.
	 */
	boolean m_bInitOK = false;

	/**
	 * Work directory from PhoneBasicValue. All ChartGIS files, including the version manifest,
	 * push messages, help media and the downloaded apk, are under "<dir>/ChartGIS".
	 */
	String m_strWorkDirectory;
	/**
	 * Four URLs built in onCreate from the server URL preference plus a fixed path, then handed to
	 * the helpers that call the server.
	 */
	String m_strWebUrl_DataDir;
	String m_strWebUrl_WorkDir;
	String m_strWebUrl_InterChange;
	String m_strWebUrl_PayWeixin;

	/**
	 * Built on the thread that creates the activity, so locationtask runs there. onDestroy removes
	 * all its callbacks.
	 */
	private Handler handler = new Handler();
	/**
	 * Posts itself again every 1000 ms once Init4 has started it. It is never posted before
	 * locationclass exists.
	 */
	private Runnable locationtask;
	/**
	 * Rebuilt on each satellite report. m_nGpsStatusCount is the number of entries the current
	 * report announced.
	 */
	private ArrayList<GpsStatusClass> m_GpsStatusList = new ArrayList<GpsStatusClass>();
	private int m_nGpsStatusCount = 0;

	// 图上手势
	private int mTouchSlop;
	/**
	 * Position of the first pointer at ACTION_DOWN. Drag offsets and the final MoveChart offset
	 * are both measured from here, not from the previous move event.
	 */
	private float m_fDownX, m_fDownY;
	private boolean m_bMoving = false;
	private boolean m_bZooming = false;
	/**
	 * Distance between the two pointers when the second one went down. The zoom ratio at lift is
	 * the current distance divided by this value.
	 */
	private float m_fZoomStartDis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The setup order matters. Views are created and added before the helpers that receive
		// them. The receiver is registered only after worknetshipmenu exists, because the receiver
		// calls it. The first real work is posted until after layout.
		super.onCreate(savedInstanceState);

		// One private preferences file serves the whole app.
		mySharedPreferences = getSharedPreferences("ChartGIS_KEY", MODE_PRIVATE);
		m_editor = mySharedPreferences.edit();
		// Read before any view is built, because the welcome screen, menus and helpers all take
		// portrait or landscape at construction.
		m_bScreenPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

		// Add order sets the stack from the bottom up: chart surface, zoom-track overlay, start
		// button, cover, then welcome on top. The cover is later brought to front behind each
		// dialog to block touches on the chart.
		myGroup = new MyViewGroup(this);
		chartsurface = new ChartSurfaceView(this);
		chartsurface.setOnCommandListener(new ChartSurfaceView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommandId) {
				// Any command from the chart surface refreshes the chart-title window.
				// UpdateChartTitle does nothing while that window is closed.
				UpdateChartTitle();
			}
		});
		myGroup.addView(chartsurface);
		mousezoomtrackview = new MouseZoomTrackView(this);
		myGroup.addView(mousezoomtrackview);

		phonebasicvalue = new PhoneBasicValue(this, chartsurface);
		chartdatafile = new ChartDataFile(this);

		startbuttonview = new StartButtonView(this, 1.0f);
		startbuttonview.OpenWindow(startbuttonview);
		// Hidden until the welcome screen closes. The welcome listener makes it visible.
		startbuttonview.setVisibility(View.INVISIBLE);
		// Both start-button options come from preferences. DoSetupMenuCommand writes the same keys
		// when they change.
		startbuttonview.SetHelpButton(mySharedPreferences.getBoolean("bHelpButton", false));
		startbuttonview.SetShowPortraitButton(mySharedPreferences.getBoolean("bPortraitButton", true));
		startbuttonview.setOnCommandListener(new StartButtonView.OnCommandListener() {
			@Override
			public void OnCommand(int commandWhat, View view) {
				DoStartButtonCommand(commandWhat);
			}
		});
		myGroup.addView(startbuttonview);

		coverview = new CoverView(this);
		coverview.setVisibility(View.INVISIBLE);
		myGroup.addView(coverview);

		welcomelayout = new WelcomeLayout(this, m_bScreenPortrait, phonebasicvalue.CheckIsPad());
		// Command -1 can come from both the timer and a touch. The welcome != null test, plus
		// setting it to null, makes the removal and bitmap release run once.
		welcomelayout.setOnCommandListener(new WelcomeLayout.OnCommandListener() {
			@Override
			public void OnCommand(int Command, View view) {
				// 定时和触屏都会关闭欢迎画面，只处理第一次
				if (Command == -1 && welcomelayout != null) {
					myGroup.removeView(welcomelayout);
					welcomelayout.deleteBmp();
					welcomelayout = null;
					startbuttonview.setVisibility(View.VISIBLE);
				}
			}
		});
		myGroup.addView(welcomelayout);
		setContentView(myGroup);

		// Permissions are requested without waiting for the answer. Startup continues in any case.
		if (!PhoneBasicValue.verifyAllPermissions(this))
			PhoneBasicValue.requestPermissions(this);

		// The work directory is stored in preferences and the application object, and the ChartGIS
		// folders are created, before any helper that reads files is built.
		m_strWorkDirectory = phonebasicvalue.GetDefaultWorkDirectory();
		m_editor.putString("WorkDirectory_Data", m_strWorkDirectory);
		m_editor.commit();
		((ChartApplication) getApplication()).SetWorkDir(m_strWorkDirectory);
		chartdatafile.mkChartGISdir(m_strWorkDirectory);

		// Example: a stored URL ending in "/" gives ".../data", ".../update",
		// ".../interchange.php" and ".../weixinpay.php".
		String sServerUrl = mySharedPreferences.getString(SERVER_URL_KEY, DEFAULT_SERVER_URL);
		m_strWebUrl_DataDir = sServerUrl + "data";
		m_strWebUrl_WorkDir = sServerUrl + "update";
		m_strWebUrl_InterChange = sServerUrl + "interchange.php";
		m_strWebUrl_PayWeixin = sServerUrl + "weixinpay.php";

		// The test flag is read once here and affects the version record and WorkUpdateApp. A
		// change made in advanced setup takes effect for these at the next onCreate.
		boolean bTestFlag = mySharedPreferences.getBoolean("AdvanceSet_bTestFlag", false);
		m_CurrentVersion = new VersionClass(this);
		m_CurrentVersion.SetCurrentVersion(m_strWorkDirectory + "/ChartGIS/AndroidManifest.xml", bTestFlag);

		// worknetshipmenu is built before worktoolmenu because the tool menu receives it.
		// worktrackmenu is built before workcoursemenu, then given the course menu through
		// SetIntoCourseMenuWork, so the two can reach each other.
		workchartbasic = new WorkChartBasic(this, myGroup, coverview, chartsurface, phonebasicvalue, chartdatafile, m_strWebUrl_DataDir);
		worknetshipmenu = new WorkNetShipMenu(this, myGroup, coverview, startbuttonview, chartsurface, m_bScreenPortrait);
		worktoolmenu = new WorkToolMenu(this, myGroup, coverview, chartsurface, startbuttonview,
				mySharedPreferences, m_editor, worknetshipmenu, phonebasicvalue, m_bScreenPortrait);
		// From API 33 the receiver is registered as not exported. Below that, only senders that
		// hold RECEIVER_PERMISSION can deliver to it.
		if (android.os.Build.VERSION.SDK_INT >= 33)
			registerReceiver(m_ActivityReceiver, new IntentFilter("com.zennero.navigationchart.Activity"), RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(m_ActivityReceiver, new IntentFilter("com.zennero.navigationchart.Activity"), RECEIVER_PERMISSION, null);
		worktrackmenu = new WorkTrackMenu(this, mySharedPreferences, m_editor, myGroup, coverview, startbuttonview, chartsurface, m_bScreenPortrait);
		workcoursemenu = new WorkCourseMenu(this, mySharedPreferences, m_editor, myGroup, coverview, startbuttonview, chartsurface, worktrackmenu, m_bScreenPortrait);
		worktrackmenu.SetIntoCourseMenuWork(workcoursemenu);
		workmarkmenu = new WorkMarkMenu(this, mySharedPreferences, m_editor, myGroup, coverview, startbuttonview, chartsurface, m_bScreenPortrait);
		workbackupmenu = new WorkBackupMenu(this, mySharedPreferences, m_editor, myGroup, coverview, startbuttonview, chartsurface, m_bScreenPortrait, m_strWorkDirectory);
		workregistercode = new WorkRegisterCode(this, mySharedPreferences, m_editor, myGroup, coverview, startbuttonview, chartsurface, m_strWebUrl_InterChange);
		workpaymentweixin = new WorkPaymentWeixin(this, myGroup, coverview, startbuttonview, chartsurface, m_strWebUrl_PayWeixin);
		workupdateapp = new WorkUpdateApp(this, mySharedPreferences, m_editor, myGroup, coverview, chartsurface, startbuttonview,
				m_CurrentVersion, m_strWebUrl_WorkDir, m_strWorkDirectory, bTestFlag);
		workuploadversioninfo = new WorkUploadVersionInfo(this, mySharedPreferences, m_editor, myGroup, coverview, startbuttonview, chartsurface, m_strWebUrl_InterChange);
		workdownloadarea = new WorkDownloadArea(this, mySharedPreferences, m_editor, myGroup, coverview, startbuttonview, chartsurface,
				phonebasicvalue, m_strWebUrl_DataDir, m_strWorkDirectory, m_bScreenPortrait);

		// The welcome animation starts before StartWork runs on the posted callback.
		welcomelayout.AnimationShow(welcomelayout);

		// 对话框要等窗口布局完成以后才能弹出
		myGroup.post(new Runnable() {
			@Override
			public void run() {
				// Runs after the first layout, so myGroup has its real width and height when Init
				// later passes them to chartsurface.Init.
				StartWork();
			}
		});
	}

	void StartWork() {
		// If the Android version check fails the activity finishes and nothing else starts.
		// Otherwise CheckDirAndFile continues startup, and later steps come back through the
		// public Init methods.
		if (!workchartbasic.CheckAndroidVersion()) {
			finish();
			return;
		}
		workchartbasic.CheckDirAndFile(m_strWorkDirectory);
	}

	// 基础数据已经就绪
	public void Init() {
		String W = m_strWorkDirectory;
		// Uses the group's current pixel size and the screen density, so it needs a finished
		// layout.
		chartsurface.Init(myGroup.getWidth(), myGroup.getHeight(), W, getResources().getDisplayMetrics().density);
		chartsurface.SetHardValueString(phonebasicvalue.GetHardValueString());
		chartsurface.SetPNumberString(mySharedPreferences.getString("myRegisterNumber", ""));
		// Set before the saved courses are loaded and the route or destination is restored, so
		// position updates and touches are accepted from here on.
		m_bInitOK = true;
		chartsurface.ReLoadCourseList();	// 装入已保存的航线
		// Course visibility is stored per course ID, and a missing key means shown. Example: a
		// course with m_nID 12 reads "CourseLine_12", and without that key the course stays on.
		for (int i = 0; i < chartsurface.GetCourseLineCount(); i++)	// 航线显示开关按设置恢复，未设置的显示
			chartsurface.SetCourseLineOnOffByIndex(i, mySharedPreferences.getBoolean("CourseLine_" + chartsurface.GetCourseLineByIndex(i).m_nID, true));

		// 恢复显示设置
		chartsurface.SetShowTrack(mySharedPreferences.getBoolean("bShowCurTrack", true));
		RestoreChartSetting();
		// Route navigation resumes with the saved course ID. -1 is passed when no ID was stored.
		if (mySharedPreferences.getBoolean("Route_Open", false))
			workcoursemenu.StartCourseRouteView(mySharedPreferences.getInt("NavCourseLineID", -1));
		// The destination saved by TouchChart is restored. The 0 defaults apply only if the flag
		// was stored without coordinates.
		if (mySharedPreferences.getBoolean("Destination_Start", false))
			worktoolmenu.StartDestination(true, mySharedPreferences.getFloat("Destination_Latitude", 0F), mySharedPreferences.getFloat("Destination_Longitude", 0F));

		// Last step of Init. The chart area unzip is started here, and Init2 follows it.
		workchartbasic.CheckAndUnZipChartAreaZipFile();
	}

	// 海图区文件解压完成
	public void Init2() {
		// A valid stored phone number and registration code go straight to Init4. Otherwise the
		// phone number input opens.
		if (workregistercode.CheckPNumberRegisterCode())
			Init4();
		else
			workregistercode.StartInputPNumber();
	}

	// 手机号码注册通过以后
	public void Init4() {
		// Runs the network checks (registration list, paid days, version info, app and chart data
		// updates) before starting location and Bluetooth.
		m_bRegisterOK = true;
		workregistercode.StartUpLoadPNumberListCheck(mySharedPreferences.getString("myRegisterNumber", ""));
		workpaymentweixin.StartCheckValidDays();
		workuploadversioninfo.CheckUpLoadVersionInfo();
		workupdateapp.UpdateAPP();
		workupdateapp.UpdateChartData();
		if (mySharedPreferences.getBoolean("bCheckRemovedFiles", false))
			workupdateapp.RemoveOldChartData();
		UpdateManager msgmanager = new UpdateManager(this, m_strWebUrl_WorkDir, m_strWorkDirectory);
		msgmanager.StratCheckNewMessage();
		msgmanager.setOnCommandListener(new UpdateManager.OnCommandListener() {
			@Override
			public void OnCommand(int iCommand, int size, int totalsize) {
				// Command 1 from the message check shows the push messages read from
				// NewMessageList.xml.
				if (iCommand == 1)
					ShowPushMessage();
			}
		});

		locationclass = new LocationClass(this, LocationManager.GPS_PROVIDER);
		locationclass.setOnCommandListener(new LocationClass.OnCommandListener() {
			@Override
			public void OnCommand(int CommandType, int CommandValue) {
				// Command 101 carries the satellite count. It is replayed as one start call
				// followed by one call per satellite, so AppendGpsStatus can tell when the list is
				// complete.
				if (CommandType == 101) {
					AppendGpsStatus(true, CommandValue, 0, 0, 0, false);
					for (int i = 0; i < CommandValue; i++) {
						GpsSatellite s = locationclass.GetGpsSatelliteAt(i);
						AppendGpsStatus(false, 0, i, s.getPrn(), s.getSnr(), s.usedInFix());
					}
				}
			}
		});
		locationclass.requestLocationUpdates(true);
		// Satellite status listening is on only while the GPS status window is open.
		// OpenGpsStatusView and CloseFloatWindow switch it later.
		locationclass.addGpsStatusListen(p_gpsstatusview != null);
		locationtask = new Runnable() {
			@Override
			public void run() {
				// Each tick sends the last GPS fix as source 1, with speed converted from m/s to
				// knots and time from milliseconds to seconds. Example: 5 m/s gives 5*3600/1852 ≈
				// 9.72 knots. The tick then checks info and alarm timeouts and the backup timer,
				// and reposts itself.
				Location location = locationclass.getLocation();
				if (location != null)
					AddShipPosition(1, (float) location.getLatitude(), (float) location.getLongitude(),
							location.getSpeed() * 3600f / 1852f, location.getBearing(), 511, (int) (location.getTime() / 1000));
				chartsurface.CheckInfomationTimeOut();
				chartsurface.CheckAlarmShipTimeOut();
				workbackupmenu.CheckBackupTimer();	// 定时备份到期时写备份文件
				handler.postDelayed(this, 1000);
			}
		};
		handler.postDelayed(locationtask, 1000);

		workbluetooth = new BlueToothWork(this, mySharedPreferences, m_editor, myGroup, coverview, startbuttonview, chartsurface,
				m_bScreenPortrait, true, true, true, m_strWorkDirectory);
		// Bonded devices are listed and the Bluetooth threads and AIS/ARPA timeout check start
		// only when InitBlueTooth succeeds.
		if (workbluetooth.InitBlueTooth()) {
			workbluetooth.GetBondedBtDeviceList();
			workbluetooth.OpenBlueToothAllThread();
			workbluetooth.StartCheckAisArpaTimeOut();
		}

		// The welcome screen may close only after Init4 has run.
		if (welcomelayout != null)
			welcomelayout.setEnableFinish(true);
	}

	// 推送消息：满足条件的逐条显示，记录显示次数、不再显示和隐藏周期
	void ShowPushMessage() {
		// Each message that CheckShowMessage allows is shown as a modal dialog. The counters it
		// relies on are then updated: the total show count, the hidden flag when the user ticked
		// hide, and for messages with hide periods a sub-show counter.
		ArrayList<PushMessageClass> list = new ArrayList<PushMessageClass>();
		ProcPushMessage procpushmessage = new ProcPushMessage();
		procpushmessage.ReadXML(m_strWorkDirectory + "/ChartGIS/NewMessageList.xml", list);
		for (PushMessageClass pmc : list) {
			if (!procpushmessage.CheckShowMessage(this, pmc))
				continue;
			coverview.setVisibility(View.VISIBLE);
			myGroup.bringChildToFront(coverview);
			DlgPushMessage pdlg = new DlgPushMessage(this, pmc.sMessageTitle, pmc.sMessageInfo1, pmc.sMessageInfo2, pmc.bMessageEnableHide, pmc.bMessageConfirm);
			myGroup.addView(pdlg);
			pdlg.DoModal();
			myGroup.removeView(pdlg);
			coverview.setVisibility(View.INVISIBLE);
			int nID = pmc.nMessageID;
			if (pmc.bMessageConfirm && !pdlg.m_bCheckConfirm)
				continue;	// 未确认已阅读的下次再显示
			m_editor.putInt("nPushMessageShowTimes_" + nID, mySharedPreferences.getInt("nPushMessageShowTimes_" + nID, 0) + 1);
			if (pmc.bMessageEnableHide && pdlg.m_bCheckHide)
				m_editor.putBoolean("nPushMessageInHide_" + nID, true);
			if (pmc.nMessageHideTimes > 0) {
				int nShow = mySharedPreferences.getInt("nPushMessageSubShowTimes_" + nID, 0) + 1;
				// Example with nMessageShowTimes 3: the stored sub-count goes 1, 2, and on the
				// third showing it becomes -1 and the hide counter resets to 0.
				if (nShow >= pmc.nMessageShowTimes) {	// 连续显示够次数，进入隐藏阶段
					m_editor.putInt("nPushMessageSubShowTimes_" + nID, -1);
					m_editor.putInt("nPushMessageSubHideTimes_" + nID, 0);
				} else
					m_editor.putInt("nPushMessageSubShowTimes_" + nID, nShow);
			}
			// Committed per message, so counts already shown are kept if a later dialog is
			// interrupted.
			m_editor.commit();
		}
	}

	public void SetRegisterPNumber(String sPNumber) {
		// The number is set on the surface first because the serial ID read on the next line comes
		// from the surface after that call.
		chartsurface.SetPNumberString(sPNumber);
		m_editor.putString("PNumberSerialID", chartsurface.GetPNumberSerialID());
		m_editor.putString("myRegisterNumber", sPNumber);
		m_editor.commit();
	}

	public void StartDownloadAreaModeDlg() {
		workdownloadarea.StartDownloadAreaModeDlg();
	}

	// 船位来源：0模拟 1手机GPS 2外接GPS 3AIS本船
	public void AddShipPosition(int nSource, float fLat, float fLon, float fSpeed, float fCourse, int nHeading, int nUtcSec) {
		// Position updates are dropped until Init has finished.
		if (!m_bInitOK)
			return;
		chartsurface.AddShipPosition(fLat, fLon, fCourse, nUtcSec, nSource);
		worknetshipmenu.AddShipPosition(fLat, fLon, fSpeed, fCourse, nUtcSec);
		if (p_compassview != null)
			p_compassview.AddShipPosition(fLat, fLon, fSpeed, nHeading * 360 + ((int) fCourse % 360), nUtcSec);
		startbuttonview.SetShipDegree((int) fCourse);
		if (worktoolmenu.p_destinationview != null && chartsurface.IsCreatedDestination()) {
			float[] fDest = chartsurface.GetDestinationPosition();
			float[] fDisAng = chartsurface.GetShipToDistance(fDest[0], fDest[1]);
			// The first element counts as valid when it is not negative, and NaN also passes this
			// test.
			worktoolmenu.p_destinationview.SetDistanceAngle(!(fDisAng[0] < 0F), fDisAng[1], fDisAng[2], fDisAng[3]);
		}
		if (workcoursemenu.p_courserouteview != null)
			workcoursemenu.p_courserouteview.SetData(chartsurface.GetNavRouteData(fLat, fLon, fSpeed, fCourse, nUtcSec));
	}

	public void AppendGpsStatus(boolean bStart, int nCount, int nIndex, int nPrn, float fSignal, boolean bUsedInFix) {
		// A start call replaces the list and the expected count. Each later call adds one
		// satellite. The view is updated once the list holds at least the announced count. With
		// count 0 the empty list is sent on the start call itself.
		if (bStart) {
			m_GpsStatusList = new ArrayList<GpsStatusClass>();
			m_nGpsStatusCount = nCount;
		} else {
			GpsStatusClass s = new GpsStatusClass();
			s.nSatPrn = nPrn;
			s.nIndex = nIndex;
			s.fSignal = fSignal;
			s.bUseInFix = bUsedInFix;
			m_GpsStatusList.add(s);
		}
		if (m_GpsStatusList.size() >= m_nGpsStatusCount && p_gpsstatusview != null)
			p_gpsstatusview.SetGpsStatus(m_GpsStatusList);
	}

	// 海图重画以后更新图名窗口：最上层海图的图名、图号（"图名,图号,"）、比例尺和显示比例
	void UpdateChartTitle() {
		if (p_charttitleview == null)
			return;
		// Appending ",," and splitting with limit -1 keeps empty fields, so s has at least two
		// elements. Example: "Name,No," becomes ["Name","No","","",""], and "" becomes ["","",""],
		// which gives a blank name and number.
		String[] s = (chartsurface.GetTopMapNameAndNo() + ",,").split(",", -1);
		long[] l = chartsurface.GetTopMapScale();
		p_charttitleview.SetValue(s[0], s[1], l[0], l[1]);
	}

	void DoStartButtonCommand(int nCommand) {
		// 2 opens the function menu, 0 centres the chart on the ship, 3 opens help, and 4 asks for
		// the other orientation, which then reaches onConfigurationChanged. Other values are
		// ignored.
		if (nCommand == 2)
			StartFunctionLayout();
		else if (nCommand == 0) {
			chartsurface.MoveChartToShipPosition();
		} else if (nCommand == 3)
			StartHelpLayout();
		else if (nCommand == 4) {
			if (m_bScreenPortrait)
				setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	void StartFunctionLayout() {
		// The start button is hidden while the menu is up. Portrait and landscape use different
		// menu classes, and both report through DoFunctionCommand.
		startbuttonview.setVisibility(View.INVISIBLE);
		if (m_bScreenPortrait) {
			FunctionLayout fl = new FunctionLayout(this, m_CurrentVersion.vername);
			fl.setOnCommandListener(new FunctionLayout.OnCommandListener() {
				@Override
				public void OnCommand(int NowCommandNo, View view) {
					DoFunctionCommand(NowCommandNo, view);
				}
			});
			p_functionlayout = fl;
			myGroup.addView(fl);
			// Added invisible, then AnimationShow slides it in using the group width.
			fl.setVisibility(View.INVISIBLE);
			fl.AnimationShow(myGroup.getWidth(), 0, fl);
		} else {
			FunctionLayoutLand fl = new FunctionLayoutLand(this);
			fl.setOnCommandListener(new FunctionLayoutLand.OnCommandListener() {
				@Override
				public void OnCommand(int nCommand, View view) {
					DoFunctionCommand(nCommand, view);
				}
			});
			p_functionlayout = fl;
			myGroup.addView(fl);
			fl.setVisibility(View.INVISIBLE);
			fl.AnimationShow(myGroup.getWidth(), 0, fl);
		}
	}

	void DoFunctionCommand(int nCommand, View view) {
		// The menu is removed before its command runs. Commands 0..4 open another area, which
		// leaves the start button hidden for that area to restore. Any other command, such as
		// closing, shows the start button again.
		myGroup.removeView(view);
		p_functionlayout = null;
		if (nCommand == 0)
			worktrackmenu.StartTrackListWork();
		else if (nCommand == 1)
			workcoursemenu.StartCourseMenuLayout();
		else if (nCommand == 2)
			workmarkmenu.StartMarkMenuLayout();
		else if (nCommand == 3)
			worktoolmenu.StartToolMenuWork(true);
		else if (nCommand == 4)
			StartSetupMenuLayout();
		else
			startbuttonview.setVisibility(View.VISIBLE);
	}

	void StartSetupMenuLayout() {
		// Every switch and text is loaded from the live chart surface, window and preference state
		// before the menu is shown, so the menu reflects the current settings.
		SetupMenuLayout setupmenu = new SetupMenuLayout(this, m_bScreenPortrait);
		p_setupmenulayout = setupmenu;
		setupmenu.SetShowTrackSwitch(chartsurface.GetShowTrack());
		setupmenu.SetShowAISSwitch(chartsurface.GetShowAisShip());
		setupmenu.SetShowArpaSwitch(chartsurface.GetShowArpaShip());
		setupmenu.SetChartFontZoom(chartsurface.GetChartBasicZoom());
		setupmenu.SetInfoTextZoom(chartsurface.GetInfoTextZoom());
		setupmenu.SetChartShowModeInfo(SHOW_MODE_INFO[chartsurface.GetChartShowMode()]);
		setupmenu.SetShipSizeInfo(ShipSizeInfo());
		setupmenu.SetVectorLength(chartsurface.GetVectorMinute() + "分钟");
		setupmenu.SetCompassSwitch(p_compassview != null);
		setupmenu.SetGpsStatusSwitch(p_gpsstatusview != null);
		setupmenu.SetChartTitleSwitch(p_charttitleview != null);
		setupmenu.SetChartIndexSwitch(chartsurface.GetDrawChartIndex());
		setupmenu.SetLocalShipSwitch(chartsurface.GetShowLocalShip());
		setupmenu.SetHelpSwitch(startbuttonview.CheckHelpButton());
		setupmenu.SetPortraitSwitch(startbuttonview.CheckShowPortraitButton());
		setupmenu.SetSystemUpdateSwitch(mySharedPreferences.getBoolean("bAutoUpdate", true));
		setupmenu.SetVersionInfo(m_CurrentVersion.vername);
		setupmenu.SetDownLoadChartSwitch(mySharedPreferences.getBoolean("bAutoDownLoadChart", false));
		setupmenu.SetDownLoadWayInfo(workdownloadarea.GetDownLoadWayInfo());
		setupmenu.SetDownLoadStatus(workdownloadarea.GetDownLoadStatusInfo());
		setupmenu.setOnCommandListener(new SetupMenuLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCmd, View currentView, int value, int windtype) {
				// The window type is saved on every command, so the menu reopens in the same mode.
				m_editor.putInt("SetupMenu_WndType", windtype);
				m_editor.commit();
				if (nCmd == -1) {
					myGroup.removeView(currentView);
					p_setupmenulayout = null;
					startbuttonview.setVisibility(View.VISIBLE);
				} else
					DoSetupMenuCommand(nCmd, currentView, value);
			}
		});
		myGroup.addView(setupmenu);
		setupmenu.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), setupmenu, mySharedPreferences.getInt("SetupMenu_WndType", 0));
	}

	// 设置菜单各项；菜单滑出后才报告的项目（SetupMenuScrollView 中关闭菜单的项）先把菜单移除
	void DoSetupMenuCommand(int nCmd, View view, int value) {
		// These items open another window or screen, so the setup menu is removed first and its
		// pointer cleared. Later code in this method then sees p_setupmenulayout as null.
		if (nCmd == R.id.TextItem18 || nCmd == R.id.TextItem42 || nCmd == R.id.TextItem43
				|| nCmd == R.id.TextItem63 || nCmd == R.id.TextItem67 || nCmd == R.id.TextItem69) {
			myGroup.removeView(view);
			p_setupmenulayout = null;
		}
		// 显示设置、浮动窗口、分层、渔区、帮助按钮和分享
		if (nCmd == R.id.TextItem11) {
			// Toggles between mode 0 and 1 and stores the result read back from the surface.
			chartsurface.SetDayNightMode(chartsurface.GetDayNightMode() == 0 ? 1 : 0);
			m_editor.putInt("DayNightMode", chartsurface.GetDayNightMode());
		} else if (nCmd == R.id.TextItem12) {
			chartsurface.SetChartBasicZoom(((SetupMenuLayout) view).GetChartFontZoom());
			m_editor.putFloat("ChartFontZoom", chartsurface.GetChartBasicZoom());
		} else if (nCmd == R.id.TextItem13)
			SetChartShowMode((chartsurface.GetChartShowMode() + 1) % 3);
		else if (nCmd == R.id.TextItem14) {
			chartsurface.SetShowTrack(value == 1);
			m_editor.putBoolean("bShowCurTrack", value == 1);
		} else if (nCmd == R.id.TextItem15) {
			chartsurface.SetShowAisShip(value == 1);
			m_editor.putBoolean("bShowAis", value == 1);
		} else if (nCmd == R.id.TextItem16) {
			chartsurface.SetShowArpaShip(value == 1);
			m_editor.putBoolean("bShowArpa", value == 1);
		} else if (nCmd == R.id.TextItem17) {
			chartsurface.SetInfoTextZoom(((SetupMenuLayout) view).GetInfoTextZoom());
			m_editor.putFloat("InfoTextZoom", chartsurface.GetInfoTextZoom());
		} else if (nCmd == R.id.TextItem18)
			StartSetLayerLayout();
		else if (nCmd == R.id.TextItem21 && (value == 1) != (p_compassview != null)) {
			if (value == 1) OpenCompassView(); else CloseFloatWindow(p_compassview);
		} else if (nCmd == R.id.TextItem23 && (value == 1) != (p_gpsstatusview != null)) {
			if (value == 1) OpenGpsStatusView(); else CloseFloatWindow(p_gpsstatusview);
		} else if (nCmd == R.id.TextItem24 && (value == 1) != (p_charttitleview != null)) {
			if (value == 1) OpenChartTitleView(); else CloseFloatWindow(p_charttitleview);
		} else if (nCmd == R.id.TextItem25) {
			chartsurface.SetDrawChartIndex(value == 1);
			m_editor.putBoolean("bChartIndex", value == 1);
		} else if (nCmd == R.id.TextItem31) {
			chartsurface.SetShowLocalShip(value == 1);
			m_editor.putBoolean("bShowLocalShip", value == 1);
			// Turning on the own-ship symbol also opens the ship size dialog.
			if (value == 1)
				StartShipSizeDlg();
		} else if (nCmd == R.id.TextItem32)
			StartVectorLengthDlg();
		else if (nCmd == R.id.TextItem61) {
			startbuttonview.SetHelpButton(value == 1);
			m_editor.putBoolean("bHelpButton", value == 1);
		} else if (nCmd == R.id.TextItem62) {
			startbuttonview.SetShowPortraitButton(value == 1);
			startbuttonview.invalidate();
			m_editor.putBoolean("bPortraitButton", value == 1);
		} else if (nCmd == R.id.TextItem66)
			m_editor.putBoolean("bAutoUpdate", value == 1);
		else if (nCmd == R.id.TextItem68)
			StartShareToWeixin();
		else if (nCmd == R.id.TextItem69)
			StartFisherMenuLayout();
		else if (nCmd == R.id.TextItem71)
			DoModalDlg(new Dlg2Dbarcode(this, "扫码安装", m_bScreenPortrait, mySharedPreferences.getBoolean("AdvanceSet_bTestFlag", false)));
		else if (nCmd == R.id.TextItem72)
			StartAttentionToWeixin();
		// One commit writes every put from the chain above, including the mode stored by
		// SetChartShowMode.
		m_editor.commit();
		// 蓝牙设备和数据管理
		if (nCmd == R.id.TextItem63)
			workbluetooth.StartBluetoothListLayout();
		else if (nCmd == R.id.TextItem67)
			workbackupmenu.StartBackupMenuLayout();
		// 海图下载、版本信息和注册码
		if (nCmd == R.id.TextItem41)
			workdownloadarea.SetDownLoadChartSwitch(value == 1, p_setupmenulayout);
		else if (nCmd == R.id.TextItem42)
			StartDownloadAreaModeDlg();
		else if (nCmd == R.id.TextItem43)
			workdownloadarea.StartChartDownListLayout();
		else if (nCmd == R.id.TextItem64)
			StartVersionInforDlg();
		else if (nCmd == R.id.TextItem65) {
			// The machine code comes from the device ID. Two machine code values and three
			// registration code values are passed to the dialog.
			long[] machinecode = chartsurface.GetMachineCode(phonebasicvalue.GetUniquePsuedoID());
			long[] regcode = chartsurface.GetRegisterCode();
			workregistercode.OpenRegisterCodeDlg(machinecode[0], machinecode[1], regcode[0], regcode[1], regcode[2]);
		}
	}

	// 版本信息，续费进入付费项目
	void StartVersionInforDlg() {
		// Valid time is in seconds, so it is multiplied by 1000 for DateFormat. If the package
		// lookup fails, both install dates stay empty.
		String sValidDate = DateFormat.format("yyyy-MM-dd", chartsurface.GetValidTime() * 1000L).toString();
		String sReleaseTime = "", sUpdateTime = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			sReleaseTime = DateFormat.format("yyyy-MM-dd", pi.firstInstallTime).toString();
			sUpdateTime = DateFormat.format("yyyy-MM-dd", pi.lastUpdateTime).toString();
		} catch (PackageManager.NameNotFoundException e) {
		}
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		DlgVersionInfor pdlg = new DlgVersionInfor(this, m_CurrentVersion, sReleaseTime, sUpdateTime, sValidDate);
		myGroup.addView(pdlg);
		int nRet = pdlg.DoModal();
		myGroup.removeView(pdlg);
		coverview.setVisibility(View.INVISIBLE);
		// Exit type 3, the renewal choice, opens payment. Otherwise a result of 1 opens advanced
		// setup.
		if (pdlg.m_nExitType == 3)
			workpaymentweixin.StartPaymentDlg();
		else if (nRet == 1)
			StartAdvanceSetup();
	}

	// 高级设置，先输入密码（与注册码窗口打开测试标志的密码相同）
	void StartAdvanceSetup() {
		// The cover stays visible through both the password dialog and the setup dialog, and is
		// hidden once at the end.
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		DlgPassWord pwdlg = new DlgPassWord(this);
		pwdlg.SetAdvancePassWord("84753936");
		myGroup.addView(pwdlg);
		int nRet = pwdlg.DoModal();
		myGroup.removeView(pwdlg);
		if (nRet == 1) {
			DlgAdvanceSetup setupdlg = new DlgAdvanceSetup(this, mySharedPreferences.getBoolean("AdvanceSet_bDebugLogFile", false),
					mySharedPreferences.getBoolean("AdvanceSet_bTestFlag", false));
			myGroup.addView(setupdlg);
			// Both flags are saved only when the dialog returns 1. The test flag read in onCreate
			// picks up the change at the next start.
			if (setupdlg.DoModal() == 1) {
				m_editor.putBoolean("AdvanceSet_bDebugLogFile", setupdlg.GetCheckDebugLogFile());
				m_editor.putBoolean("AdvanceSet_bTestFlag", setupdlg.GetTestFlag());
				m_editor.commit();
			}
			myGroup.removeView(setupdlg);
		}
		coverview.setVisibility(View.INVISIBLE);
	}

	// 启动时恢复海图显示设置和浮动窗口
	void RestoreChartSetting() {
		SharedPreferences sp = mySharedPreferences;
		chartsurface.SetDayNightMode(sp.getInt("DayNightMode", 0));
		chartsurface.SetChartBasicZoom(sp.getFloat("ChartFontZoom", 1.0f));
		chartsurface.SetInfoTextZoom(sp.getFloat("InfoTextZoom", 1.0f));
		chartsurface.SetChartShowMode(sp.getInt("ChartShowMode", 0));
		chartsurface.SetShowAisShip(sp.getBoolean("bShowAis", true));
		chartsurface.SetShowArpaShip(sp.getBoolean("bShowArpa", true));
		chartsurface.SetDrawChartIndex(sp.getBoolean("bChartIndex", false));
		chartsurface.SetShowLocalShip(sp.getBoolean("bShowLocalShip", true));
		// When the real-size flag is off, length and width 0 select the plain own-ship symbol, as
		// in StartShipSizeDlg.
		boolean bRealSize = sp.getBoolean("bShipRealSize", false);	// 不按实际尺寸时为0：本船符号
		chartsurface.SetLocalShipSize(bRealSize ? sp.getFloat("ShipLength", 30) : 0, bRealSize ? sp.getFloat("ShipWidth", 8) : 0);
		chartsurface.SetVectorMinute(sp.getInt("VectorMinute", 6));
		// The layer string holds 21 digits, one per layer, the same form StartSetLayerLayout
		// writes. Each char minus '0' gives the byte: "101…" becomes 1, 0, 1, … The default turns
		// every layer on.
		String sLayer = sp.getString("ChartLayerValue", "111111111111111111111");
		byte[] bLayer = new byte[21];
		for (int i = 0; i < 21; i++)
			bLayer[i] = (byte) (sLayer.charAt(i) - '0');
		chartsurface.SetLayerValue(bLayer);
		// Fish flags 1..6 each set all six booleans of SetFishShowFlag to one stored value, the
		// same way StartFisherMenuLayout does.
		for (int i = 1; i <= 6; i++) {
			boolean b = sp.getBoolean("FishShowFlag" + i, false);
			chartsurface.SetFishShowFlag(i, b, b, b, b, b, b);
		}
		// Float windows open at startup according to the _Open flags that AddFloatWindow and
		// CloseFloatWindow keep.
		if (sp.getBoolean("Compass_Open", false))
			OpenCompassView();
		if (sp.getBoolean("GpsStatus_Open", false))
			OpenGpsStatusView();
		if (sp.getBoolean("ChartTitle_Open", false))
			OpenChartTitleView();
	}

	// 海图显示方向：0北向上 1航向向上 2船首向上
	void SetChartShowMode(int nMode) {
		// Keeps the compass north-up state and the setup menu text in step with the mode. The put
		// is not committed here, so callers commit.
		chartsurface.SetChartShowMode(nMode);
		if (p_compassview != null)
			p_compassview.SetNorthUp(nMode == 0);
		if (p_setupmenulayout != null)
			p_setupmenulayout.SetChartShowModeInfo(SHOW_MODE_INFO[nMode]);
		m_editor.putInt("ChartShowMode", nMode);
	}

	String ShipSizeInfo() {
		if (!mySharedPreferences.getBoolean("bShipRealSize", false))
			return "";
		// Example: 30 and 8 give "30.0×8.0米". The format uses the default locale, so the decimal
		// mark follows it.
		return String.format("%.1f×%.1f米", mySharedPreferences.getFloat("ShipLength", 30), mySharedPreferences.getFloat("ShipWidth", 8));
	}

	// 浮动窗口（罗经、卫星状态、图名）放在开始按钮之上、各菜单之下，可移动缩放，位置存入设置
	void AddFloatWindow(View v, String sName) {
		// Index of the start button plus one places the window just above it and below menus added
		// later at the end of the group.
		myGroup.addView(v, myGroup.indexOfChild(startbuttonview) + 1);
		m_editor.putBoolean(sName + "_Open", true);
		m_editor.commit();
	}

	void OnFloatWindowCommand(int nCmd, View v, String sName, float fScale, float x, float y) {
		// -1 closes the window. Any other command saves scale and position under the window's name
		// prefix, for example "Compass_Scale", "Compass_StartX" and "Compass_StartY", with x and y
		// truncated to int.
		if (nCmd == -1) {
			CloseFloatWindow(v);
			return;
		}
		m_editor.putFloat(sName + "_Scale", fScale);
		m_editor.putInt(sName + "_StartX", (int) x);
		m_editor.putInt(sName + "_StartY", (int) y);
		m_editor.commit();
	}

	void CloseFloatWindow(View v) {
		myGroup.removeView(v);
		// Only the pointer that matches v is cleared. Closing the GPS window also stops satellite
		// status listening.
		if (v == p_compassview)
			p_compassview = null;
		else if (v == p_gpsstatusview) {
			p_gpsstatusview = null;
			if (locationclass != null)
				locationclass.addGpsStatusListen(false);
		} else if (v == p_charttitleview)
			p_charttitleview = null;
		// All three open flags are rewritten from the pointers, so RestoreChartSetting reopens
		// exactly the windows still shown.
		m_editor.putBoolean("Compass_Open", p_compassview != null);
		m_editor.putBoolean("GpsStatus_Open", p_gpsstatusview != null);
		m_editor.putBoolean("ChartTitle_Open", p_charttitleview != null);
		m_editor.commit();
		// The setup menu switches are updated when it is open, so they follow a window closed from
		// its own close control.
		if (p_setupmenulayout != null) {
			p_setupmenulayout.SetCompassSwitch(p_compassview != null);
			p_setupmenulayout.SetGpsStatusSwitch(p_gpsstatusview != null);
			p_setupmenulayout.SetChartTitleSwitch(p_charttitleview != null);
		}
	}

	void OpenCompassView() {
		CompassView v = new CompassView(this);
		v.setView(v);
		// Default scale is 1.25 and the default position is the top-left corner.
		v.SetScaleAndXY(mySharedPreferences.getFloat("Compass_Scale", 1.25f), mySharedPreferences.getInt("Compass_StartX", 0),
				mySharedPreferences.getInt("Compass_StartY", 0));
		v.SetNorthUp(chartsurface.GetChartShowMode() == 0);
		v.SetStabilizerFlag(mySharedPreferences.getInt("StabilizerType", 0) > 0);
		v.setOnCommandListener(new CompassView.OnCommandListener() {
			@Override
			public void OnCommand(int cmd, View view, float scale, float x, float y) {
				OnFloatWindowCommand(cmd, view, "Compass", scale, x, y);
			}
		});
		p_compassview = v;
		AddFloatWindow(v, "Compass");
	}

	void OpenGpsStatusView() {
		GpsStatusView v = new GpsStatusView(this);
		v.setView(v);
		// Without a saved Y the GPS window starts halfway down the group.
		v.SetScaleAndXY(mySharedPreferences.getFloat("GpsStatus_Scale", 1.25f), mySharedPreferences.getInt("GpsStatus_StartX", 0),
				mySharedPreferences.getInt("GpsStatus_StartY", myGroup.getHeight() / 2));
		v.setOnCommandListener(new GpsStatusView.OnCommandListener() {
			@Override
			public void OnCommand(int cmd, View view, float scale, float x, float y) {
				OnFloatWindowCommand(cmd, view, "GpsStatus", scale, x, y);
			}
		});
		p_gpsstatusview = v;
		if (locationclass != null)
			locationclass.addGpsStatusListen(true);
		AddFloatWindow(v, "GpsStatus");
	}

	// 图名窗口缺省在顶部居中，没有移动过时 IsFirstCreate
	int ChartTitleX(ChartTitleView v) {
		float fScale = mySharedPreferences.getFloat("ChartTitle_Scale", 1.25f);
		// Without a saved X the title is centred. Example: width 1080, 200 dip, density 3, scale
		// 1.25 gives 750 px, so x = (1080 − 750) / 2 = 165.
		return mySharedPreferences.getInt("ChartTitle_StartX", (int) (myGroup.getWidth() - v.GetWidthDip() * getResources().getDisplayMetrics().density * fScale) / 2);
	}

	void OpenChartTitleView() {
		ChartTitleView v = new ChartTitleView(this, 0, 0);
		v.setView(v);
		v.SetScaleAndXY(mySharedPreferences.getFloat("ChartTitle_Scale", 1.25f), ChartTitleX(v), mySharedPreferences.getInt("ChartTitle_StartY", 0));
		// A saved X means the window has been placed before, so the first-create state is cleared.
		// A command 0 from the window clears it as well, before the position is stored.
		if (mySharedPreferences.contains("ChartTitle_StartX"))
			v.ClearFirstCreate();
		v.setOnCommandListener(new ChartTitleView.OnCommandListener() {
			@Override
			public void OnCommand(int cmd, View view, float scale, float x, float y) {
				if (cmd == 0)
					((ChartTitleView) view).ClearFirstCreate();
				OnFloatWindowCommand(cmd, view, "ChartTitle", scale, x, y);
			}
		});
		p_charttitleview = v;
		AddFloatWindow(v, "ChartTitle");
		// The title is filled at once instead of waiting for the next chart redraw.
		UpdateChartTitle();
	}

	// 海图分层显示；第0项全部清除/全部选择，第1项恢复默认（全部显示）
	void StartSetLayerLayout() {
		SetLayerLayout layer = new SetLayerLayout(this, m_bScreenPortrait);
		// One array is shared by the menu callback. Each command reads the checkboxes into it,
		// changes it, applies it to the surface and stores it as the 21-digit string
		// RestoreChartSetting reads.
		final byte[] b = new byte[21];
		chartsurface.GetLayerValue(b);
		layer.SetCheckBoxValue(b);
		layer.SetSelAllItemText(IsAllLayerOff(b));
		layer.setOnCommandListener(new SetLayerLayout.OnCommandListener() {
			@Override
			public void OnCommand(int command, View view, int value, int wndtype) {
				m_editor.putInt("SetLayer_WndType", wndtype);
				if (command == -1) {
					myGroup.removeView(view);
					startbuttonview.setVisibility(View.VISIBLE);
				} else {
					SetLayerLayout layer = (SetLayerLayout) view;
					layer.GetCheckBoxValue(b);
					if (command <= 1) {
						// Command 1 sets all 21 layers on. Command 0 toggles only layers 2..19: on
						// if they are all off, otherwise off. Example: layer 5 on and command 0
						// gives bOn false, so 2..19 become 0 while 0, 1 and 20 keep their values.
						boolean bOn = command == 1 || IsAllLayerOff(b);
						for (int i = command == 1 ? 0 : 2; i < (command == 1 ? 21 : 20); i++)
							b[i] = (byte) (bOn ? 1 : 0);
						layer.SetCheckBoxValue(b);
					}
					layer.SetSelAllItemText(IsAllLayerOff(b));
					chartsurface.SetLayerValue(b);
					char[] c = new char[21];
					for (int i = 0; i < 21; i++)
						c[i] = (char) ('0' + b[i]);
					m_editor.putString("ChartLayerValue", new String(c));
				}
				m_editor.commit();
			}
		});
		myGroup.addView(layer);
		layer.AnimationShow(0, myGroup.getHeight(), layer, mySharedPreferences.getInt("SetLayer_WndType", 0));
	}

	// 基本海图以外的分层都关闭
	static boolean IsAllLayerOff(byte[] b) {
		// Looks only at layers 2..19, the same range command 0 toggles. Layers 0, 1 and 20 do not
		// count.
		for (int i = 2; i < 20; i++)
			if (b[i] != 0)
				return false;
		return true;
	}

	// 渔区及禁渔线：21渔区范围 22中韩 23中日 24中越 25领海基线 31障碍物，对应显示标志1~6
	void StartFisherMenuLayout() {
		final FisherMenuLayout fm = new FisherMenuLayout(this, m_bScreenPortrait);
		fm.SetFishAreaShow(chartsurface.GetFishShowFlag(1));
		fm.SetFishChinaKorea(chartsurface.GetFishShowFlag(2));
		fm.SetFishChinaJapan(chartsurface.GetFishShowFlag(3));
		fm.SetFishChinaVietnam(chartsurface.GetFishShowFlag(4));
		fm.SetFishTerritorial(chartsurface.GetFishShowFlag(5));
		fm.SetFishFishSubmarineObstacle(chartsurface.GetFishShowFlag(6));
		fm.SetSpeedStabilizerInfo(StabilizerInfo());
		fm.setOnCommandListener(new FisherMenuLayout.OnCommandListener() {
			@Override
			public void OnCommand(int command, View view, int value, int wndtype) {
				// Position in ids maps to flag number: TextItem21 is flag 1 and TextItem31 is flag
				// 6. The loop matches at most one id, and -1 matches none.
				int[] ids = { R.id.TextItem21, R.id.TextItem22, R.id.TextItem23, R.id.TextItem24, R.id.TextItem25, R.id.TextItem31 };
				m_editor.putInt("FisherMenu_WndType", wndtype);
				if (command == -1) {
					myGroup.removeView(view);
					startbuttonview.setVisibility(View.VISIBLE);
				} else if (command == R.id.TextItem11)
					StartSpeedStabilizerDlg(fm);
				for (int i = 0; i < ids.length; i++)
					if (command == ids[i]) {
						boolean b = value == 1;
						chartsurface.SetFishShowFlag(i + 1, b, b, b, b, b, b);
						m_editor.putBoolean("FishShowFlag" + (i + 1), b);
					}
				m_editor.commit();
			}
		});
		myGroup.addView(fm);
		fm.AnimationShow(0, myGroup.getHeight(), fm, mySharedPreferences.getInt("FisherMenu_WndType", 0));
	}

	String StabilizerInfo() {
		int nType = mySharedPreferences.getInt("StabilizerType", 0);
		String[] s = { "关闭航速稳定", "轻度稳定", "中度稳定", "强度稳定" };
		// Type 0 gives the off text alone. Example: type 2 with count 5 gives "中度稳定 5".
		return nType == 0 ? s[0] : s[nType] + " " + mySharedPreferences.getInt("StabilizerCount", 0);
	}

	// 航速稳定（声速仪），罗经窗口显示稳定标志
	void StartSpeedStabilizerDlg(final FisherMenuLayout fm) {
		DlgSpeedStabilizer dlg = new DlgSpeedStabilizer(this, "航速稳定");
		dlg.SetSpeedStabilizer(mySharedPreferences.getInt("StabilizerType", 0), mySharedPreferences.getInt("StabilizerCount", 0));
		ShowNoModalDlg(dlg, new DlgNoModalView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int param) {
				DlgSpeedStabilizer d = (DlgSpeedStabilizer) view;
				m_editor.putInt("StabilizerType", d.GetStabilizerType());
				// If the count text is not a number, the exception is caught and the old count
				// stays stored while the new type is still saved.
				try {
					m_editor.putInt("StabilizerCount", d.GetStabilizerCount());
				} catch (NumberFormatException e) {
				}
				m_editor.commit();
				fm.SetSpeedStabilizerInfo(StabilizerInfo());
				if (p_compassview != null)
					p_compassview.SetStabilizerFlag(d.GetStabilizerType() > 0);
			}
		});
	}

	// 本船船形尺寸，不按实际尺寸显示时尺寸为0
	void StartShipSizeDlg() {
		DlgShipSize dlg = new DlgShipSize(this, "本船船形尺寸(米)");
		dlg.SetShipSize(mySharedPreferences.getFloat("ShipLength", 30), mySharedPreferences.getFloat("ShipWidth", 8),
				mySharedPreferences.getBoolean("bShipRealSize", false));
		ShowNoModalDlg(dlg, new DlgNoModalView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int param) {
				float[] f = ((DlgShipSize) view).GetShipSize();
				// f[2] > 0 is the real-size flag. When it is off the surface gets size 0, while
				// the typed length and width are still saved for next time.
				chartsurface.SetLocalShipSize(f[2] > 0 ? f[0] : 0, f[2] > 0 ? f[1] : 0);
				m_editor.putFloat("ShipLength", f[0]);
				m_editor.putFloat("ShipWidth", f[1]);
				m_editor.putBoolean("bShipRealSize", f[2] > 0);
				m_editor.commit();
				if (p_setupmenulayout != null)
					p_setupmenulayout.SetShipSizeInfo(ShipSizeInfo());
			}
		});
	}

	void StartVectorLengthDlg() {
		DlgVectorLength dlg = new DlgVectorLength(this, "航向矢量长度(分钟)");
		dlg.SetVectorMinute(chartsurface.GetVectorMinute());
		ShowNoModalDlg(dlg, new DlgNoModalView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int param) {
				int nMinute = ((DlgVectorLength) view).GetVectorMinute();
				chartsurface.SetVectorMinute(nMinute);
				m_editor.putInt("VectorMinute", nMinute);
				m_editor.commit();
				if (p_setupmenulayout != null)
					p_setupmenulayout.SetVectorLength(nMinute + "分钟");
			}
		});
	}

	// 非模式对话框：确定时交给 l，关闭时移除
	void ShowNoModalDlg(DlgNoModalView dlg, final DlgNoModalView.OnCommandListener l) {
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		myGroup.addView(dlg);
		dlg.AnimationShow(0, 0, dlg);
		dlg.setOnCommandListener(new DlgNoModalView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int param) {
				// -2 is ignored and leaves the dialog up. Any other command removes it and the
				// cover, and only 1 (OK) reaches l.
				if (nCommand == -2)
					return;
				myGroup.removeView(view);
				coverview.setVisibility(View.INVISIBLE);
				if (nCommand == 1)
					l.OnCommand(nCommand, view, param);
			}
		});
	}

	int DoModalDlg(DlgModalView dlg) {
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		myGroup.addView(dlg);
		// Returns the dialog's result after it closes. The dialog is removed and the cover hidden
		// before returning.
		int nRet = dlg.DoModal();
		myGroup.removeView(dlg);
		coverview.setVisibility(View.INVISIBLE);
		return nRet;
	}

	// 分享朋友圈：经微信分享，没有安装微信时显示二维码
	void StartShareToWeixin() {
		// Goes on only if the share dialog returns 1. If WeChat cannot be registered or the page
		// cannot be sent, a toast and the two-QR-code dialog are shown instead.
		if (DoModalDlg(new DlgSharetoWeixin(this)) != 1)
			return;
		WXobject wx = new WXobject(this, WEIXIN_APP_ID);
		if (wx.RegisterToWeiXin() && wx.SendHtmlToWeiXin(mySharedPreferences.getString(SERVER_URL_KEY, DEFAULT_SERVER_URL),
				R.drawable.logoimage, "航海图", System.currentTimeMillis()))
			return;
		android.widget.Toast.makeText(this, "没有安装微信，请扫描二维码", android.widget.Toast.LENGTH_LONG).show();
		DlgShareCode dlg = new DlgShareCode(this, "分享朋友圈", true, true);
		ChartApplication app = (ChartApplication) getApplication();
		((android.widget.ImageView) dlg.findViewById(R.id.imageView1)).setImageBitmap(app.getBitmap(this, -1, "R.drawable.d2barcode1"));
		((android.widget.ImageView) dlg.findViewById(R.id.imageView2)).setImageBitmap(app.getBitmap(this, -1, "R.drawable.d2barcode2"));
		DoModalDlg(dlg);
	}

	// 关注微信公众号：订阅消息，结果由 WeixinResultReceiver 处理
	void StartAttentionToWeixin() {
		if (DoModalDlg(new DlgAttentionToWeixin(this)) != 1)
			return;
		WXobject wx = new WXobject(this, WEIXIN_APP_ID);
		// The subscription needs the app registered and WeChat installed. Otherwise a toast is
		// shown and nothing is registered.
		if (!wx.RegisterToWeiXin() || !wx.api.isWXAppInstalled()) {
			android.widget.Toast.makeText(this, "没有安装微信", android.widget.Toast.LENGTH_LONG).show();
			return;
		}
		if (weixinresult_receiver == null) {
			weixinresult_receiver = new WeixinResultReceiver();
			if (android.os.Build.VERSION.SDK_INT >= 33)
				registerReceiver(weixinresult_receiver, new IntentFilter("com.zennero.navigationchart.wxapi.WXEntryActivity"), RECEIVER_NOT_EXPORTED);
			else
				registerReceiver(weixinresult_receiver, new IntentFilter("com.zennero.navigationchart.wxapi.WXEntryActivity"), RECEIVER_PERMISSION, null);
		}
		wx.SubscribeMsg(WEIXIN_TEMPLATE_ID, 8000);
	}

	// 横竖屏切换：活动不重建，布局完成后按新尺寸重排海图和浮动窗口
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The new orientation reaches the menu helpers at once. The surface and float windows are
		// moved only after the next layout, when the new size is known.
		m_bScreenPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
		worktrackmenu.SetScreenPortrait(m_bScreenPortrait);
		workcoursemenu.SetScreenPortrait(m_bScreenPortrait);
		workmarkmenu.SetScreenPortrait(m_bScreenPortrait);
		if (workbluetooth != null)
			workbluetooth.SetScreenPortrait(m_bScreenPortrait);
		myGroup.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				// The listener removes itself on its first call, so it runs once per change, using
				// the new width r−l and height b−t.
				myGroup.removeOnLayoutChangeListener(this);
				chartsurface.SetScreenPortrait(r - l, b - t);
				SharedPreferences sp = mySharedPreferences;
				if (p_compassview != null)
					p_compassview.MoveToXY(sp.getInt("Compass_StartX", 0), sp.getInt("Compass_StartY", 0));
				if (p_charttitleview != null)
					p_charttitleview.MoveToXY(ChartTitleX(p_charttitleview), sp.getInt("ChartTitle_StartY", 0));
				if (p_gpsstatusview != null)
					p_gpsstatusview.SetScaleAndXY(sp.getFloat("GpsStatus_Scale", 1.25f), sp.getInt("GpsStatus_StartX", 0), sp.getInt("GpsStatus_StartY", (b - t) / 2));
			}
		});
	}

	void StartHelpLayout() {
		startbuttonview.setVisibility(View.INVISIBLE);
		HelpLayout helplayout = new HelpLayout(this, 1.0f, phonebasicvalue.CheckIsPad());
		p_helplayout = helplayout;
		helplayout.init(helplayout);
		helplayout.setOnCommandListener(new HelpLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int nValue) {
				// -1 closes help and shows the start button again. Command 1 with value 2 opens a
				// video and value 3 opens a photo, each with a file under ChartGIS/Help.
				if (nCommand == -1) {
					myGroup.removeView(view);
					p_helplayout = null;
					startbuttonview.setVisibility(View.VISIBLE);
				} else if (nCommand == 1 && (nValue == 2 || nValue == 3)) {
					// 视频或图片链接，文件在 ChartGIS/Help 下
					HelpLayout h = (HelpLayout) view;
					Intent intent = new Intent(ChartActivity.this, nValue == 2 ? HelpVedioActivity.class : HelpPhotoActivity.class);
					intent.putExtra(nValue == 2 ? "sVedioTitle" : "sPhotoTitle", h.GetPhotoTitle());
					intent.putExtra("sFileName", m_strWorkDirectory + "/ChartGIS/Help/" + (nValue == 2 ? h.GetVedioURL() : h.GetPhotoURL()));
					startActivity(intent);
				}
			}
		});
		myGroup.addView(helplayout);
		helplayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight());
	}

	// 图上手势：拖动、两指缩放、单击
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before Init finishes, touches go to the default handling. Afterwards each gesture is
		// classed as drag, two-finger zoom or tap, and the outcome is decided when the finger
		// lifts.
		if (!m_bInitOK)
			return super.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_fDownX = event.getX();
			m_fDownY = event.getY();
			m_bMoving = false;
			m_bZooming = false;
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				m_bZooming = true;
				m_bMoving = false;
				// A second finger switches to zoom and cancels any drag in progress.
				m_fZoomStartDis = PointerDistance(event);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (m_bZooming) {
				if (event.getPointerCount() >= 2)
					mousezoomtrackview.AppendMousePoint((int) event.getX(0), (int) event.getY(0), (int) event.getX(1), (int) event.getY(1));
			} else {
				int dx = (int) (event.getX() - m_fDownX);
				int dy = (int) (event.getY() - m_fDownY);
				// The drag starts once either offset exceeds the system touch slop, and it
				// continues after that even if the finger returns inside the slop.
				if (m_bMoving || Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
					m_bMoving = true;
					chartsurface.DrawChartForMouseMove(dx, dy);
				}
			}
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			// The count still includes the lifting finger, so 2 means the zoom ends as the
			// second-to-last finger lifts. Example: start 150 px, end 300 px gives a zoom ratio of
			// 2 about the midpoint of the two fingers.
			if (m_bZooming && event.getPointerCount() == 2) {
				float fDis = PointerDistance(event);
				if (m_fZoomStartDis > 0 && fDis > 0) {
					chartsurface.ZoomChartMap(fDis / m_fZoomStartDis,
							(int) ((event.getX(0) + event.getX(1)) / 2), (int) ((event.getY(0) + event.getY(1)) / 2));
					// 海图自动下载：缩放进入未安装的海区时在后台下载该海区
					int nCenterX = chartsurface.getWidth() / 2, nCenterY = chartsurface.getHeight() / 2;
					// With auto download on, a zoom that enters an uninstalled chart area at the
					// surface centre starts a background download of that area.
					if (mySharedPreferences.getBoolean("bAutoDownLoadChart", false)
							&& chartsurface.IsZoomIntoChartArea(fDis / m_fZoomStartDis, nCenterX, nCenterY))
						workdownloadarea.AutoDownLoadArea(nCenterX, nCenterY);
				}
				mousezoomtrackview.CancelDrawMouseTrack();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// After a zoom the last finger's lift does nothing. After a drag the whole offset is
			// applied. Otherwise the lift counts as a tap at the lift point.
			if (m_bZooming) {
				m_bZooming = false;
			} else if (m_bMoving) {
				chartsurface.MoveChart((int) (event.getX() - m_fDownX), (int) (event.getY() - m_fDownY));
				m_bMoving = false;
			} else
				TouchChart((int) event.getX(), (int) event.getY());
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Straight-line distance between pointers 0 and 1. Example: (0,0) and (30,40) give 50.
	 */
	private float PointerDistance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	// 按当前工作状态分发图上单击
	void TouchChart(int x, int y) {
		// The first active work state on the surface takes the tap. With none active, the tap is
		// tested in turn against AIS, ARPA and alarm ships, net-ship status and tracks, marks, the
		// navigated course, other courses, user and fishing lines, and fish areas, and the first
		// hit returns.
		if (chartsurface.IsInMeasureWork()) {
			// 量算类型 0:点到船位 1:图上两点
			if (chartsurface.GetMeasureType() == 0) {
				chartsurface.SetMeasure(x, y);
				float[] fPos = chartsurface.GetMeasurePosition();
				float[] fDisAng = chartsurface.GetShipToDistance(fPos[0], fPos[1]);
				if (worktoolmenu.p_measureinfoview != null)
					worktoolmenu.p_measureinfoview.SetValue(!(fDisAng[0] < 0F), fDisAng[1], fDisAng[2], fDisAng[3]);
			} else {
				chartsurface.SetMeasureDot(x, y);
				float[] fDot = chartsurface.GetMeasureDotList();
				float[] fDisAng = chartsurface.GetBearDistance(fDot[0], fDot[1], fDot[2], fDot[3]);
				if (worktoolmenu.p_measureinfoview != null)
					worktoolmenu.p_measureinfoview.SetValue(chartsurface.GetCreateMeasureDot(), fDisAng[1], fDisAng[2]);
			}
			chartsurface.DrawChart(false);
		} else if (chartsurface.IsInMeasurePosWork()) {
			chartsurface.SetMeasurePos(x, y);
			float[] fPos = chartsurface.GetMeasurePosPosition();
			if (worktoolmenu.p_measureposview != null)
				worktoolmenu.p_measureposview.SetValue(fPos[0], fPos[1]);
			chartsurface.DrawChart(false);
		} else if (chartsurface.IsCreatingDestination()) {
			// The destination is saved only when SetDestinationXY accepts the point and the
			// destination window is open. Init restores it from these keys.
			if (chartsurface.SetDestinationXY(x, y) && worktoolmenu.p_destinationview != null) {
				float[] fDest = chartsurface.GetDestinationPosition();
				float[] fDisAng = chartsurface.GetShipToDistance(fDest[0], fDest[1]);
				worktoolmenu.p_destinationview.SetDistanceAngle(!(fDisAng[0] < 0F), fDisAng[1], fDisAng[2], fDisAng[3]);
				// 记住目的地，重新启动后恢复（关闭目的地窗口时清除 Destination_Start）
				m_editor.putBoolean("Destination_Start", true);
				m_editor.putFloat("Destination_Latitude", fDest[0]);
				m_editor.putFloat("Destination_Longitude", fDest[1]);
				m_editor.commit();
			}
			chartsurface.DrawChart(false);
		} else if (chartsurface.IsInSimulateFirstShipPos()) {
			float[] fPos = chartsurface.Point2GeoDegree(x, y);
			if (worktoolmenu.p_simulateview != null)
				worktoolmenu.p_simulateview.SetFirstShipPosition(fPos[0], fPos[1]);
		} else if (chartsurface.IsInMarkAddingWork())
			workmarkmenu.TouchMarkAddingWork(x, y);
		else if (chartsurface.IsInMarkEditingWork())
			workmarkmenu.TouchMarkEdittingWork(x, y);
		else if (chartsurface.IsInCheckMarkWork())
			workmarkmenu.TouchMarkCheckingWork(x, y);
		else if (chartsurface.IsInCourseAddingWork())
			workcoursemenu.TouchCourseAddingWork(x, y);
		else if (chartsurface.IsInCourseEdittingWork())
			workcoursemenu.TouchCourseEdittingWork(x, y);
		else if (chartsurface.IsInCheckCourseWork())
			workcoursemenu.TouchCourseCheckkingWork(x, y);
		else if (chartsurface.IsInCheckTrackWork()) {
			int[] nCatch = new int[2];	// 航迹（文件时间）与航迹点序号
			if (chartsurface.CheckInTrackList(x, y, nCatch)) {
				chartsurface.AppendTrackDotInfo(nCatch[0], nCatch[1]);
				if (worktrackmenu.p_tracklistlayout != null)
					worktrackmenu.p_tracklistlayout.SetScrollToTrack(nCatch[0]);
				chartsurface.DrawChart(false);
			}
		} else if (chartsurface.IsInVoyageTrackWork()) {
			int nDot = chartsurface.CheckInVoyageTrackList(x, y);
			if (nDot >= 0) {
				chartsurface.AppendVoyageTrackDotInfo(nDot);
				chartsurface.DrawChart(false);
			}
		} else if (chartsurface.IsInDrawTideIndex()) {
			// A tapped port becomes the selected port in the list and opens its tide values, when
			// the port list is open.
			int nPort = chartsurface.checkInTidePort(x, y);	// 点中的港口同时成为选中港口
			if (nPort >= 0 && worktoolmenu.p_portnamelistlayout != null) {
				worktoolmenu.p_portnamelistlayout.setSelTideNo(nPort);
				worktoolmenu.StartTideValueLayout(nPort);
			}
			chartsurface.DrawChart(false);
		} else if (chartsurface.IsInCheckNetShipWork())
			worknetshipmenu.TouchNetShipCheckingWork(x, y);
		else if (chartsurface.IsDrawChartAreaIndex())
			workdownloadarea.TouchChartAreaIndex(x, y);
		else {
			int nShip = chartsurface.CheckInAisShipList(x, y);
			if (nShip >= 0) {
				chartsurface.AppendAisShipInfo(nShip);
				return;
			}
			nShip = chartsurface.CheckInArpaShipList(x, y);
			if (nShip >= 0) {
				chartsurface.AppendArpaShipInfo(nShip);
				return;
			}
			String sAlarmShip = chartsurface.CheckInAlarmShipList(x, y);
			if (sAlarmShip != null && !sAlarmShip.isEmpty()) {
				chartsurface.AppendAlarmShipInfo(sAlarmShip);
				return;
			}
			nShip = chartsurface.CheckInNetShipStatusList(x, y);
			if (nShip >= 0) {
				chartsurface.AppendNetShipStatusInfo(nShip);
				return;
			}
			int[] nNetDot = new int[2];
			if (chartsurface.CheckInNetShipTrackList(x, y, nNetDot)) {
				chartsurface.AppendNetShipTrackDotInfo(nNetDot[0], nNetDot[1]);
				return;
			}
			int nMark = chartsurface.CheckInMarkList(x, y);
			if (nMark >= 0) {
				chartsurface.AppendMarkInfo(nMark);
				return;
			}
			int[] nLine = new int[4];	// 航线（数据线）号、点序号、屏幕坐标
			if (chartsurface.CheckInNavCourseLine(x, y, nLine)) {	// 导航中的航线先于其他航线
				chartsurface.AppendNavCourseLineInfo(nLine[2], nLine[3], nLine[0], nLine[1]);
				return;
			}
			if (chartsurface.CheckInCourseLine(x, y, nLine)) {
				chartsurface.AppendCourseLineInfo(nLine[2], nLine[3], nLine[0], nLine[1]);
				return;
			}
			if (chartsurface.CheckInUserDataLine(x, y, nLine)) {
				chartsurface.AppendUserDataLineInfo(nLine[0], nLine[2], nLine[3]);
				return;
			}
			if (chartsurface.CheckInFishLine(x, y, nLine)) {
				chartsurface.AppendFishLineInfo(nLine[0], nLine[2], nLine[3]);
				return;
			}
			String sFishArea = chartsurface.CheckInFishArea(x, y);
			if (!sFishArea.isEmpty())
				chartsurface.AppendFishAreaInfo(sFishArea, x, y);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Walks the children from the top, skipping the chart, overlays, start button, cover and
		// float windows. The first visible one gets the key. With none left, the exit prompt
		// opens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 没有取得焦点的窗口由这里转交返回键，没有打开的窗口时退出
			for (int i = myGroup.getChildCount() - 1; i >= 0; i--) {
				View v = myGroup.getChildAt(i);
				if (v == chartsurface || v == mousezoomtrackview || v == startbuttonview || v == coverview
						|| v == p_compassview || v == p_gpsstatusview || v == p_charttitleview)
					continue;
				if (v.getVisibility() == View.VISIBLE)
					return v.onKeyUp(keyCode, event);
			}
			ExitAppWnd(true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back press is consumed on key down so the default handling does not close the
		// activity. The real handling happens on key up.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	// 退出程序，先显示退出画面
	public void ExitAppWnd(boolean bAsk) {
		// Returns while an exit screen is already up, so it never opens twice. With bAsk, the user
		// confirms before the exit screen starts.
		if (exitimagelayout != null)
			return;
		if (bAsk) {
			coverview.setVisibility(View.VISIBLE);
			myGroup.bringChildToFront(coverview);
			DlgMessageBox1 pdlg = new DlgMessageBox1(this, "退出", "确定要退出航海图吗？");
			myGroup.addView(pdlg);
			int nRet = pdlg.DoModal();
			myGroup.removeView(pdlg);
			coverview.setVisibility(View.INVISIBLE);
			if (nRet != 1)
				return;
		}
		startbuttonview.setVisibility(View.INVISIBLE);
		exitimagelayout = new ExitImageLayout(this, m_bScreenPortrait, phonebasicvalue.CheckIsPad());
		exitimagelayout.setOnCommandListener(new ExitImageLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View v) {
				// The exit screen reports -1 when it ends. Its bitmap is released, then the
				// activity finishes.
				if (nCommand == -1) {
					exitimagelayout.deleteBmp();
					finish();
				}
			}
		});
		myGroup.addView(exitimagelayout);
		exitimagelayout.AnimationShow(0, 0, exitimagelayout);
		exitimagelayout.setEnableFinish(true);
	}

	// 允许安装未知应用的设置返回以后，继续安装已下载的升级包
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On return from the install permission screen, with request code 10086, the downloaded
		// apk is installed only if installs are now allowed.
		if (requestCode == 10086 && getPackageManager().canRequestPackageInstalls())
			workupdateapp.installApk(m_strWorkDirectory + "/ChartGIS/NavigationChart.apk");
	}

	@Override
	protected void onPause() {
		// Set before super.onPause and cleared after super.onResume, so it is true only while
		// paused.
		m_bPauseBlinkWarnShip = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_bPauseBlinkWarnShip = false;
	}

	@Override
	protected void onDestroy() {
		// The one-second location task is stopped first so it cannot run against objects released
		// below. The surface exit runs only if Init completed.
		handler.removeCallbacksAndMessages(null);
		if (locationclass != null)
			locationclass.closeLocation();
		if (workbluetooth != null)
			workbluetooth.CloseBlueToothAllThread();
		worktoolmenu.CancelBlinkWarnShipTimer();
		unregisterReceiver(m_ActivityReceiver);
		if (weixinresult_receiver != null) {
			unregisterReceiver(weixinresult_receiver);
			weixinresult_receiver = null;
		}
		workdownloadarea.UnregisterDownLoadReceiver();
		if (m_bInitOK)
			chartsurface.exitApp();
		super.onDestroy();
	}
}
