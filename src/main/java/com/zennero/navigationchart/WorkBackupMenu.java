/*
 * Serves the data menu of the chart screen: timed and manual backups, restoring a chosen backup,
 * and Bluetooth sending and receiving of course lines and marks. Every exported file comes from
 * MakeDataFile, which collects file bytes through chartsurface and the ChartGIS work directory and
 * writes a header, an XML index and the raw file contents in one file. Each window is added to
 * myGroup, shown with AnimationShow and handled through an anonymous OnCommand listener; closing a
 * window removes it and brings startbuttonview back. Timer settings and window types persist in
 * SharedPreferences through m_editor, and CheckBackupTimer compares the stored last backup time
 * with the interval.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

//数据管理菜单：定时备份、备份恢复、蓝牙发送和接收航线/标注/全部数据
public class WorkBackupMenu {
	private Context nowcontext;
	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor m_editor;
	private MyViewGroup myGroup;
	private CoverView coverview;
	private StartButtonView startbuttonview;
	private ChartSurfaceView chartsurface;
	private boolean m_bScreen_portrait;
	/**
	 * Root of all ChartGIS paths used here: Backup, Track, MarkFlag.txt and the Bluetooth send
	 * file.
	 */
	private String m_strWorkDirectory;

	public WorkBackupMenu(Context context, SharedPreferences sp, SharedPreferences.Editor editor, MyViewGroup group,
			CoverView cover, StartButtonView startbutton, ChartSurfaceView view, boolean bScreenPortrait, String strWorkDirectory) {
		nowcontext = context;
		mySharedPreferences = sp;
		m_editor = editor;
		myGroup = group;
		coverview = cover;
		startbuttonview = startbutton;
		chartsurface = view;
		m_bScreen_portrait = bScreenPortrait;
		m_strWorkDirectory = strWorkDirectory;
	}

	String GetBackupDir() {
		return m_strWorkDirectory + "/ChartGIS/Backup";
	}

	String GetSendFilePath() {
		// Every Bluetooth send writes this same path, so each send replaces the file of the one
		// before.
		return m_strWorkDirectory + "/ChartGIS/BToothSend.TXT";
	}

	/**
	 * Empty when the timer is off; otherwise the interval with default 7, for example "每7天".
	 */
	String GetBackupTimerInfo() {
		if (!mySharedPreferences.getBoolean("BackupTimer_Open", false))
			return "";
		return String.format("每%d天", mySharedPreferences.getInt("BackupTimer_Days", 7));
	}

	//数据管理菜单
	void StartBackupMenuLayout() {
		BackupMenuLayout backupmenu = new BackupMenuLayout(nowcontext, m_bScreen_portrait);
		backupmenu.SetBackupTimerSwitch(mySharedPreferences.getBoolean("BackupTimer_Open", false));
		backupmenu.SetBackupTimerInfo(GetBackupTimerInfo());
		myGroup.addView(backupmenu);
		backupmenu.setOnCommandListener(new BackupMenuLayout.OnCommandListener() {
			public void OnCommand(int nCommand, View view, int nValue, int nWndType) {
				BackupMenuLayout layout = (BackupMenuLayout) view;
				// Every command other than the timer switch removes the menu first, so the
				// handlers below always start with the menu gone.
				if (nCommand == R.id.TextItem11) {  //定时备份开关，菜单不关闭
					SetBackupTimer(layout, nValue == 1);
					return;
				}
				myGroup.removeView(layout);
				if (nCommand == -1) {
					// A -1 command saves the window type the menu reports, so the next
					// StartBackupMenuLayout reopens it the same way.
					m_editor.putInt("BackupMenu_WndType", nWndType);
					m_editor.commit();
					startbuttonview.setVisibility(View.VISIBLE);
				} else if (nCommand == R.id.TextItem12) {  //立即备份
					if (MakeBackupFile() != null)
						Toast.makeText(nowcontext, "数据备份完成", Toast.LENGTH_SHORT).show();
					startbuttonview.setVisibility(View.VISIBLE);
				} else if (nCommand == R.id.TextItem13)
					StartBackupListLayout();
				else if (nCommand == R.id.TextItem21)
					StartBTcourseListLayout();
				else if (nCommand == R.id.TextItem22)
					StartBTmarkListLayout();
				else if (nCommand == R.id.TextItem23) {  //全部数据
					// Sending all data builds the same "Backup" content as a backup file, but
					// writes it to the send file.
					int[] nCount = MakeDataFile("Backup", null, null, GetSendFilePath());
					if (nCount != null)
						StartBToothDataSender("蓝牙发送全部数据", nCount);
					else
						startbuttonview.setVisibility(View.VISIBLE);
				} else if (nCommand == R.id.TextItem31)
					StartBToothDataServer();
				else
					startbuttonview.setVisibility(View.VISIBLE);
			}
		});
		// A stored type 0 is treated as 1, as is a missing preference.
		int wndType = mySharedPreferences.getInt("BackupMenu_WndType", 1);
		if (wndType == 0)
			wndType = 1;
		backupmenu.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), backupmenu, wndType);
	}

	//打开定时备份时输入间隔天数
	void SetBackupTimer(BackupMenuLayout layout, boolean bOpen) {
		// Only switching on asks for the interval; switching off skips straight to storing false.
		if (bOpen) {
			coverview.setVisibility(View.VISIBLE);
			myGroup.bringChildToFront(coverview);
			DlgBackupTimer pdlg = new DlgBackupTimer(nowcontext, mySharedPreferences.getInt("BackupTimer_Days", 7));
			myGroup.addView(pdlg);
			int nRet = pdlg.DoModal();
			int nDays = 0;
			try {
				// Input that is not a number leaves nDays at 0, which turns the timer off below.
				nDays = pdlg.GetTimerDays();
			} catch (NumberFormatException e) {
			}
			myGroup.removeView(pdlg);
			coverview.setVisibility(View.INVISIBLE);
			// The timer stays on only when the dialog returns 1 and the days are positive, so
			// cancelling or entering 0 switches it off.
			bOpen = nRet == 1 && nDays > 0;
			if (bOpen)
				m_editor.putInt("BackupTimer_Days", nDays);
		}
		m_editor.putBoolean("BackupTimer_Open", bOpen);
		m_editor.commit();
		layout.SetBackupTimerSwitch(bOpen);
		layout.SetBackupTimerInfo(GetBackupTimerInfo());
		// Checking right away means a timer switched on for the first time, with BackupTimer_Last
		// still 0, writes a backup at once.
		CheckBackupTimer();
	}

	//定时备份：到期时写一个备份文件
	void CheckBackupTimer() {
		if (!mySharedPreferences.getBoolean("BackupTimer_Open", false))
			return;
		// Seconds since the epoch, stored as an int in BackupTimer_Last.
		int nNow = (int) (System.currentTimeMillis() / 1000);
		// With 7 days the limit is 7 * 86400 = 604800 s, so a backup made 600000 s ago returns
		// here and one made 700000 s ago goes on.
		if (nNow - mySharedPreferences.getInt("BackupTimer_Last", 0) < mySharedPreferences.getInt("BackupTimer_Days", 7) * 86400)
			return;
		// The last time is stored only after a successful backup, so a failed one is tried again
		// at the next check.
		if (MakeBackupFile() != null) {
			m_editor.putInt("BackupTimer_Last", nNow);
			m_editor.commit();
		}
	}

	//备份文件 ChartGIS/Backup/BackupYYYYMMDD_HHMMSS.TXT
	String MakeBackupFile() {
		new File(GetBackupDir()).mkdirs();
		// Locale.US keeps the digits ASCII, and the yyyyMMdd_HHmmss pattern makes name order match
		// time order, which StartBackupListLayout relies on when it sorts.
		String sFilePath = GetBackupDir() + "/Backup" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".TXT";
		if (MakeDataFile("Backup", null, null, sFilePath) == null) {
			Toast.makeText(nowcontext, "数据备份出现错误，请检查...", Toast.LENGTH_SHORT).show();
			return null;
		}
		return sFilePath;
	}

	/**
	 * Returns null when the path is not a regular file, when reading fails, or when the single
	 * read call returns fewer bytes than the file length; an empty file gives an empty array.
	 */
	static byte[] ReadFileBytes(String sFilePath) {
		File file = new File(sFilePath);
		if (!file.isFile())
			return null;
		byte[] buf = new byte[(int) file.length()];
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			int nRead = fin.read(buf);
			fin.close();
			return nRead == buf.length ? buf : null;
		} catch (IOException e) {
			if (fin != null)
				try {
					fin.close();
				} catch (IOException e2) {
				}
			return null;
		}
	}

	/**
	 * A null array never matches, so a null ID list selects nothing.
	 */
	static boolean InArray(int[] nArray, int nValue) {
		if (nArray != null)
			for (int n : nArray)
				if (n == nValue)
					return true;
		return false;
	}

	/**
	 * XOR of every byte taken unsigned, always 0 to 255; for example bytes 0x01 and 0x03 give 2.
	 */
	static int GetXOR(byte[] buf) {
		int nXOR = 0;
		for (byte b : buf)
			nXOR ^= b & 0xff;
		return nXOR;
	}

	/**
	 * HTTRK9K 数据文件（DlgBToothDataServer 读取的格式）：20字节文件头 "HTTRK9K"+XML长度(8位)+"KF3"+CRLF，
	 * XML，再依次是航线文件、标注文件、航迹文件。Backup 取全部航线、MarkFlag.txt 和全部航迹；
	 * BToothCourse / BToothMark 只取选中的航线或标注。返回 {航线数, 标注数, 航迹数}，出错为 null。
	 */
	int[] MakeDataFile(String sFileType, int[] nCourseIDs, int[] nMarkIDs, String sFilePath) {
		// Course line files and track files are both read from this directory.
		String sTrackDir = m_strWorkDirectory + "/ChartGIS/Track/";
		boolean bBackup = sFileType.equals("Backup");
		ArrayList<String> courseNames = new ArrayList<String>();
		ArrayList<byte[]> courseFiles = new ArrayList<byte[]>();
		int nLineCount = chartsurface.GetCourseLineCount();
		for (int i = 0; i < nLineCount; i++) {
			CourseLine courseline = chartsurface.GetCourseLineByIndex(i);
			// Outside "Backup" only course lines whose IDs are listed are taken; BToothMark passes
			// null and therefore takes none.
			if (!bBackup && !InArray(nCourseIDs, courseline.m_nID))
				continue;
			// A file that cannot be read is left out of both the XML and the counts.
			byte[] buf = ReadFileBytes(sTrackDir + courseline.m_sFileName);
			if (buf != null) {
				courseNames.add(courseline.m_sFileName);
				courseFiles.add(buf);
			}
		}
		byte[] markFile = null;
		int nMarkCount = 0;
		// A backup takes MarkFlag.txt as a whole, while its count covers the marks with ID 0 or
		// above in the chart's list.
		if (bBackup) {
			markFile = ReadFileBytes(m_strWorkDirectory + "/ChartGIS/MarkFlag.txt");
			int nCount = chartsurface.GetMarkListCount();
			for (int i = 0; i < nCount; i++)
				if (chartsurface.GetMarkClassFromList(i).m_nID >= 0)
					nMarkCount++;
		} else if (nMarkIDs != null && nMarkIDs.length > 0) {
			// Selected marks are joined into one text using the per-ID strings from chartsurface,
			// and the count is the number of IDs passed.
			String sMarks = "";
			for (int nID : nMarkIDs)
				sMarks += chartsurface.GetMarkFileStringByID(nID);
			markFile = sMarks.getBytes();
			nMarkCount = nMarkIDs.length;
		}
		ArrayList<String> trackNames = new ArrayList<String>();
		ArrayList<byte[]> trackFiles = new ArrayList<byte[]>();
		if (bBackup) {
			int nTrackCount = chartsurface.GetTrackFileCount();
			for (int i = 0; i < nTrackCount; i++) {
				String sName = chartsurface.GetTrackFileName(chartsurface.GetTrackFileIndex(i)[1]);
				byte[] buf = ReadFileBytes(sTrackDir + sName);
				if (buf != null) {
					trackNames.add(sName);
					trackFiles.add(buf);
				}
			}
		}
		// An empty mark file is treated like none, giving Files="0" in the XML and a mark count of
		// 0 in the result.
		if (markFile != null && markFile.length == 0)
			markFile = null;

		// The fileID is the time in seconds, and the backup list uses it as its key, so two files
		// written in the same second share one ID.
		int nID = (int) (System.currentTimeMillis() / 1000);
		StringBuilder sXML = new StringBuilder();
		// The context must be a ChartActivity for the version name; any other context throws
		// ClassCastException here.
		sXML.append(String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<HTTRK9K versionCode=\"9200\" versionName=\"%s\" fileType=\"%s\" fileID=\"%d\">\r\n",
				((ChartActivity) nowcontext).m_CurrentVersion.vername, sFileType, nID));
		sXML.append(String.format("<CourseFile Files=\"%d\">\r\n", courseFiles.size()));
		for (int i = 0; i < courseFiles.size(); i++)
			sXML.append(String.format("<Course FileName=\"%s\" FileSize=\"%d\" XOR=\"%d\"/>\r\n", courseNames.get(i), courseFiles.get(i).length, GetXOR(courseFiles.get(i))));
		sXML.append("</CourseFile>\r\n");
		if (markFile != null)
			sXML.append(String.format("<MarkFile Files=\"1\" FileSize=\"%d\" MarkCount=\"%d\" XOR=\"%d\"/>\r\n", markFile.length, nMarkCount, GetXOR(markFile)));
		else
			sXML.append("<MarkFile Files=\"0\"/>\r\n");
		sXML.append(String.format("<TrackFile Files=\"%d\">\r\n", trackFiles.size()));
		for (int i = 0; i < trackFiles.size(); i++)
			sXML.append(String.format("<Track FileName=\"%s\" FileSize=\"%d\" XOR=\"%d\"/>\r\n", trackNames.get(i), trackFiles.get(i).length, GetXOR(trackFiles.get(i))));
		sXML.append("</TrackFile>\r\n</HTTRK9K>\r\n");
		// The header stores this byte length, so a reader can find where the XML ends and the file
		// data begins.
		byte[] xml = sXML.toString().getBytes();

		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(sFilePath);
			// 7 + 8 + 3 + 2 = 20 bytes; an XML of 1234 bytes gives "HTTRK9K00001234KF3\r\n".
			fout.write(String.format("HTTRK9K%08dKF3\r\n", xml.length).getBytes());
			fout.write(xml);
			// Contents follow in the order of the XML entries (courses, marks, tracks), so the
			// FileSize values are enough to split them again.
			for (byte[] buf : courseFiles)
				fout.write(buf);
			if (markFile != null)
				fout.write(markFile);
			for (byte[] buf : trackFiles)
				fout.write(buf);
			fout.close();
		} catch (IOException e) {
			if (fout != null)
				try {
					fout.close();
				} catch (IOException e2) {
				}
			// A failed write removes the partial file, so no half-written backup or send file
			// remains.
			new File(sFilePath).delete();
			return null;
		}
		// Order is courses, marks and tracks, matching the nCount indexes StartBToothDataSender
		// reads.
		return new int[] { courseFiles.size(), markFile != null ? nMarkCount : 0, trackFiles.size() };
	}

	//恢复以后重新装入航线并重画，标注和航迹由海图引擎按文件重新读入
	void ShowRestoredData() {
		chartsurface.ReLoadCourseList();
		chartsurface.DrawChart(false);
	}

	//备份文件列表：选择、删除、恢复
	void StartBackupListLayout() {
		final BackupListLayout backuplistlayout = new BackupListLayout(nowcontext, m_bScreen_portrait);
		backuplistlayout.CreateListView(nowcontext);
		final HashMap<Integer, String> backupFiles = new HashMap<Integer, String>();
		// listFiles returns null when the directory does not exist, which leaves the list empty.
		File[] files = new File(GetBackupDir()).listFiles();
		if (files != null) {
			Arrays.sort(files);
			// Reverse path order puts the latest timestamped names first.
			for (int i = files.length - 1; i >= 0; i--) {  //新的在前
				BackupFileStruct head = DlgBToothDataServer.GetBackupHead(files[i].getPath());
				// A file is skipped when its header gives a negative ID, its type is not "Backup",
				// or its fileID has already appeared.
				if (head.m_nID < 0 || !"Backup".equals(head.sFileType) || backupFiles.containsKey(head.m_nID))
					continue;
				backupFiles.put(head.m_nID, files[i].getPath());
				backuplistlayout.AppendData(head.m_nID, R.drawable.ic_backup2, head.sFileName,
						String.format("%s  航线%d 标注%d 航迹%d", head.sDate, head.nCourseFileCount, head.nMarkCount, head.nTrackFileCount));
			}
		}
		myGroup.addView(backuplistlayout);
		backuplistlayout.setVisibility(View.INVISIBLE);
		int wndType = mySharedPreferences.getInt("BackupList_WndType", 1);
		if (wndType == 0)
			wndType = 1;
		backuplistlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), backuplistlayout, wndType);
		backuplistlayout.setOnCommandListener(new BackupListLayout.OnCommandListener() {
			public void OnCommand(int nCommand, View view, int nFileID, int nWndType) {
				// Only -1 closes the list; the commands for selecting, deleting and restoring keep
				// it open.
				if (nCommand == -1) {
					m_editor.putInt("BackupList_WndType", nWndType);
					m_editor.commit();
					myGroup.removeView(backuplistlayout);
					startbuttonview.setVisibility(View.VISIBLE);
				} else if (nCommand == 0 || nCommand == 1) {  //选中
					backuplistlayout.SetEnableButton1(true);
					backuplistlayout.SetEnableButton2(true);
				} else if (nCommand == 3) {  //已删除，没有选中项
					backuplistlayout.SetEnableButton1(false);
					backuplistlayout.SetEnableButton2(false);
				} else if (nCommand == 5) {  //删除
					// The map entry is removed first, so a later command with the same ID cannot
					// find the deleted file.
					new File(backupFiles.remove(nFileID)).delete();
					backuplistlayout.RemoveBackupFileFromList(nFileID);
				} else if (nCommand == 6) {  //开始恢复备份
					String sFilePath = backupFiles.get(nFileID);
					// The header is read again at restore time instead of being kept from when the
					// list was built.
					BackupFileStruct head = DlgBToothDataServer.GetBackupHead(sFilePath);
					if (head.m_nID >= 0 && DlgBToothDataServer.StartRestore(m_strWorkDirectory, sFilePath, head)) {
						ShowRestoredData();
						Toast.makeText(nowcontext, "备份数据恢复完成", Toast.LENGTH_SHORT).show();
						backuplistlayout.CloseWorkWnd();
					} else
						Toast.makeText(nowcontext, "备份数据恢复出现错误，请检查...", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	//选择航线蓝牙发送
	void StartBTcourseListLayout() {
		final BTcourseListLayout btcourselistlayout = new BTcourseListLayout(nowcontext, m_bScreen_portrait);
		btcourselistlayout.CreateListView(nowcontext);
		int nLineCount = chartsurface.GetCourseLineCount();
		for (int i = 0; i < nLineCount; i++) {
			CourseLine courseline = chartsurface.GetCourseLineByIndex(i);
			// A course line with no dots is listed at 0, 0.
			float flatitude = 0.0f, flongtitude = 0.0f;
			if (courseline.GetCourseDotCount() > 0) {
				flatitude = courseline.GetCourseDot(0).m_flatitude;
				flongtitude = courseline.GetCourseDot(0).m_flongtitude;
			}
			btcourselistlayout.AppendData(courseline.m_bShowFlag, courseline.m_nID, courseline.m_sCourseName,
					courseline.m_nModifyTime, flatitude, flongtitude);
		}
		myGroup.addView(btcourselistlayout);
		btcourselistlayout.setVisibility(View.INVISIBLE);
		int wndType = mySharedPreferences.getInt("BTCourseList_WndType", 1);
		if (wndType == 0)
			wndType = 1;
		btcourselistlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), btcourselistlayout, wndType);
		btcourselistlayout.setOnCommandListener(new BTcourseListLayout.OnCommandListener() {
			public void OnCommand(int nCommand, View view, int nCourseID, boolean bShowFlag, boolean bSelected, int nWndType) {
				if (nCommand == -1) {
					m_editor.putInt("BTCourseList_WndType", nWndType);
					m_editor.commit();
					myGroup.removeView(btcourselistlayout);
					startbuttonview.setVisibility(View.VISIBLE);
				} else if (nCommand == 0)  //选中或取消
					btcourselistlayout.SetEnableButton2(btcourselistlayout.CheckAnySelect());
				else if (nCommand == 6) {  //开始蓝牙发送
					// The file is built before the list is removed; if building fails, only the
					// start button comes back.
					int[] nCount = MakeDataFile("BToothCourse", btcourselistlayout.GetSelectedIDArray(), null, GetSendFilePath());
					myGroup.removeView(btcourselistlayout);
					if (nCount != null)
						StartBToothDataSender("蓝牙发送航线", nCount);
					else
						startbuttonview.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	//选择标注蓝牙发送
	void StartBTmarkListLayout() {
		final BTmarkListLayout btmarklistlayout = new BTmarkListLayout(nowcontext, m_bScreen_portrait);
		btmarklistlayout.CreateListView(nowcontext);
		int nMarkCount = chartsurface.GetMarkListCount();
		for (int i = 0; i < nMarkCount; i++) {
			MarkClass mark = chartsurface.GetMarkClassFromList(i);
			// Marks with a negative ID are left out here, the same rule MakeDataFile uses to count
			// marks for a backup.
			if (mark.m_nID >= 0)
				btmarklistlayout.AppendData(mark);
		}
		myGroup.addView(btmarklistlayout);
		btmarklistlayout.setVisibility(View.INVISIBLE);
		int wndType = mySharedPreferences.getInt("BTMarkList_WndType", 1);
		if (wndType == 0)
			wndType = 1;
		btmarklistlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), btmarklistlayout, wndType);
		btmarklistlayout.setOnCommandListener(new BTmarkListLayout.OnCommandListener() {
			public void OnCommand(int nCommand, View view, int nMarkID, boolean bShowFlag, boolean bSelected, int nWndType) {
				if (nCommand == -1) {
					m_editor.putInt("BTMarkList_WndType", nWndType);
					m_editor.commit();
					myGroup.removeView(btmarklistlayout);
					startbuttonview.setVisibility(View.VISIBLE);
				} else if (nCommand == 0)
					btmarklistlayout.SetEnableButton2(btmarklistlayout.CheckAnySelect());
				else if (nCommand == 6) {
					int[] nCount = MakeDataFile("BToothMark", null, btmarklistlayout.GetSelectedIDArray(), GetSendFilePath());
					myGroup.removeView(btmarklistlayout);
					if (nCount != null)
						StartBToothDataSender("蓝牙发送标注", nCount);
					else
						startbuttonview.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	//蓝牙发送已生成的数据文件
	void StartBToothDataSender(String sTitle, int[] nCount) {
		// The cover is raised over every other child before the dialog is added, so only the
		// dialog takes touches.
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		// nCount must hold at least three values, in the order MakeDataFile returns.
		DlgBToothDataSender dlg = new DlgBToothDataSender(nowcontext, chartsurface, sTitle, GetSendFilePath(), nCount[0], nCount[1], nCount[2]);
		dlg.SetImageID(R.drawable.ic_bluetooth);
		myGroup.addView(dlg);
		dlg.setVisibility(View.INVISIBLE);
		dlg.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), dlg);
		dlg.setOnCommandListener(new DlgNoModalView.OnCommandListener() {
			public void OnCommand(int nCommand, View view, int nValue) {
				if (nCommand == -1) {
					myGroup.removeView(view);
					coverview.setVisibility(View.INVISIBLE);
					startbuttonview.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	//蓝牙接收数据，接收完成后按“保存”
	void StartBToothDataServer() {
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		// The receiver gets the work directory and shared state so it can save the received data
		// itself through SaveDataFile.
		final DlgBToothDataServer dlg = new DlgBToothDataServer(nowcontext, mySharedPreferences, m_editor, myGroup, coverview,
				chartsurface, "蓝牙接收数据", m_strWorkDirectory);
		dlg.SetImageID(R.drawable.ic_bluetooth);
		myGroup.addView(dlg);
		dlg.setVisibility(View.INVISIBLE);
		dlg.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), dlg);
		dlg.setOnCommandListener(new DlgNoModalView.OnCommandListener() {
			public void OnCommand(int nCommand, View view, int nValue) {
				if (nCommand == 1) {  //保存
					// Only a received file of type "Backup" reloads the chart; marks or courses
					// alone just show the message.
					if (dlg.SaveDataFile()) {
						if ("Backup".equals(dlg.m_sFileType))
							ShowRestoredData();
						Toast.makeText(nowcontext, "蓝牙接收数据已保存", Toast.LENGTH_SHORT).show();
					}
				}
				// Save closes the dialog whether or not saving worked, just as -1 does.
				if (nCommand == 1 || nCommand == -1) {
					myGroup.removeView(view);
					coverview.setVisibility(View.INVISIBLE);
					startbuttonview.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
