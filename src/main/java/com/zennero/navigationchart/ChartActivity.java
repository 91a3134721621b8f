package com.zennero.navigationchart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.GpsSatellite;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.File;
import java.util.ArrayList;

//主窗口：启动流程、视图树、菜单、手势和船位
public class ChartActivity extends Activity {

	// 服务器地址的设置项；缺省指向本机的替身服务器
	static final String SERVER_URL_KEY = "Server_Url";
	static final String DEFAULT_SERVER_URL = "http://localhost:8765/";

	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor m_editor;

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

	WorkChartBasic workchartbasic;
	WorkToolMenu worktoolmenu;
	WorkTrackMenu worktrackmenu;
	WorkCourseMenu workcoursemenu;
	WorkMarkMenu workmarkmenu;
	WorkNetShipMenu worknetshipmenu;
	BlueToothWork workbluetooth;
	WorkRegisterCode workregistercode;
	WorkPaymentWeixin workpaymentweixin;
	WorkUpdateApp workupdateapp;
	WorkUploadVersionInfo workuploadversioninfo;
	WeixinResultReceiver weixinresult_receiver = null;

	RegisterCodeLayout p_registercodelayout = null;
	RegisterPNumberLayout p_registerpnumberlayout = null;
	SetupMenuLayout p_setupmenulayout = null;
	CompassView p_compassview = null;
	ChartTitleView p_charttitleview = null;
	GpsStatusView p_gpsstatusview = null;
	View p_functionlayout = null;
	HelpLayout p_helplayout = null;

	boolean m_bPauseBlinkWarnShip = false;
	boolean m_bRegisterOK = false;
	boolean m_bScreenPortrait = true;
	boolean m_bInitOK = false;

	String m_strWorkDirectory;
	String m_strWebUrl_DataDir;
	String m_strWebUrl_WorkDir;
	String m_strWebUrl_InterChange;
	String m_strWebUrl_PayWeixin;

	private Handler handler = new Handler();
	private Runnable locationtask;
	private ArrayList<GpsStatusClass> m_GpsStatusList = new ArrayList<GpsStatusClass>();
	private int m_nGpsStatusCount = 0;

	// 图上手势
	private int mTouchSlop;
	private float m_fDownX, m_fDownY;
	private boolean m_bMoving = false;
	private boolean m_bZooming = false;
	private float m_fZoomStartDis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mySharedPreferences = getSharedPreferences("ChartGIS_KEY", MODE_PRIVATE);
		m_editor = mySharedPreferences.edit();
		m_bScreenPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

