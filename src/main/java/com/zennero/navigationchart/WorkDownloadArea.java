/*
 * Manages chart area downloads for the chart screen. StartDownloadAreaModeDlg shows the area list
 * over the chart's area index, and a download command checks the network rule, then either runs a
 * foreground DownloadAreaFilesLayout or, when auto download is on, starts one DownLoadService per
 * area and tracks it in m_DownLoadList. Service progress reaches DoDownLoadStatus through the
 * broadcast receiver. Area status lives in chartsurface, and SetAreaStatus writes it there and
 * copies it into the open area list. The p_ fields mark which windows are open, and the start
 * button returns only when neither list window is open.
 */
package com.zennero.navigationchart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

//海区海图下载：选择海区列表、前台下载窗口、后台下载服务及下载状态列表
//海区状态：0未选择 1选择下载 3下载中 4下载错误 5处理错误 6处理中 8已安装
public class WorkDownloadArea {
	private Context nowcontext;
	private MyViewGroup myGroup;
	private CoverView coverview;
	private StartButtonView startbuttonview;
	private ChartSurfaceView chartsurface;
	private PhoneBasicValue phonebasicvalue;
	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor m_editor;
	private String m_strWebUrl_DataDir;
	private String m_strWorkDirectory;
	private boolean m_bScreen_portrait;

	/**
	 * Non-null while the area list window is open; several methods check it before updating that
	 * window.
	 */
	ChartAreaListLayout p_chartarealistlayout = null;
	ChartDownListLayout p_chartdownlistlayout = null;
	DownloadAreaFilesLayout p_downloadareafileslayout = null;
	private String[] m_sDownAreaNoList = new String[0];								//前台下载的海区
	/**
	 * Areas handed to the background service this session; entries are reused but never removed.
	 */
	private ArrayList<DownLoadChartIndex> m_DownLoadList = new ArrayList<DownLoadChartIndex>();	//后台下载的海区
	private BroadcastReceiver downloadreceiver = null;

	//下载方式：0仅在WiFi网络下载 1WiFi及移动网络下载 2每次下载前询问
	static final String[] DOWNLOADWAY_INFO = {"仅WiFi", "WiFi及移动网络", "下载前询问"};

	public WorkDownloadArea(Context context, SharedPreferences sharedpreferences, SharedPreferences.Editor editor, MyViewGroup mygroup,
			CoverView cvrV, StartButtonView stbv, ChartSurfaceView chartsurfcV, PhoneBasicValue pbv, String WebUrl_DataDir,
			String WorkDirectory, boolean bScreenPortrait) {
		nowcontext = context;
		mySharedPreferences = sharedpreferences;
		m_editor = editor;
		myGroup = mygroup;
		coverview = cvrV;
		startbuttonview = stbv;
		chartsurface = chartsurfcV;
		phonebasicvalue = pbv;
		m_strWebUrl_DataDir = WebUrl_DataDir;
		m_strWorkDirectory = WorkDirectory;
		m_bScreen_portrait = bScreenPortrait;
	}

