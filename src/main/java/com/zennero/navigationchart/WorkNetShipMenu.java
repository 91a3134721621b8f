/*
 * Runs the fleet position monitoring menus on the chart screen: the menu, the ship count window,
 * the position download panel, the color band editor and the track list. Each window is added as a
 * child of myGroup, and its p_ field is set while it is open and cleared on close. Other callbacks
 * test those fields before pushing updates into a window. Fleet positions and tracks come back as
 * XML, are checked by procPHPresult and are handed to chartsurface. Own-ship fixes from
 * AddShipPosition queue in m_ShipPosList and upload through the shared m_UpLoadShipPos. Window
 * types, color bands and download ranges persist in the ChartGIS_KEY preferences.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

//船队船位监控菜单工作：船位下载、船位数量窗口、船位颜色、航迹下载；本船船位上传、遇险报警上传
//与服务器的交换都经 UpLoad2WebClass（interchange.php）：
//  WorkType 110 上传本船船位  111 下载时段内的船队船位（并带回报警船）  112 下载一条船的航迹  113 遇险报警(9)/解除(91)
public class WorkNetShipMenu
{
	private Context nowcontext;
	private MyViewGroup myGroup;
	private CoverView coverview;
	private StartButtonView startbuttonview;
	private ChartSurfaceView chartsurface;
	private PhoneBasicValue phonebasicvalue;
	private SharedPreferences mySharedPreferences;
	/**
	 * One editor is shared by every callback, and each group of writes ends with commit so the
	 * setting is stored at once.
	 */
	private SharedPreferences.Editor m_editor;
	private boolean m_bScreen_portrait;
	/**
	 * Server script path, passed both to every UpLoad2WebClass constructor and to each
	 * StartUpLoadShipPosList2Web call.
	 */
	private String m_sInterChangeFilePath;

	/**
	 * Each field is set when its window is opened and set back to null in that window's close
	 * path; code elsewhere checks for null before touching a window that may already be gone.
	 */
	NetShipMenuLayout p_netshipmenulayout = null;
	NetShipCountView p_netshipcountview = null;
	NetShipDownloadLayout p_netshipdownloadlayout = null;
	NetShipColorLayout p_netshipcolorlayout = null;
	NetTrackListLayout p_nettracklistlayout = null;

	//船位颜色分 12 档：前 5 档以小时计，其后以天计，最后一档为更早的船位
	private static final int[] DEFAULT_BEFOREHOURS = {1, 2, 4, 8, 12, 24, 48, 72, 168, 360, 720, 720};
	/**
	 * Full-alpha ARGB defaults, indexed in step with DEFAULT_BEFOREHOURS; both arrays need 12
	 * entries because CheckNetShipColorSet reads indices 0 to 11.
	 */
	private static final int[] DEFAULT_COLORS = {0xffff0000, 0xffff6000, 0xffffa000, 0xffc0c000, 0xff80c000, 0xff00c000,
			0xff00c0a0, 0xff00a0ff, 0xff0060ff, 0xff8040ff, 0xffc040c0, 0xff808080};
	//航迹下载时段：0-3 为最近若干小时，4 为指定时段
	private static final int[] TRACK_HOURS = {3, 12, 24, 72};

	/**
	 * One instance is reused for every own-ship upload, so its IsBusy state and lastPositionTime
	 * carry over from call to call.
	 */
	private UpLoad2WebClass m_UpLoadShipPos;	//本船船位上传（lastPositionTime 为最后取用的船位时间）
	/**
	 * Entries leave the queue only from the head: on a successful upload, or when the 60-entry cap
	 * is passed.
	 */
	private ArrayList<ShipStatus> m_ShipPosList = new ArrayList<ShipStatus>();	//待上传的本船船位
	private boolean m_bSimulate = false;	//模拟航行中不上传船位
	private ShipStatus m_LastShipPos = null;	//本船最后船位（报警用）
	/**
	 * Seconds since the epoch; stays 0 until a download reply parses, and is shown by the download
	 * panel.
	 */
	private int m_nLastUpdateTime = 0;	//最后一次下载船位的时间

	private Handler handler = new Handler();
	/**
	 * Holds the self-reposting count poll so the count window's close path can cancel it with
	 * removeCallbacks.
	 */
	private Runnable counttask = null;

	public WorkNetShipMenu(Context context, MyViewGroup group, CoverView cover, StartButtonView startbutton,
			ChartSurfaceView view, boolean bScreen_portrait)
	{
		nowcontext = context;
		myGroup = group;
		coverview = cover;
		startbuttonview = startbutton;
		chartsurface = view;
		m_bScreen_portrait = bScreen_portrait;

		// The context must be a ChartActivity, or this cast throws ClassCastException; the
		// activity supplies the phone identity and the server path.
		ChartActivity activity = (ChartActivity) context;
		phonebasicvalue = activity.phonebasicvalue;
		m_sInterChangeFilePath = activity.m_strWebUrl_InterChange;
		mySharedPreferences = context.getSharedPreferences("ChartGIS_KEY", 0);
		m_editor = mySharedPreferences.edit();

		// Created once here, unlike the download and alarm requests, which each build a fresh
		// uploader.
		m_UpLoadShipPos = new UpLoad2WebClass(m_sInterChangeFilePath);
	}

	//*************************************************************
	//************** 船位监控菜单 *********************************
	void StartNetShipMenuWork()
	{
		// Loads the color bands into the chart, if not already there, before the menu shows counts
		// or colors.
		CheckNetShipColorSet();

		NetShipMenuLayout netshipmenu = new NetShipMenuLayout(nowcontext, m_bScreen_portrait);
		p_netshipmenulayout = netshipmenu;
		myGroup.addView(netshipmenu);
		netshipmenu.setVisibility(View.INVISIBLE);

		// Switches and labels mirror the chart's current state; the count switch is on only if the
		// count window is already open.
		netshipmenu.SetNetShipShowSwitch(chartsurface.GetShowNetShip());
		netshipmenu.SetNetShipWndSwitch(p_netshipcountview != null);
		netshipmenu.SetNetShipZoom(chartsurface.GetNetShipZoom());
		netshipmenu.SetNetShipNumbersInfo(String.format("%d艘", chartsurface.GetNetShipStatusListSize()));

		netshipmenu.setOnCommandListener(new NetShipMenuLayout.OnCommandListener() {
			@Override
			public void OnCommand(int command, View view, int value, int showID)
			{
				// Every command, close included, saves showID so the menu reopens with the same
				// window type.
				m_editor.putInt("NetShipMenu_WndType", showID);
				m_editor.commit();

				if (command == -1)  //关闭窗口
				{
					CloseNetShipMenu(view);
					startbuttonview.setVisibility(View.VISIBLE);
				}
				else if (command == R.id.TextItem11)  //船位下载
				{
					CloseNetShipMenu(view);
					StartNetShipDownloadLayout();
				}
				else if (command == R.id.TextItem12)  //船位数量窗口
				{
					if (value == 1) {
						if (p_netshipcountview == null)
							StartNetShipCountView();
					}
					else if (p_netshipcountview != null)
						p_netshipcountview.CloseView();
				}
				else if (command == R.id.TextItem13)  //航迹下载
				{
					CloseNetShipMenu(view);
					StartNetTrackListLayout();
				}
				else if (command == R.id.TextItem21)  //显示船位
				{
					chartsurface.SetShowNetShip(value == 1);
					if (p_netshipcountview != null)
						p_netshipcountview.SetShowNetShip(value == 1);
				}
				else if (command == R.id.TextItem22)  //船位图标大小
				{
					chartsurface.SetNetShipZoom(((NetShipMenuLayout) view).GetNetShipZoom());
				}
				else if (command == R.id.TextItem23)  //船位颜色设置
				{
					CloseNetShipMenu(view);
					StartNetShipColorLayout();
				}
				else if (command == R.id.TextItem24)  //刷新船位：以上次下载的时段长度，下载到当前
				{
					// The 60 s margin puts the end just past now. With a saved length of 86400 and
					// now = 1000000, the request is 913660 to 1000060.
					int nEndTime = GetNowTime() + 60;
					StartDownLoadNetShip(nEndTime - mySharedPreferences.getInt("NetShipDown_Length", 24 * 3600), nEndTime);
				}
			}
		});

		netshipmenu.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), netshipmenu,
				mySharedPreferences.getInt("NetShipMenu_WndType", 1));
	}

	private void CloseNetShipMenu(View view)
	{
		// Removing the view without clearing p_netshipmenulayout would leave download replies
		// updating a detached menu.
		myGroup.removeView(view);
		p_netshipmenulayout = null;
	}

	private int GetNowTime()
	{
		// Unix seconds as int, the unit used by every StartTime, EndTime and PosTime in this
		// class.
		return (int) (System.currentTimeMillis() / 1000);
	}

	//联网船颜色设置尚未交给海图时，从设置中读出 12 档
	void CheckNetShipColorSet()
	{
		// The chart fills the list it is given; a size of exactly 12 means the bands are already
		// loaded, and any other size causes a rebuild from preferences, with the defaults for keys
		// never saved.
		ArrayList<NetShipColorSet> colorlist = new ArrayList<NetShipColorSet>();
		chartsurface.GetNetShipColorSetList(colorlist);
		if (colorlist.size() == 12)
			return;

		colorlist.clear();
		for (int i = 0; i < 12; i++)
		{
			colorlist.add(new NetShipColorSet(i, mySharedPreferences.getBoolean("NetShipColor_Show" + i, true),
					mySharedPreferences.getInt("NetShipColor_Hours" + i, DEFAULT_BEFOREHOURS[i]),
					mySharedPreferences.getInt("NetShipColor_Color" + i, DEFAULT_COLORS[i])));
		}
		chartsurface.SetNetShipColorSetList(colorlist);
	}

	//*************************************************************
	//************** 船位数量窗口 *********************************
	void StartNetShipCountView()
	{
		NetShipCountView countview = new NetShipCountView(nowcontext);
		// The view is handed itself, apparently as the target for its own move and scale handling.
		countview.setView(countview);
		countview.SetScaleAndXY(mySharedPreferences.getFloat("NetShipCount_Scale", 1.0F),
				mySharedPreferences.getInt("NetShipCount_StartX", 0), mySharedPreferences.getInt("NetShipCount_StartY", 0));
		countview.SetShowNetShip(chartsurface.GetShowNetShip());
		// The count type is applied to both the view and the chart so that they count the same
		// set: 0 for ships on the current screen, 1 for all ships.
		int nCountType = mySharedPreferences.getInt("NetShipCount_Type", 0);
		countview.SetNetShipCountType(nCountType);
		chartsurface.SetNetShipCountType(nCountType);
		ArrayList<NetShipColorSet> colorlist = new ArrayList<NetShipColorSet>();
		chartsurface.GetNetShipColorSetList(colorlist);
		countview.SetNetShipColorSetList(colorlist);

		countview.setOnCommandListener(new NetShipCountView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View wndView, float fScale, float fStartX, float fStartY)
			{
				if (nCommand == -1)  //关闭窗口
				{
					// Position and scale are saved on close as well as on each move (command 3),
					// so the window reopens where it was left.
					m_editor.putFloat("NetShipCount_Scale", fScale);
					m_editor.putInt("NetShipCount_StartX", (int) fStartX);
					m_editor.putInt("NetShipCount_StartY", (int) fStartY);
					m_editor.commit();

					myGroup.removeView(wndView);
					p_netshipcountview = null;
					// Cancels the pending poll; the p_netshipcountview null check inside run also
					// stops any run that is already queued.
					handler.removeCallbacks(counttask);
					if (p_netshipmenulayout != null)
						p_netshipmenulayout.SetNetShipWndSwitch(false);
				}
				else if (nCommand == 0 || nCommand == 1)  //0:当前屏幕内 1:全部
				{
					// The chart recounts by the new type, and the next one-second poll shows the
					// result.
					chartsurface.SetNetShipCountType(nCommand);
					m_editor.putInt("NetShipCount_Type", nCommand);
					m_editor.commit();
				}
				else if (nCommand == 3)  //移动或缩放
				{
					m_editor.putFloat("NetShipCount_Scale", fScale);
					m_editor.putInt("NetShipCount_StartX", (int) fStartX);
					m_editor.putInt("NetShipCount_StartY", (int) fStartY);
					m_editor.commit();
				}
				else if (nCommand == 4)  //首次显示
				{
					// Command 4 fills the counts at once, instead of waiting a second for the
					// first poll.
					UpdateNetShipCount();
				}
			}
		});

		myGroup.addView(countview);
		p_netshipcountview = countview;

		//海图每次绘制后重新计数，窗口打开时每秒取一次
		counttask = new Runnable() {
			@Override
			public void run()
			{
				if (p_netshipcountview == null)
					return;
				UpdateNetShipCount();
				handler.postDelayed(this, 1000);
			}
		};
		handler.postDelayed(counttask, 1000);
	}

	void UpdateNetShipCount()
	{
		if (p_netshipcountview == null)
			return;
		// GetcountValue fills both 13-slot arrays; the view is updated only when it returns
		// exactly 13, and any other return leaves the shown counts unchanged.
		int[] nCountValue1 = new int[13];
		int[] nCountValue2 = new int[13];
		if (chartsurface.GetcountValue(nCountValue1, nCountValue2) == 13)
			p_netshipcountview.SetcountValue(nCountValue1, nCountValue2);
	}

	//*************************************************************
	//************** 船位下载 *********************************
	void StartNetShipDownloadLayout()
	{
		NetShipDownloadLayout downloadlayout = new NetShipDownloadLayout(nowcontext, m_bScreen_portrait);
		p_netshipdownloadlayout = downloadlayout;
		myGroup.addView(downloadlayout);
		downloadlayout.setVisibility(View.INVISIBLE);

		//缺省时段：以上次下载的时段长度（初始 24 小时）到当前
		int nEndTime = GetNowTime() + 60;
		// The default range uses the last requested length, 24 hours at first, ending 60 s past
		// now, the same as the menu's refresh command.
		downloadlayout.SetDateTime(nEndTime - mySharedPreferences.getInt("NetShipDown_Length", 24 * 3600), nEndTime);
		downloadlayout.SetShipCount(chartsurface.GetNetShipStatusListSize(), m_nLastUpdateTime);

		downloadlayout.setOnCommandListener(new NetShipDownloadLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCmdType, View view, int nStartTime, int nEndTime)
			{
				// A null view cannot be removed from myGroup, so the command is dropped with a
				// warning.
				if (view == null) {
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}

				if (nCmdType == -1)  //关闭窗口
				{
					myGroup.removeView(view);
					p_netshipdownloadlayout = null;
					startbuttonview.setVisibility(View.VISIBLE);
				}
				else if (nCmdType == 1)  //下载更新
				{
					// The length, not the endpoints, is saved, so later defaults and refreshes
					// slide the same window up to the current time.
					m_editor.putInt("NetShipDown_Length", nEndTime - nStartTime);
					m_editor.commit();

					StartDownLoadNetShip(nStartTime, nEndTime);
				}
				else if (nCmdType == 3)  //日期输入
				{
					// A null trackdlg routes the entered dates back to this download panel.
					StartNetShipDateInDlg(nStartTime, nEndTime, null);
				}
			}
		});

		downloadlayout.AnimationShow(0, myGroup.getHeight(), downloadlayout);
	}

	//开始、结束日期输入：交给船位下载窗口，或航迹下载对话框（trackdlg 不为空时）
	void StartNetShipDateInDlg(int nStartTime, int nEndTime, final NetTrackDownloadLayout trackdlg)
	{
		// The cover is brought to front before the dialog is added, so the dialog sits above it
		// and the windows below are blocked.
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);

		Calendar clendar = Calendar.getInstance();
		// The long cast comes before multiplying by 1000; in int arithmetic, 1,700,000,000 × 1000
		// would overflow past 2,147,483,647.
		clendar.setTimeInMillis((long) nStartTime * 1000);
		Calendar clendar1 = Calendar.getInstance();
		clendar1.setTimeInMillis((long) nEndTime * 1000);

		// The portrait layout is the default; landscape swaps in a separate layout.
		int rid = R.layout.startenddatein_dlg;
		if (!m_bScreen_portrait)  //水平
			rid = R.layout.startenddatein_land_dlg;
		DlgStartEndDateIn dlgstartenddatein = new DlgStartEndDateIn(nowcontext, "时段日期输入", rid);
		dlgstartenddatein.SetImageID(R.drawable.ic_calendars);
		dlgstartenddatein.SetTitleInfo("开始日期", "结束日期");
		dlgstartenddatein.SetDateTime(clendar, clendar1);

		myGroup.addView(dlgstartenddatein);
		dlgstartenddatein.setVisibility(View.INVISIBLE);
		dlgstartenddatein.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), dlgstartenddatein);

		dlgstartenddatein.setOnCommandListener(new DlgNoModalView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int nValueSec)
			{
				if (view == null) {
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}

				DlgStartEndDateIn dlgin = (DlgStartEndDateIn) view;
				// -2 reports a bad range; the dialog stays open for another try.
				if (nCommand == -2)
				{
					Toast.makeText(nowcontext, "开始日期晚于结束日期，或开始日期晚于当前时间，请重新输入！", Toast.LENGTH_LONG).show();
				}
				else if (nCommand == -1 || nCommand == 1)
				{
					if (nCommand == 1)  //确定
					{
						// Converts the dialog's calendars back to Unix seconds for whichever
						// window asked.
						int nStart = (int) (dlgin.GetStartDateTime().getTimeInMillis() / 1000);
						int nEnd = (int) (dlgin.GetEndDateTime().getTimeInMillis() / 1000);
						if (trackdlg != null)
							trackdlg.SetStartEndDateTime(nStart, nEnd);
						else if (p_netshipdownloadlayout != null)
							p_netshipdownloadlayout.SetDateTime(nStart, nEnd);
					}

					// Both OK and cancel remove the dialog; the cover is kept while a track dialog
					// is still open, and that dialog's own close path hides it.
					myGroup.removeView(dlgin);
					//航迹下载对话框还开着时遮盖层留下
					if (trackdlg == null)
						coverview.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	//下载时段内的船队船位，同时带回报警船
	void StartDownLoadNetShip(int nStartTime, int nEndTime)
	{
		// A fresh uploader for this request, so the fleet download never reuses m_UpLoadShipPos or
		// its queued fields.
		UpLoad2WebClass uploadwebclass = new UpLoad2WebClass(m_sInterChangeFilePath);
		AppendShipItems(uploadwebclass, "111");
		uploadwebclass.AppendUpLoad2WebItem("StartTime", "" + nStartTime);
		uploadwebclass.AppendUpLoad2WebItem("EndTime", "" + nEndTime);

		// The button stays disabled until a reply of any kind arrives, which prevents overlapping
		// downloads from the panel.
		if (p_netshipdownloadlayout != null)
			p_netshipdownloadlayout.EnableDownButton(false);

		uploadwebclass.setOnCommandListener(new UpLoad2WebClass.OnCommandListener() {
			@Override
			public void OnCommand(int bResult, String sResultStr)
			{
				if (p_netshipdownloadlayout != null)
					p_netshipdownloadlayout.EnableDownButton(true);

				Element root = null;
				// The reply is parsed only if the transfer reports 1, and procPHPresult must
				// accept it; any other outcome shows one error toast.
				if (bResult == 1)
					root = procPHPresult(sResultStr);
				if (root == null)
				{
					Toast.makeText(nowcontext, "船位下载出错，检查后重新操作.", Toast.LENGTH_LONG).show();
					return;
				}
				ProcNetShipResult(root);
			}
		});
		uploadwebclass.StartUpLoadShipPosList2Web(m_sInterChangeFilePath);
	}

	void ProcNetShipResult(Element root)
	{
		ArrayList<NetShipStatus> netshiplist = new ArrayList<NetShipStatus>();
		NodeList shipnodes = root.getElementsByTagName("NetShip");
		// Each NetShip element becomes one NetShipStatus. A missing attribute reads as an empty
		// string, so a missing or non-numeric field throws NumberFormatException and only that
		// ship is skipped.
		for (int i = 0; i < shipnodes.getLength(); i++)
		{
			Element ship = (Element) shipnodes.item(i);
			try {
				NetShipStatus netshipstatus = new NetShipStatus();
				// The first argument is always 0 for downloaded ships; the remaining fields come
				// straight from the element's attributes.
				netshipstatus.SetNetShipStatus(0, Integer.parseInt(ship.getAttribute("AutoNo")), ship.getAttribute("IMSI"),
						ship.getAttribute("Number"), Integer.parseInt(ship.getAttribute("PosTime")),
						Float.parseFloat(ship.getAttribute("Latitude")), Float.parseFloat(ship.getAttribute("Longitude")),
						Float.parseFloat(ship.getAttribute("Speed")), Float.parseFloat(ship.getAttribute("Course")));
				netshiplist.add(netshipstatus);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// Ensures the 12 bands exist before the chart colors the new ships by age.
		CheckNetShipColorSet();
		// Handed to the chart even when empty; the counts shown below read the chart's total
		// afterward, not this list.
		chartsurface.AppendNetShipStatusList(netshiplist);
		//下载后打开船位显示
		if (!chartsurface.GetShowNetShip())
		{
			chartsurface.SetShowNetShip(true);
			if (p_netshipcountview != null)
				p_netshipcountview.SetShowNetShip(true);
			if (p_netshipmenulayout != null)
				p_netshipmenulayout.SetNetShipShowSwitch(true);
		}

		// Stamped only after a reply has been accepted, so failed downloads leave the last time
		// unchanged.
		m_nLastUpdateTime = GetNowTime();
		int nShipCount = chartsurface.GetNetShipStatusListSize();
		if (p_netshipdownloadlayout != null)
			p_netshipdownloadlayout.SetShipCount(nShipCount, m_nLastUpdateTime);
		if (p_netshipmenulayout != null)
			p_netshipmenulayout.SetNetShipNumbersInfo(String.format("%d艘", nShipCount));
		// The toast counts the ships parsed from this reply, while the panel and menu show the
		// chart's total.
		Toast.makeText(nowcontext, String.format("下载船位%d艘", netshiplist.size()), Toast.LENGTH_SHORT).show();

		//报警船：闪烁显示，海图移到报警船
		int nAlarmCount = 0;
		NodeList alarmnodes = root.getElementsByTagName("AlarmShip");
		for (int i = 0; i < alarmnodes.getLength(); i++)
		{
			Element alarm = (Element) alarmnodes.item(i);
			try {
				// The label joins Number and ShipName with a slash. Course and Speed are passed in
				// the reverse order of the NetShip call, matching AddAlarmShip's parameters.
				chartsurface.AddAlarmShip(alarm.getAttribute("Number") + "/" + alarm.getAttribute("ShipName"), alarm.getAttribute("IMSI"),
						Integer.parseInt(alarm.getAttribute("Code")), Integer.parseInt(alarm.getAttribute("PosTime")),
						Float.parseFloat(alarm.getAttribute("Latitude")), Float.parseFloat(alarm.getAttribute("Longitude")),
						Float.parseFloat(alarm.getAttribute("Course")), Float.parseFloat(alarm.getAttribute("Speed")));
				nAlarmCount++;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// Blinking starts whenever at least one alarm parsed, but the alarm toast appears only if
		// the chart managed to jump to a warning ship.
		if (nAlarmCount > 0)
		{
			((ChartActivity) nowcontext).worktoolmenu.OpenBlinkWarnShipTimer();
			if (chartsurface.JumpToWarningShip())
				Toast.makeText(nowcontext, String.format("收到遇险报警%d条", nAlarmCount), Toast.LENGTH_LONG).show();
		}
	}

	//*************************************************************
	//************** 船位颜色设置 *********************************
	void StartNetShipColorLayout()
	{
		NetShipColorLayout colorlayout = new NetShipColorLayout(nowcontext, m_bScreen_portrait);
		p_netshipcolorlayout = colorlayout;
		ArrayList<NetShipColorSet> colorlist = new ArrayList<NetShipColorSet>();
		chartsurface.GetNetShipColorSetList(colorlist);
		colorlayout.SetNetShipColorSetList(colorlist);

		myGroup.addView(colorlayout);
		colorlayout.setVisibility(View.INVISIBLE);

		colorlayout.setOnCommandListener(new NetShipColorLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int nCommandValue, int WndType)
			{
				// The window type is saved on every command, close included.
				m_editor.putInt("NetShipColor_WndType", WndType);
				m_editor.commit();

				if (nCommand == -1)  //关闭窗口
				{
					myGroup.removeView(view);
					p_netshipcolorlayout = null;
					startbuttonview.setVisibility(View.VISIBLE);
				}
				else if (nCommand >= 0 && nCommand < 12)  //设置一档颜色
				{
					StartNetShipColorItemDlg(((NetShipColorLayout) view).GetColorItemByIndex(nCommand));
				}
			}
		});

		colorlayout.AnimationShow(0, myGroup.getHeight(), colorlayout, mySharedPreferences.getInt("NetShipColor_WndType", 1));
	}

	void StartNetShipColorItemDlg(NetShipColorSet colorset)
	{
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);

		// Unlike the other dialogs, this one is not set INVISIBLE before AnimationShow.
		NetShipColorItemLayout dlg = new NetShipColorItemLayout(nowcontext, "船位颜色设置", R.layout.netshipcoloritem_dlg);
		dlg.SetImageID(R.drawable.ic_netshipcolor);
		dlg.SetColorItem(colorset.m_nIndex, colorset.m_bShowCheck, colorset.m_nBeforeHours, colorset.m_nColor);
		myGroup.addView(dlg);
		dlg.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), dlg);

		dlg.setOnCommandListener(new NetShipColorItemLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCmdID, View m_view, int val)
			{
				NetShipColorItemLayout dlg = (NetShipColorItemLayout) m_view;
				// -2 means the dialog rejected the hours text; it stays open.
				if (nCmdID == -2)
				{
					Toast.makeText(nowcontext, "请正确输入时间数字...", Toast.LENGTH_LONG).show();
				}
				else if (nCmdID == 2)  //选择颜色
				{
					StartSelColorWork(dlg, val);
				}
				else if (nCmdID == 1)  //确定
				{
					// Built from the dialog's edited fields, keeping the band index it was opened
					// with.
					NetShipColorSet newset = new NetShipColorSet(dlg.m_nIndex, dlg.m_bShowCheck, dlg.m_nBeforeHours, dlg.m_nColor);
					if (p_netshipcolorlayout != null)
					{
						// CheckSort rejects hours that break band order; the dialog stays open and
						// nothing is stored. When the color list window is closed, this check is
						// skipped.
						if (!p_netshipcolorlayout.CheckSort(newset))
						{
							Toast.makeText(nowcontext, "时间须不小于前一档，不大于后一档，请重新输入...", Toast.LENGTH_LONG).show();
							return;
						}
						p_netshipcolorlayout.SetColorSetToList(newset);
					}
					// Order matters here: the chart takes the band first, then preferences keep it
					// for CheckNetShipColorSet, then the count window reloads the full list from
					// the chart.
					chartsurface.SetNetShipColorSet(newset);

					m_editor.putBoolean("NetShipColor_Show" + newset.m_nIndex, newset.m_bShowCheck);
					m_editor.putInt("NetShipColor_Hours" + newset.m_nIndex, newset.m_nBeforeHours);
					m_editor.putInt("NetShipColor_Color" + newset.m_nIndex, newset.m_nColor);
					m_editor.commit();

					if (p_netshipcountview != null)
					{
						ArrayList<NetShipColorSet> colorlist = new ArrayList<NetShipColorSet>();
						chartsurface.GetNetShipColorSetList(colorlist);
						p_netshipcountview.SetNetShipColorSetList(colorlist);
					}
					dlg.CloseView();
				}
				else if (nCmdID == 0 || nCmdID == -1)  //关闭
				{
					// Commands 0 and -1 both remove the dialog and hide the cover.
					myGroup.removeView(dlg);
					coverview.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	void StartSelColorWork(final NetShipColorItemLayout itemdlg, int nCurColor)
	{
		SelColorLayout selcolorlayout = new SelColorLayout(nowcontext);
		selcolorlayout.SetSelectedColor(nCurColor);
		myGroup.addView(selcolorlayout);
		selcolorlayout.setVisibility(View.INVISIBLE);
		selcolorlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), selcolorlayout);

		selcolorlayout.setOnCommandListener(new SelColorLayout.OnCommandListener() {
			// Any message closes the picker, but only msgid 0 applies the chosen color; focus then
			// returns to the item dialog either way.
			public void OnCommand(int msgid, View slidingview, int arg)
			{
				myGroup.removeView(slidingview);
				if (msgid == 0)
					itemdlg.SetColorShow(arg);
				itemdlg.setFocusableInTouchMode(true);
				itemdlg.requestFocus();
			}
		});
	}

	//*************************************************************
	//************** 航迹下载 *********************************
	void StartNetTrackListLayout()
	{
		NetTrackListLayout tracklistlayout = new NetTrackListLayout(nowcontext, m_bScreen_portrait);
		p_nettracklistlayout = tracklistlayout;
		// The list view is created before ships are appended to it.
		tracklistlayout.CreateListView(nowcontext);
		ArrayList<NetShipStatus> netshiplist = new ArrayList<NetShipStatus>();
		chartsurface.GetNetShipStatusList(netshiplist);
		// The list starts from the chart's current ships; ships downloaded later reach it only
		// through UpdateNetShipStatus after a track download.
		for (int i = 0; i < netshiplist.size(); i++)
			tracklistlayout.AppendNetShipStatus(netshiplist.get(i));

		myGroup.addView(tracklistlayout);
		tracklistlayout.setVisibility(View.INVISIBLE);
		//列表打开时海图单击选择联网船
		chartsurface.StartCheckNetShipWork(true);

		tracklistlayout.setOnCommandListener(new NetTrackListLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int nAutoNo, boolean bShow, int nWndType)
			{
				// The window type is saved on every command so the list reopens the same way.
				m_editor.putInt("NetTrackList_WndType", nWndType);
				m_editor.commit();

				NetTrackListLayout listlayout = (NetTrackListLayout) view;
				if (nCommand == -1)  //关闭窗口
				{
					// Closing turns off chart tap selection and redraws to clear the selected-ship
					// mark.
					myGroup.removeView(view);
					p_nettracklistlayout = null;
					chartsurface.StartCheckNetShipWork(false);
					chartsurface.DrawChart(false);
					startbuttonview.setVisibility(View.VISIBLE);
				}
				else if (nCommand == 0 || nCommand == 1 || nCommand == 4)  //选中一条船
				{
					// Commands 0, 1 and 4 all select a ship. Locate and download are always
					// enabled, while clear is enabled only when bShow says the ship has a track.
					chartsurface.SetCheckNetShipAutoNo(nAutoNo);
					chartsurface.DrawChart(false);
					listlayout.SetEnableButton1(true);
					listlayout.SetEnableButton2(true);
					listlayout.SetEnableButton3(bShow);
				}
				else if (nCommand == 3)  //选中项已移除
				{
					// With no selection left, all three action buttons are disabled.
					listlayout.SetEnableButton1(false);
					listlayout.SetEnableButton2(false);
					listlayout.SetEnableButton3(false);
				}
				else if (nCommand == 5)  //图上定位
				{
					int nDrawCenterX, nDrawCenterY;
					// Centers the ship in the chart area left visible. For example, in portrait at
					// 1080×1920 with a list window type other than 0, the target is (540, 480). In
					// landscape, x is half of the list's work view point.
					if (m_bScreen_portrait)
					{
						nDrawCenterX = myGroup.getWidth() / 2;
						if (listlayout.getWndType() == 0)
							nDrawCenterY = myGroup.getHeight() / 2;
						else
							nDrawCenterY = myGroup.getHeight() / 4;
					}
					else
					{
						nDrawCenterX = listlayout.GetWorkViewPoint().x / 2;
						nDrawCenterY = myGroup.getHeight() / 2;
					}
					chartsurface.MoveChartToNetShipDot(nAutoNo, nDrawCenterX, nDrawCenterY);
				}
				else if (nCommand == 6)  //下载航迹数据
				{
					StartNetTrackDownloadDlg(nAutoNo);
				}
				else if (nCommand == 7)  //清除航迹
				{
					// The track is removed from both the chart and the list; the list also gets
					// the ship's last position time.
					chartsurface.RemoveNetTrackListByAutoNo(nAutoNo);
					listlayout.RemoveNetTrackListByAutoNo(nAutoNo, chartsurface.GetNetShipStatusByAutoNo(nAutoNo).m_tPosTime);
					listlayout.SetEnableButton3(false);
				}
			}
		});

		tracklistlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), tracklistlayout,
				mySharedPreferences.getInt("NetTrackList_WndType", 1));
	}

	//航迹下载列表打开时在海图上单击：列表选中单击处的联网船
	void TouchNetShipCheckingWork(int x, int y)
	{
		// A negative result means no ship lies under the tap, so the list is not scrolled.
		int nAutoNo = chartsurface.CheckInNetShipStatusList(x, y);
		if (nAutoNo >= 0 && p_nettracklistlayout != null)
			p_nettracklistlayout.SetScrollToTrack(nAutoNo);
	}

	void StartNetTrackDownloadDlg(int nAutoNo)
	{
		final NetShipStatus netshipstatus = chartsurface.GetNetShipStatusByAutoNo(nAutoNo);
		// A ship whose m_nType is negative gets no dialog.
		if (netshipstatus.m_nType < 0)
			return;

		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);

		NetTrackDownloadLayout dlg = new NetTrackDownloadLayout(nowcontext, "航迹下载", R.layout.nettrackdownload_dlg);
		dlg.SetImageID(R.drawable.ic_nettrackdown);
		dlg.SetOKButtonText("下载");
		int nNowTime = GetNowTime();
		// Restores the last radio choice and explicit range; the defaults are the past 24 hours.
		dlg.SetNetShipData(true, netshipstatus, mySharedPreferences.getInt("NetTrackDown_Type", 0),
				mySharedPreferences.getInt("NetTrackDown_StartTime", nNowTime - 24 * 3600),
				mySharedPreferences.getInt("NetTrackDown_EndTime", nNowTime));
		myGroup.addView(dlg);
		dlg.setVisibility(View.INVISIBLE);
		dlg.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), dlg);

		dlg.setOnCommandListener(new DlgNoModalView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int param)
			{
				NetTrackDownloadLayout dlg = (NetTrackDownloadLayout) view;
				if (nCommand == 2)  //指定时段
				{
					// Opens date entry routed back to this dialog, using now-24h and now when no
					// explicit time has been set yet.
					StartNetShipDateInDlg(dlg.m_nStartTime > 0 ? dlg.m_nStartTime : GetNowTime() - 24 * 3600,
							dlg.m_nEndTime > 0 ? dlg.m_nEndTime : GetNowTime(), dlg);
				}
				else if (nCommand == -1 || nCommand == 1)
				{
					// OK and close both remove the dialog and the cover; only OK goes on to
					// download.
					myGroup.removeView(dlg);
					coverview.setVisibility(View.INVISIBLE);
					if (nCommand == -1)
						return;

					//确定：按选定的时段下载
					int nStartTime, nEndTime;
					// Radio 0 to 3 picks a range that ends 60 s past now; radio 2, for example,
					// gives 24 × 3600 = 86400 s before that end. Any other value uses the explicit
					// start and end.
					if (dlg.m_nRadioType >= 0 && dlg.m_nRadioType < TRACK_HOURS.length)
					{
						nEndTime = GetNowTime() + 60;
						nStartTime = nEndTime - TRACK_HOURS[dlg.m_nRadioType] * 3600;
					}
					else
					{
						nStartTime = dlg.m_nStartTime;
						nEndTime = dlg.m_nEndTime;
					}
					// The explicit times are saved even when a relative range was used, so they
					// reappear next time.
					m_editor.putInt("NetTrackDown_Type", dlg.m_nRadioType);
					m_editor.putInt("NetTrackDown_StartTime", dlg.m_nStartTime);
					m_editor.putInt("NetTrackDown_EndTime", dlg.m_nEndTime);
					m_editor.commit();

					StartDownLoadNetTrack(netshipstatus.m_sAndroidIMSI, netshipstatus.m_nAuto, nStartTime, nEndTime);
				}
			}
		});
	}

	void StartDownLoadNetTrack(final String sShipIMSI, final int nAutoNo, int nStartTime, int nEndTime)
	{
		UpLoad2WebClass uploadwebclass = new UpLoad2WebClass(m_sInterChangeFilePath);
		// WorkType 112 plus ShipIMSI asks for one ship's track dots between the two times.
		AppendShipItems(uploadwebclass, "112");
		uploadwebclass.AppendUpLoad2WebItem("ShipIMSI", sShipIMSI);
		uploadwebclass.AppendUpLoad2WebItem("StartTime", "" + nStartTime);
		uploadwebclass.AppendUpLoad2WebItem("EndTime", "" + nEndTime);

		uploadwebclass.setOnCommandListener(new UpLoad2WebClass.OnCommandListener() {
			@Override
			public void OnCommand(int bResult, String sResultStr)
			{
				Element root = null;
				if (bResult == 1)
					root = procPHPresult(sResultStr);
				if (root == null)
				{
					Toast.makeText(nowcontext, "航迹下载出错，检查后重新操作.", Toast.LENGTH_LONG).show();
					return;
				}

				ArrayList<ShipStatus> tracklist = new ArrayList<ShipStatus>();
				NodeList dotnodes = root.getElementsByTagName("TrackDot");
				// Each TrackDot becomes a ShipStatus; a dot with an unparsable field is skipped
				// while the rest are kept.
				for (int i = 0; i < dotnodes.getLength(); i++)
				{
					Element dot = (Element) dotnodes.item(i);
					try {
						ShipStatus shipstatus = new ShipStatus();
						shipstatus.SetStatus(Integer.parseInt(dot.getAttribute("PosTime")), Float.parseFloat(dot.getAttribute("Latitude")),
								Float.parseFloat(dot.getAttribute("Longitude")), Float.parseFloat(dot.getAttribute("Speed")),
								Float.parseFloat(dot.getAttribute("Course")));
						tracklist.add(shipstatus);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				// An accepted reply with no usable dots adds nothing to the chart.
				if (tracklist.isEmpty())
				{
					Toast.makeText(nowcontext, "该时段没有航迹数据.", Toast.LENGTH_LONG).show();
					return;
				}

				// The track is stored by IMSI, while the list entry is refreshed by AutoNo from
				// the chart's updated status.
				chartsurface.AppendNetTrackDotList(sShipIMSI, tracklist);
				if (p_nettracklistlayout != null)
				{
					p_nettracklistlayout.UpdateNetShipStatus(chartsurface.GetNetShipStatusByAutoNo(nAutoNo));
					// The clear button is enabled only if this ship is still selected when the
					// reply arrives.
					if (p_nettracklistlayout.GetCurSelectedAuto() == nAutoNo)
						p_nettracklistlayout.SetEnableButton3(true);
				}
				Toast.makeText(nowcontext, String.format("下载航迹%d点", tracklist.size()), Toast.LENGTH_SHORT).show();
			}
		});
		uploadwebclass.StartUpLoadShipPosList2Web(m_sInterChangeFilePath);
	}

	//*************************************************************
	//************** 本船船位上传、遇险报警 *********************************

	//本船船位（ChartActivity.AddShipPosition 转来）：模拟航行以外记下最后船位，每分钟取一个上传
	void AddShipPosition(float fLatitude, float fLongitude, float fSpeed, float fCourse, int nUtcSec)
	{
		// During simulation, fixes neither become the alarm position nor get queued.
		if (m_bSimulate)
			return;

		ShipStatus shipstatus = new ShipStatus();
		shipstatus.SetStatus(nUtcSec, fLatitude, fLongitude, fSpeed, fCourse);
		// Every real fix updates the alarm position, even those the one-minute throttle keeps out
		// of the queue.
		m_LastShipPos = shipstatus;

		// Throttle: with lastPositionTime at 1000, a fix at 1059 is not queued, and one at 1060 is
		// queued.
		if (nUtcSec - m_UpLoadShipPos.lastPositionTime < 60)
			return;
		// Stamped before the upload starts, so a failed upload does not make the next fix queue
		// early.
		m_UpLoadShipPos.lastPositionTime = nUtcSec;
		m_ShipPosList.add(shipstatus);
		//未能上传的船位只留最近 60 个
		if (m_ShipPosList.size() > 60)
			m_ShipPosList.remove(0);

		// Kicks the queue on each queued fix, which also retries earlier failures.
		StartUpLoadShipPosList();
	}

	//模拟航行开始/结束（工具菜单广播 105）
	void SetSimulate(boolean bSimulate)
	{
		// Only AddShipPosition reads this flag.
		m_bSimulate = bSimulate;
	}

	void StartUpLoadShipPosList()
	{
		// A busy uploader or an empty queue skips this attempt; the next queued fix calls here
		// again.
		if (m_UpLoadShipPos.IsBusy() || m_ShipPosList.isEmpty())
			return;
		//没有手机号码、IMSI 时服务器无法识别本船
		if (phonebasicvalue.GetAndroidIMSI().isEmpty() && phonebasicvalue.GetAndroidNumber().isEmpty()
				&& mySharedPreferences.getString("myRegisterNumber", "").isEmpty())
			return;

		// One record per fix, "time,lat,lon,speed,course;", for example
		// "120,30.500000,122.250000,8.5,90;". Locale.US keeps the decimal point as '.'.
		StringBuilder sPosList = new StringBuilder();
		for (int i = 0; i < m_ShipPosList.size(); i++)
		{
			ShipStatus s = m_ShipPosList.get(i);
			sPosList.append(String.format(Locale.US, "%d,%.6f,%.6f,%.1f,%d;", s.nTime, s.fLatitude, s.fLongitude, s.fSpeed, s.nCourse));
		}
		// Fixes added while this request is in flight lie past nCount and stay queued for the
		// follow-up upload.
		final int nCount = m_ShipPosList.size();

		// AppendShipItems clears the shared uploader's previous fields before this request's
		// fields are added.
		AppendShipItems(m_UpLoadShipPos, "110");
		m_UpLoadShipPos.AppendUpLoad2WebItem("ShipPosList", sPosList.toString());
		m_UpLoadShipPos.setOnCommandListener(new UpLoad2WebClass.OnCommandListener() {
			@Override
			public void OnCommand(int bResult, String sResultStr)
			{
				//上传成功的船位移出，其间新到的接着上传；失败的留待下一个船位
				if (bResult == 1 && procPHPresult(sResultStr) != null)
				{
					// Drops up to nCount entries from the head, stopping early if the queue
					// empties.
					for (int i = 0; i < nCount && !m_ShipPosList.isEmpty(); i++)
						m_ShipPosList.remove(0);
					// The next upload is posted instead of called directly, so the shared uploader
					// is reused only after this callback has returned.
					handler.post(new Runnable() {
						@Override
						public void run()
						{
							StartUpLoadShipPosList();
						}
					});
				}
			}
		});
		m_UpLoadShipPos.StartUpLoadShipPosList2Web(m_sInterChangeFilePath);
	}

	//遇险报警（ChartActivity 收到工具菜单广播 100）：9 报警，带本船最后船位；91 解除
	//报警用户号码和船名在广播之前已存入设置，随本船标识一起发送
	void SendWarningUpload(final int nCode)
	{
		// A fresh uploader, so an alarm never waits on or clears the own-ship queue.
		UpLoad2WebClass uploadwebclass = new UpLoad2WebClass(m_sInterChangeFilePath);
		AppendShipItems(uploadwebclass, "113");
		uploadwebclass.AppendUpLoad2WebItem("Code", "" + nCode);
		// Only code 9 carries a position, and without one no request is sent; code 91 sends just
		// the identity fields and Code.
		if (nCode == 9)
		{
			if (m_LastShipPos == null)
			{
				Toast.makeText(nowcontext, "无当前船位，遇险报警无法发送...", Toast.LENGTH_LONG).show();
				return;
			}
			uploadwebclass.AppendUpLoad2WebItem("PosTime", "" + m_LastShipPos.nTime);
			uploadwebclass.AppendUpLoad2WebItem("Latitude", String.format(Locale.US, "%.6f", m_LastShipPos.fLatitude));
			uploadwebclass.AppendUpLoad2WebItem("Longitude", String.format(Locale.US, "%.6f", m_LastShipPos.fLongitude));
			uploadwebclass.AppendUpLoad2WebItem("Speed", String.format(Locale.US, "%.1f", m_LastShipPos.fSpeed));
			uploadwebclass.AppendUpLoad2WebItem("Course", "" + m_LastShipPos.nCourse);
		}

		uploadwebclass.setOnCommandListener(new UpLoad2WebClass.OnCommandListener() {
			@Override
			public void OnCommand(int bResult, String sResultStr)
			{
				// Success requires both the transfer result and an accepted reply; the toast
				// wording depends on the code.
				if (bResult == 1 && procPHPresult(sResultStr) != null)
					Toast.makeText(nowcontext, nCode == 9 ? "遇险报警已发送" : "遇险报警已解除", Toast.LENGTH_LONG).show();
				else
					Toast.makeText(nowcontext, "网络传输出现错误，遇险报警未能发送...", Toast.LENGTH_LONG).show();
			}
		});
		uploadwebclass.StartUpLoadShipPosList2Web(m_sInterChangeFilePath);
	}

	//本船标识：IMSI、手机号码、报警用户号码和船名（报警对话框保存）
	private void AppendShipItems(UpLoad2WebClass uploadwebclass, String sWorkType)
	{
		// Clearing first matters for the reused m_UpLoadShipPos, whose fields would otherwise pile
		// up. Missing identity values go out as empty strings.
		uploadwebclass.RemoveItemList();
		uploadwebclass.AppendUpLoad2WebItem("WorkType", sWorkType);
		uploadwebclass.AppendUpLoad2WebItem("AndroidIMSI", phonebasicvalue.GetAndroidIMSI());
		uploadwebclass.AppendUpLoad2WebItem("AndroidNumber", phonebasicvalue.GetAndroidNumber());
		uploadwebclass.AppendUpLoad2WebItem("CallNumber", mySharedPreferences.getString("myRegisterNumber", ""));
		uploadwebclass.AppendUpLoad2WebItem("ShipName", mySharedPreferences.getString("myRegisterShipName", ""));
	}

	//服务器返回："<?xml" 到 "</body>" 之间为 XML，根节点带数字 versionCode，须有 WorkResult Code="90"；否则返回 null
	private Element procPHPresult(String sResult)
	{
		// Text before "<?xml" is discarded. A reply with no "<?xml", or one where it is the very
		// first character, returns null.
		int vv = sResult.indexOf("<?xml");
		if (vv <= 0)
			return null;
		String newsResult = sResult.substring(vv);
		// The XML runs up to, but not including, "</body>", so that closing tag never reaches the
		// parser.
		int bodyPos = newsResult.indexOf("</body>");
		if (bodyPos < 0)
			return null;

		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(newsResult.substring(0, bodyPos))));
			Element root = doc.getDocumentElement();
			// Used only as a check: a missing or non-numeric versionCode throws and is caught
			// below, so the reply is rejected.
			Integer.parseInt(root.getAttribute("versionCode"));
			NodeList resultnodes = root.getElementsByTagName("WorkResult");
			// The root is accepted if any WorkResult element carries Code "90"; if none does, the
			// result is null.
			for (int i = 0; i < resultnodes.getLength(); i++)
			{
				if ("90".equals(((Element) resultnodes.item(i)).getAttribute("Code")))
					return root;
			}
		} catch (Exception e) {
			// Parser errors and number errors alike fall through to return null.
			e.printStackTrace();
		}
		return null;
	}
}