		myGroup = new MyViewGroup(this);
		chartsurface = new ChartSurfaceView(this);
		chartsurface.setOnCommandListener(new ChartSurfaceView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommandId) {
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
		startbuttonview.setVisibility(View.INVISIBLE);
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

		if (!PhoneBasicValue.verifyAllPermissions(this))
			PhoneBasicValue.requestPermissions(this);

		m_strWorkDirectory = phonebasicvalue.GetDefaultWorkDirectory();
		m_editor.putString("WorkDirectory_Data", m_strWorkDirectory);
		m_editor.commit();
		((ChartApplication) getApplication()).SetWorkDir(m_strWorkDirectory);
		chartdatafile.mkChartGISdir(m_strWorkDirectory);

		String sServerUrl = mySharedPreferences.getString(SERVER_URL_KEY, DEFAULT_SERVER_URL);
		m_strWebUrl_DataDir = sServerUrl + "data";
		m_strWebUrl_WorkDir = sServerUrl + "update";
		m_strWebUrl_InterChange = sServerUrl + "interchange.php";
		m_strWebUrl_PayWeixin = sServerUrl + "weixinpay.php";

		boolean bTestFlag = mySharedPreferences.getBoolean("AdvanceSet_bTestFlag", false);
		m_CurrentVersion = new VersionClass(this);
		m_CurrentVersion.SetCurrentVersion(m_strWorkDirectory + "/ChartGIS/AndroidManifest.xml", bTestFlag);

		workchartbasic = new WorkChartBasic(this, myGroup, coverview, chartsurface, phonebasicvalue, chartdatafile, m_strWebUrl_DataDir);
		worknetshipmenu = new WorkNetShipMenu(this, myGroup, coverview, startbuttonview, chartsurface, m_bScreenPortrait);
		worktoolmenu = new WorkToolMenu(this, myGroup, coverview, chartsurface, startbuttonview,
				mySharedPreferences, m_editor, worknetshipmenu, phonebasicvalue, m_bScreenPortrait);
		worktrackmenu = new WorkTrackMenu(this, mySharedPreferences, m_editor, myGroup, coverview, startbuttonview, chartsurface, m_bScreenPortrait);
		workcoursemenu = new WorkCourseMenu(this, mySharedPreferences, m_editor, myGroup, coverview, startbuttonview, chartsurface, worktrackmenu, m_bScreenPortrait);
		worktrackmenu.SetIntoCourseMenuWork(workcoursemenu);
		workmarkmenu = new WorkMarkMenu(this, mySharedPreferences, m_editor, myGroup, coverview, startbuttonview, chartsurface, m_bScreenPortrait);
		workregistercode = new WorkRegisterCode(this, mySharedPreferences, m_editor, myGroup, coverview, startbuttonview, chartsurface, m_strWebUrl_InterChange);
		workpaymentweixin = new WorkPaymentWeixin(this, myGroup, coverview, startbuttonview, chartsurface, m_strWebUrl_PayWeixin);
		workupdateapp = new WorkUpdateApp(this, mySharedPreferences, m_editor, myGroup, coverview, chartsurface, startbuttonview,
				m_CurrentVersion, m_strWebUrl_WorkDir, m_strWorkDirectory, bTestFlag);
		workuploadversioninfo = new WorkUploadVersionInfo(this, mySharedPreferences, m_editor, myGroup, coverview, startbuttonview, chartsurface, m_strWebUrl_InterChange);

		welcomelayout.AnimationShow(welcomelayout);

		// 对话框要等窗口布局完成以后才能弹出
		myGroup.post(new Runnable() {
			@Override
			public void run() {
				StartWork();
			}
		});
	}

	void StartWork() {
		if (!workchartbasic.CheckAndroidVersion()) {
			finish();
			return;
		}
		workchartbasic.CheckDirAndFile(m_strWorkDirectory);
	}

	// 基础数据已经就绪
	public void Init() {
		String W = m_strWorkDirectory;
		chartsurface.Init(myGroup.getWidth(), myGroup.getHeight(), W, getResources().getDisplayMetrics().density);
		chartsurface.SetHardValueString(phonebasicvalue.GetHardValueString());
		chartsurface.SetPNumberString(mySharedPreferences.getString("myRegisterNumber", ""));
		m_bInitOK = true;

		// 恢复显示设置
		chartsurface.SetShowTrack(mySharedPreferences.getBoolean("bShowCurTrack", true));
		if (mySharedPreferences.getBoolean("Route_Open", false))
			workcoursemenu.StartCourseRouteView(mySharedPreferences.getInt("NavCourseLineID", -1));

		workchartbasic.CheckAndUnZipChartAreaZipFile();
	}

	// 海图区文件解压完成
	public void Init2() {
		if (workregistercode.CheckPNumberRegisterCode())
			Init4();
		else
			workregistercode.StartInputPNumber();
	}