	//海图下载模式：图上显示海区索引，列表中选择海区下载
	public void StartDownloadAreaModeDlg() {
		// A second call while the list is open does nothing, so only one area list exists at a
		// time.
		if (p_chartarealistlayout != null)
			return;
		startbuttonview.setVisibility(View.INVISIBLE);
		coverview.setVisibility(View.INVISIBLE);	//从海图更新提示进入时遮盖仍在，图上要能点选海区
		chartsurface.StartChartAreaIndexList(true, 0);
		ChartAreaListLayout arealist = new ChartAreaListLayout(nowcontext, m_bScreen_portrait);
		p_chartarealistlayout = arealist;
		arealist.CreateListView(nowcontext);
		int nCount = chartsurface.GetChartAreaIndexCount();
		for (int i = 0; i < nCount; i++) {
			// Index status layout as used in this class: element 0 below zero marks an entry to
			// skip, element 1 is the area ID, element 2 the area status.
			int[] nStatus = chartsurface.GetChartAreaStatusByIndex(i);
			if (nStatus[0] < 0)
				continue;
			float[] fRect = chartsurface.GetChartAreaRectByIndex(i);
			arealist.AppendData(nStatus[1], nStatus[2], 0, chartsurface.GetChartAreaNameByIndex(i), chartsurface.GetChartAreaNoByIndex(i),
					fRect[1], fRect[2], fRect[3], fRect[4]);
		}
		// The download button starts enabled only when some area already has status 1.
		arealist.SetEnableButton2(GetSelectedAreaNos().length > 0);
		arealist.setOnCommandListener(new ChartAreaListLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View v, int nValue, int nValue2, int windtype) {
				DoChartAreaListCommand(nCommand, v, nValue, nValue2);
			}
		});
		myGroup.addView(arealist);
		arealist.setVisibility(View.INVISIBLE);
		arealist.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), arealist, 1);
	}

	void DoChartAreaListCommand(int nCommand, View v, int nAreaID, int nStatus) {
		if (nCommand == -1) {
			myGroup.removeView(v);
			p_chartarealistlayout = null;
			chartsurface.StartChartAreaIndexList(false, 0);
			// The start button returns only if the download status list is not still open.
			if (p_chartdownlistlayout == null)
				startbuttonview.setVisibility(View.VISIBLE);
		} else if (nCommand == 0) {		//选择或取消选择海区
			chartsurface.SetChartAreaStatus(nAreaID, nStatus);
			chartsurface.DrawChart(true);
			p_chartarealistlayout.SetEnableButton1(true);
			p_chartarealistlayout.SetEnableButton2(GetSelectedAreaNos().length > 0);
		} else if (nCommand == 4 || nCommand == 8) {
			p_chartarealistlayout.SetEnableButton1(true);
		} else if (nCommand == 5) {		//图上定位
			int nIndex = GetAreaIndexByID(nAreaID);
			if (nIndex < 0)
				return;
			float[] fRect = chartsurface.GetChartAreaRectByIndex(nIndex);
			// Centres the chart on the midpoint of rectangle elements 2 and 4 and of 1 and 3; for
			// example {_, 10, 20, 30, 40} moves to (30, 20).
			chartsurface.MoveChartToGeo((fRect[2] + fRect[4]) / 2, (fRect[1] + fRect[3]) / 2);
		} else if (nCommand == 6) {		//下载海区数据
			String[] sAreaNos = GetSelectedAreaNos();
			// With no area selected, or when the network check is declined, the command is dropped
			// and the list stays open.
			if (sAreaNos.length == 0 || !CheckDownLoadNet())
				return;
			// The auto download switch picks background services over the foreground download
			// window.
			if (mySharedPreferences.getBoolean("bAutoDownLoadChart", false))
				StartBackgroundDownLoad(sAreaNos);
			else
				StartDownloadAreaFiles(sAreaNos);
		}
	}

	//图上点击海区索引
	void TouchChartAreaIndex(int x, int y) {
		int nIndex = chartsurface.CheckInChartAreaList(x, y);
		if (nIndex >= 0 && p_chartarealistlayout != null)
			p_chartarealistlayout.SetToChartAreaIndex(chartsurface.GetChartAreaStatusByIndex(nIndex)[1]);
	}

	private int GetAreaIndexByID(int nAreaID) {
		int nCount = chartsurface.GetChartAreaIndexCount();
		for (int i = 0; i < nCount; i++) {
			int[] nStatus = chartsurface.GetChartAreaStatusByIndex(i);
			if (nStatus[0] >= 0 && nStatus[1] == nAreaID)
				return i;
		}
		return -1;
	}

	private String[] GetSelectedAreaNos() {
		ArrayList<String> list = new ArrayList<String>();
		int nCount = chartsurface.GetChartAreaIndexCount();
		for (int i = 0; i < nCount; i++) {
			int[] nStatus = chartsurface.GetChartAreaStatusByIndex(i);
			if (nStatus[0] >= 0 && nStatus[2] == 1)
				list.add(chartsurface.GetChartAreaNoByIndex(i));
		}
		return list.toArray(new String[0]);
	}

	//海区状态同时更新到海图索引和选择列表
	void SetAreaStatus(String sAreaNo, int nStatus) {
		chartsurface.SetChartAreaStatus(sAreaNo, nStatus);
		chartsurface.DrawChart(true);
		// The chart index is updated even when no list is open.
		if (p_chartarealistlayout == null)
			return;
		int nCount = chartsurface.GetChartAreaIndexCount();
		for (int i = 0; i < nCount; i++) {
			// Every index entry with this area number is updated; the loop does not stop at the
			// first match.
			if (chartsurface.GetChartAreaNoByIndex(i).equals(sAreaNo))
				p_chartarealistlayout.UpdateAreaStatus(chartsurface.GetChartAreaStatusByIndex(i)[1], nStatus);
		}
		p_chartarealistlayout.SetEnableButton2(GetSelectedAreaNos().length > 0);
	}

	//按下载方式检查网络
	boolean CheckDownLoadNet() {
		// WiFi always passes; without it the stored way decides, with default 2 meaning ask each
		// time.
		if (phonebasicvalue.CheckWifiConnect())
			return true;
		int nWay = mySharedPreferences.getInt("nDownLoadWay", 2);
		if (nWay == 1)
			return true;
		if (nWay == 0) {
			Toast.makeText(nowcontext, "当前没有WiFi网络连接，海图设置为仅在WiFi网络下载.", Toast.LENGTH_LONG).show();
			return false;
		}
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		DlgMessageBox2 pdlg = new DlgMessageBox2(nowcontext, "流量提示", "    海区海图数据文件较大，但当前设备没有在wifi联网状态，需要消耗通信流量，是否继续下载？");
		pdlg.SetButton1Text("放弃");
		pdlg.SetButton2Text("下载");
		myGroup.addView(pdlg);
		int nRet = pdlg.DoModal();
		myGroup.removeView(pdlg);
		coverview.setVisibility(View.INVISIBLE);
		// Only result 1 from the dialog counts as going ahead with the download.
		return nRet == 1;
	}

	//前台下载：逐个下载并解开海区文件
	void StartDownloadAreaFiles(String[] sAreaNos) {
		// Kept so the close command can restore areas that never finished.
		m_sDownAreaNoList = sAreaNos;
		for (String sAreaNo : sAreaNos)
			SetAreaStatus(sAreaNo, 3);
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		DownloadAreaFilesLayout pdlg = new DownloadAreaFilesLayout(nowcontext);
		p_downloadareafileslayout = pdlg;
		pdlg.SetAreaFileNames(m_strWebUrl_DataDir, m_strWorkDirectory, sAreaNos);
		pdlg.setOnCommandListener(new DownloadAreaFilesLayout.OnCommandListener() {
			@Override
			public void OnCommand(int ncmd, View view, String strFileName) {
				DoDownloadAreaFilesCommand(ncmd, (DownloadAreaFilesLayout) view, strFileName);
			}
		});
		myGroup.addView(pdlg);
		pdlg.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), pdlg);
	}

	void DoDownloadAreaFilesCommand(int nCmd, DownloadAreaFilesLayout pdlg, String sAreaNo) {
		if (nCmd == 2) {				//一个海区安装完毕
			SetAreaStatus(sAreaNo, 8);
		} else if (nCmd == 3) {			//一个海区解开出错
			SetAreaStatus(sAreaNo, 5);
			Toast.makeText(nowcontext, String.format("海区%s数据文件处理出错.", sAreaNo), Toast.LENGTH_LONG).show();
		} else if (nCmd == 1) {			//全部下载结束
			pdlg.CloseView();
		} else if (nCmd == 0) {			//中断下载
			DlgMessageBox1 dlg = new DlgMessageBox1(nowcontext, "操作确认", "确定要中断文件下载吗？");
			myGroup.addView(dlg);
			int nRet = dlg.DoModal();
			myGroup.removeView(dlg);
			if (nRet == 1)
				pdlg.AbortDownLoad();
		} else if (nCmd == -2) {		//下载出错
			DlgMessageBox1 dlg = new DlgMessageBox1(nowcontext, "下载出错", String.format("海区%s数据文件下载出错，重新下载？", sAreaNo));
			myGroup.addView(dlg);
			int nRet = dlg.DoModal();
			myGroup.removeView(dlg);
			if (nRet == 1)
				pdlg.ReDownLoad();
			else {
				SetAreaStatus(sAreaNo, 4);
				pdlg.CloseView();
			}
		} else if (nCmd == -1) {		//窗口关闭，未下载的海区恢复为选择状态
			// A close from a window that is no longer the current one is ignored.
			if (p_downloadareafileslayout != pdlg)
				return;
			myGroup.removeView(pdlg);
			p_downloadareafileslayout = null;
			coverview.setVisibility(View.INVISIBLE);
			// Areas still at 3 when the window closes go back to 1, so they stay selected; if A is
			// at 8 and B at 3, only B changes.
			for (String sNo : m_sDownAreaNoList) {
				if (GetAreaStatus(sNo) == 3)
					SetAreaStatus(sNo, 1);
			}
		}
	}

	/**
	 * Returns the status element of the first entry with this number, or -1 when none matches.
	 */
	private int GetAreaStatus(String sAreaNo) {
		int nCount = chartsurface.GetChartAreaIndexCount();
		for (int i = 0; i < nCount; i++) {
			if (chartsurface.GetChartAreaNoByIndex(i).equals(sAreaNo))
				return chartsurface.GetChartAreaStatusByIndex(i)[2];
		}
		return -1;
	}

	//后台下载：每个海区启动一个下载服务，进度由广播报告
	void StartBackgroundDownLoad(String[] sAreaNos) {
		// The receiver is registered once, on the first background download.
		if (downloadreceiver == null)
			RegisterDownLoadReceiver();
		for (String sAreaNo : sAreaNos) {
			// An area that is already known reuses its entry with reset counters, so the list
			// never holds it twice.
			DownLoadChartIndex item = FindDownLoadItem(sAreaNo);
			if (item == null) {
				item = new DownLoadChartIndex();
				item.m_sAreaNo = sAreaNo;
				m_DownLoadList.add(item);
			}
			int nIndex = GetAreaIndexByNo(sAreaNo);
			item.m_nID = chartsurface.GetChartAreaStatusByIndex(nIndex)[1];
			item.m_sAreaName = chartsurface.GetChartAreaNameByIndex(nIndex);
			item.m_nStatus = 0;
			item.m_nCurDownBytes = 0;
			item.m_nTotalDownBytes = 0;
			SetAreaStatus(sAreaNo, 3);

			Intent intent = new Intent(nowcontext, DownLoadService.class);
			intent.putExtra("chartareano", sAreaNo);
			// The service fetches <data dir>/<area number>.zip into ChartGIS/Export.
			intent.putExtra("url", m_strWebUrl_DataDir + "/" + sAreaNo + ".zip");
			intent.putExtra("destdir", m_strWorkDirectory + "/ChartGIS/Export/");
			intent.putExtra("dowork", "download");
			nowcontext.startService(intent);
		}
		// When the info was turned off earlier, the status list opens at once.
		if (mySharedPreferences.getBoolean("bNoAutoDownAreaInfo", false)) {
			StartChartDownListLayout();
			return;
		}
		//后台下载说明，可选择以后不再提示
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		DlgAutoDownAreaInfo pdlg = new DlgAutoDownAreaInfo(nowcontext, "后台下载", phonebasicvalue.CheckIsPad());
		pdlg.SetImageID(R.drawable.ic_download1);
		pdlg.setOnCommandListener(new DlgNoModalView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int param) {
				// A -2 command returns without removing the dialog.
				if (nCommand == -2)
					return;
				if (((DlgAutoDownAreaInfo) view).m_bCheckNoInfo) {
					m_editor.putBoolean("bNoAutoDownAreaInfo", true);
					m_editor.commit();
				}
				myGroup.removeView(view);
				coverview.setVisibility(View.INVISIBLE);
				StartChartDownListLayout();
			}
		});
		myGroup.addView(pdlg);
		pdlg.setVisibility(View.INVISIBLE);
		pdlg.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), pdlg);
	}

	//海图自动下载：缩放进入的海区未安装时，后台下载该海区（每个海区一次）
	void AutoDownLoadArea(int x, int y) {
		int nIndex = chartsurface.CheckInChartAreaList(x, y);
		if (nIndex < 0)
			return;
		String sAreaNo = chartsurface.GetChartAreaNoByIndex(nIndex);
		// An area already in m_DownLoadList is never started again from here, even after an error,
		// so each area downloads automatically at most once per session.
		if (FindDownLoadItem(sAreaNo) == null && CheckDownLoadNet())
			StartBackgroundDownLoad(new String[] { sAreaNo });
	}

	private int GetAreaIndexByNo(String sAreaNo) {
		int nCount = chartsurface.GetChartAreaIndexCount();
		for (int i = 0; i < nCount; i++) {
			if (chartsurface.GetChartAreaNoByIndex(i).equals(sAreaNo))
				return i;
		}
		return -1;
	}

	private DownLoadChartIndex FindDownLoadItem(String sAreaNo) {
		for (DownLoadChartIndex item : m_DownLoadList) {
			if (item.m_sAreaNo.equals(sAreaNo))
				return item;
		}
		return null;
	}

	//海图下载状态列表
	public void StartChartDownListLayout() {
		if (p_chartdownlistlayout != null)
			return;
		startbuttonview.setVisibility(View.INVISIBLE);
		ChartDownListLayout downlist = new ChartDownListLayout(nowcontext, m_bScreen_portrait);
		p_chartdownlistlayout = downlist;
		downlist.CreateListView(nowcontext);
		for (DownLoadChartIndex item : m_DownLoadList) {
			downlist.AppendData(item.m_nID, item.m_nStatus, 0, item.m_sAreaName, item.m_sAreaNo);
			downlist.UpdateListItem(item.m_sAreaNo, item.m_nStatus, item.m_nCurDownBytes, item.m_nTotalDownBytes);
		}
		downlist.setOnCommandListener(new ChartDownListLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCmd, View v, int nParam1, int nParam2, int nParam3) {
				if (nCmd == -1) {
					myGroup.removeView(v);
					p_chartdownlistlayout = null;
					if (p_chartarealistlayout == null)
						startbuttonview.setVisibility(View.VISIBLE);
				}
			}
		});
		myGroup.addView(downlist);
		downlist.setVisibility(View.INVISIBLE);
		downlist.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), downlist, 1);
	}

	//设置菜单中的下载状态信息
	String GetDownLoadStatusInfo() {
		int n = 0;
		for (DownLoadChartIndex item : m_DownLoadList) {
			// Statuses 8, 4 and 5 count as finished; items at 3 give "2个海区下载中" for two areas, and
			// none gives "".
			if (item.m_nStatus != 8 && item.m_nStatus != 4 && item.m_nStatus != 5)
				n++;
		}
		return n > 0 ? String.format("%d个海区下载中", n) : "";
	}

	String GetDownLoadWayInfo() {
		// The stored way indexes DOWNLOADWAY_INFO directly; default 2 gives the third entry.
		return DOWNLOADWAY_INFO[mySharedPreferences.getInt("nDownLoadWay", 2)];
	}

	//海图自动下载开关，打开时选择下载方式
	void SetDownLoadChartSwitch(boolean bOn, SetupMenuLayout setupmenu) {
		// The switch is saved before the dialog, so cancelling keeps it on with the previous
		// download way.
		m_editor.putBoolean("bAutoDownLoadChart", bOn);
		m_editor.commit();
		if (!bOn)
			return;
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		DlgWifi pdlg = new DlgWifi(nowcontext, "海图下载方式");
		pdlg.SetDownLoadWay(mySharedPreferences.getInt("nDownLoadWay", 2));
		myGroup.addView(pdlg);
		if (pdlg.DoModal() == 1) {
			m_editor.putInt("nDownLoadWay", pdlg.GetDownLoadWay());
			m_editor.commit();
		}
		myGroup.removeView(pdlg);
		coverview.setVisibility(View.INVISIBLE);
		setupmenu.SetDownLoadWayInfo(GetDownLoadWayInfo());
	}

	void RegisterDownLoadReceiver() {
		downloadreceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// All four extras are parsed as decimal strings.
				DoDownLoadStatus(intent.getStringExtra("chartareano"), Integer.parseInt(intent.getStringExtra("status")),
						Integer.parseInt(intent.getStringExtra("readlength")), Integer.parseInt(intent.getStringExtra("totallength")));
			}
		};
		IntentFilter filter = new IntentFilter("com.zennero.navigationchart.DownLoadService");
		// From API 33 the receiver is registered as not exported; earlier versions require senders
		// to hold ChartActivity.RECEIVER_PERMISSION instead.
		if (Build.VERSION.SDK_INT >= 33)
			nowcontext.registerReceiver(downloadreceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			nowcontext.registerReceiver(downloadreceiver, filter, ChartActivity.RECEIVER_PERMISSION, null);
	}

	/**
	 * The receiver stays registered until this runs, and a later background download registers it
	 * again.
	 */
	void UnregisterDownLoadReceiver() {
		if (downloadreceiver != null) {
			nowcontext.unregisterReceiver(downloadreceiver);
			downloadreceiver = null;
		}
	}

	//下载服务的进度：3下载中 2下载完毕 4下载出错 6解开中 5解开出错 8安装完毕
	void DoDownLoadStatus(String sAreaNo, int nStatus, int nRead, int nTotal) {
		DownLoadChartIndex item = FindDownLoadItem(sAreaNo);
		// Broadcasts for areas that were not started here are ignored.
		if (item == null)
			return;
		int nOldStatus = item.m_nStatus;
		item.m_nStatus = nStatus;
		item.m_nCurDownBytes = nRead;
		item.m_nTotalDownBytes = nTotal;
		// The status list is updated on every broadcast, progress included, while only changes
		// reach the chart below.
		if (p_chartdownlistlayout != null)
			p_chartdownlistlayout.UpdateListItem(sAreaNo, nStatus, nRead, nTotal);
		// A repeated status, 2, or 3 (set when the service started) stops here; for example 3 to 6
		// sets 6 on the chart, and 6 to 8 then sets 8.
		if (nStatus == nOldStatus || nStatus == 2 || nStatus == 3)
			return;
		SetAreaStatus(sAreaNo, nStatus);
		if (nStatus == 4 || nStatus == 5)
			Toast.makeText(nowcontext, String.format("海区%s数据文件下载出错.", sAreaNo), Toast.LENGTH_LONG).show();
	}
}