	// 手机号码注册通过以后
	public void Init4() {
		m_bRegisterOK = true;
		workregistercode.StartUpLoadPNumberListCheck(mySharedPreferences.getString("myRegisterNumber", ""));
		workpaymentweixin.StartCheckValidDays();
		workuploadversioninfo.CheckUpLoadVersionInfo();
		workupdateapp.UpdateAPP();
		workupdateapp.UpdateChartData();
		if (mySharedPreferences.getBoolean("bCheckRemovedFiles", false))
			workupdateapp.RemoveOldChartData();

		locationclass = new LocationClass(this, LocationManager.GPS_PROVIDER);
		locationclass.setOnCommandListener(new LocationClass.OnCommandListener() {
			@Override
			public void OnCommand(int CommandType, int CommandValue) {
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
		locationtask = new Runnable() {
			@Override
			public void run() {
				Location location = locationclass.getLocation();
				if (location != null)
					AddShipPosition(1, (float) location.getLatitude(), (float) location.getLongitude(),
							location.getSpeed() * 3600f / 1852f, location.getBearing(), 511, (int) (location.getTime() / 1000));
				chartsurface.CheckInfomationTimeOut();
				chartsurface.CheckAlarmShipTimeOut();
				handler.postDelayed(this, 1000);
			}
		};
		handler.postDelayed(locationtask, 1000);

		workbluetooth = new BlueToothWork(this, mySharedPreferences, m_editor, myGroup, coverview, startbuttonview, chartsurface,
				m_bScreenPortrait, true, true, true, m_strWorkDirectory);
		if (workbluetooth.InitBlueTooth()) {
			workbluetooth.GetBondedBtDeviceList();
			workbluetooth.OpenBlueToothAllThread();
			workbluetooth.StartCheckAisArpaTimeOut();
		}

		if (welcomelayout != null)
			welcomelayout.setEnableFinish(true);
	}

	public void SetRegisterPNumber(String sPNumber) {
		chartsurface.SetPNumberString(sPNumber);
		m_editor.putString("PNumberSerialID", chartsurface.GetPNumberSerialID());
		m_editor.putString("myRegisterNumber", sPNumber);
		m_editor.commit();
	}

	public void StartDownloadAreaModeDlg() {
	}

	// 船位来源：0模拟 1手机GPS 2外接GPS 3AIS本船
	public void AddShipPosition(int nSource, float fLat, float fLon, float fSpeed, float fCourse, int nHeading, int nUtcSec) {
		if (!m_bInitOK)
			return;
		chartsurface.AddShipPosition(fLat, fLon, fCourse, nUtcSec, nSource);
		if (p_compassview != null)
			p_compassview.AddShipPosition(fLat, fLon, fSpeed, nHeading * 360 + ((int) fCourse % 360), nUtcSec);
		startbuttonview.SetShipDegree((int) fCourse);
		if (worktoolmenu.p_destinationview != null && chartsurface.IsCreatedDestination()) {
			float[] fDest = chartsurface.GetDestinationPosition();
			float[] fDisAng = chartsurface.GetShipToDistance(fDest[0], fDest[1]);
			worktoolmenu.p_destinationview.SetDistanceAngle(!(fDisAng[0] < 0F), fDisAng[1], fDisAng[2], fDisAng[3]);
		}
		if (workcoursemenu.p_courserouteview != null)
			workcoursemenu.p_courserouteview.SetData(chartsurface.GetNavRouteData(fLat, fLon, fSpeed, fCourse, nUtcSec));
	}

	public void AppendGpsStatus(boolean bStart, int nCount, int nIndex, int nPrn, float fSignal, boolean bUsedInFix) {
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

	void UpdateChartTitle() {
	}

	void DoStartButtonCommand(int nCommand) {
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
		SetupMenuLayout setupmenu = new SetupMenuLayout(this, m_bScreenPortrait);
		p_setupmenulayout = setupmenu;
		setupmenu.SetShowTrackSwitch(chartsurface.GetShowTrack());
		setupmenu.SetShowAISSwitch(chartsurface.GetShowAisShip());
		setupmenu.SetCompassSwitch(p_compassview != null);
		setupmenu.SetGpsStatusSwitch(p_gpsstatusview != null);
		setupmenu.SetChartTitleSwitch(p_charttitleview != null);
		setupmenu.SetChartIndexSwitch(chartsurface.GetDrawChartIndex());
		setupmenu.SetLocalShipSwitch(chartsurface.GetShowLocalShip());
		setupmenu.SetHelpSwitch(startbuttonview.CheckHelpButton());
		setupmenu.SetPortraitSwitch(startbuttonview.CheckShowPortraitButton());
		setupmenu.SetSystemUpdateSwitch(mySharedPreferences.getBoolean("bAutoUpdate", true));
		setupmenu.SetVersionInfo(m_CurrentVersion.vername);
		setupmenu.setOnCommandListener(new SetupMenuLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCmd, View currentView, int value, int windtype) {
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
		if (nCmd == R.id.TextItem18 || nCmd == R.id.TextItem42 || nCmd == R.id.TextItem43
				|| nCmd == R.id.TextItem63 || nCmd == R.id.TextItem67 || nCmd == R.id.TextItem69) {
			myGroup.removeView(view);
			p_setupmenulayout = null;
		}
	}

	void StartHelpLayout() {
		startbuttonview.setVisibility(View.INVISIBLE);
		HelpLayout helplayout = new HelpLayout(this, 1.0f, phonebasicvalue.CheckIsPad());
		p_helplayout = helplayout;
		helplayout.init(helplayout);
		helplayout.setOnCommandListener(new HelpLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int nValue) {
				if (nCommand == -1) {
					myGroup.removeView(view);
					p_helplayout = null;
					startbuttonview.setVisibility(View.VISIBLE);
				}
			}
		});
		myGroup.addView(helplayout);
		helplayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight());
	}

	// 图上手势：拖动、两指缩放、单击
	@Override
	public boolean onTouchEvent(MotionEvent event) {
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
				if (m_bMoving || Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
					m_bMoving = true;
					chartsurface.DrawChartForMouseMove(dx, dy);
				}
			}
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			if (m_bZooming && event.getPointerCount() == 2) {
				float fDis = PointerDistance(event);
				if (m_fZoomStartDis > 0 && fDis > 0)
					chartsurface.ZoomChartMap(fDis / m_fZoomStartDis,
							(int) ((event.getX(0) + event.getX(1)) / 2), (int) ((event.getY(0) + event.getY(1)) / 2));
				mousezoomtrackview.CancelDrawMouseTrack();
			}
			return true;
		case MotionEvent.ACTION_UP:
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

	private float PointerDistance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	// 按当前工作状态分发图上单击
	void TouchChart(int x, int y) {
		if (chartsurface.IsInMeasureWork()) {
			chartsurface.SetMeasure(x, y);
		} else if (chartsurface.IsInMeasurePosWork()) {
			chartsurface.SetMeasurePos(x, y);
			float[] fPos = chartsurface.GetMeasurePosPosition();
			if (worktoolmenu.p_measureposview != null)
				worktoolmenu.p_measureposview.SetValue(fPos[0], fPos[1]);
		} else if (chartsurface.IsCreatingDestination()) {
			if (chartsurface.SetDestinationXY(x, y) && worktoolmenu.p_destinationview != null) {
				float[] fDest = chartsurface.GetDestinationPosition();
				float[] fDisAng = chartsurface.GetShipToDistance(fDest[0], fDest[1]);
				worktoolmenu.p_destinationview.SetDistanceAngle(!(fDisAng[0] < 0F), fDisAng[1], fDisAng[2], fDisAng[3]);
			}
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
			int nMark = chartsurface.CheckInMarkList(x, y);
			if (nMark >= 0)
				chartsurface.AppendMarkInfo(nMark);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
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
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	// 退出程序，先显示退出画面
	public void ExitAppWnd(boolean bAsk) {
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

	@Override
	protected void onPause() {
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
		handler.removeCallbacksAndMessages(null);
		if (locationclass != null)
			locationclass.closeLocation();
		if (workbluetooth != null)
			workbluetooth.CloseBlueToothAllThread();
		worktoolmenu.CancelBlinkWarnShipTimer();
		if (weixinresult_receiver != null) {
			unregisterReceiver(weixinresult_receiver);
			weixinresult_receiver = null;
		}
		if (m_bInitOK)
			chartsurface.exitApp();
		super.onDestroy();
	}
}
