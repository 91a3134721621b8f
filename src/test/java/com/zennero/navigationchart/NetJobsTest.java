/*
 * Robolectric tests that drive the app's network jobs from a fresh start against ChartServer:
 * resource and chart-area downloads, re-downloads of newer area editions, the app update, push
 * messages, version reports, registration and renewal. Each test starts the app through AppHost
 * and acts as a user would, with taps and timed pumps. ModalDriver answers modal dialogs with the
 * given runnables, in the order they are listed. Results are read back from files under the work
 * directory, from the app's shared preferences, and from the forms ChartServer records. The static
 * helpers here are also called from SetupMenuTest.
 */
package com.zennero.navigationchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zennero.stubserver.ChartServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The network jobs, each from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetJobsTest {
	/**
	 * Runs before every test, so a path withheld or a form recorded by one test does not carry
	 * into the next; lastForm and count read ChartServer.received() and rely on this.
	 */
	@Before
	public void serverAsStarted() throws Exception {
		ChartServer.reset(); // nothing withheld, no forms kept, the older area editions
	}

	static SharedPreferences prefs(android.content.Context a) {
		// Mode 0 is Context.MODE_PRIVATE; this is the preferences file whose keys the tests set
		// before a start and check afterwards.
		return a.getSharedPreferences("ChartGIS_KEY", 0);
	}

	static File export(ChartActivity a, String name) {
		// For example, export(a, "A1.002") resolves to <work directory>/ChartGIS/Export/A1.002,
		// where installed area files are expected.
		return new File(a.m_strWorkDirectory, "ChartGIS/Export/" + name);
	}

	/** Setup menu (操作 → 设置), scrolled to the row, which is tapped. */
	static void tapSetupItem(ChartActivity a, int item) {
		ChartHubTest.tapFunctionButton(a);
		// FunButton5 on the function panel opens the setup menu; the pump that follows gives the
		// menu panel time to appear before panelOf looks it up.
		AppHost.tap(a, ChartHubTest.panelOf(a, FunctionLayout.class).findViewById(R.id.FunButton5));
		AppHost.pump(1000);
		View row = ChartHubTest.panelOf(a, SetupMenuLayout.class).findViewById(item);
		// Scrolls first so the row is inside the visible part of the scroll view when it is
		// tapped.
		scrollTo(row);
		AppHost.tap(a, row);
		AppHost.pump(1000);
	}

	/** The user scrolls the scroll view holding v until v is in its middle. */
	static void scrollTo(View v) {
		// Starts at half of v's height and adds each ancestor's top offset up to the ScrollView's
		// direct child, which gives v's middle in the scroll content's coordinates; e.g. height
		// 40, top 200 in a child at top 0 gives y = 220, and a 400 px view then scrolls to 220 −
		// 200 = 20. If there is no ScrollView ancestor, the walk ends in an exception.
		int y = v.getHeight() / 2;
		for (; !(v.getParent() instanceof ScrollView); v = (View) v.getParent())
			y += v.getTop();
		ScrollView sv = (ScrollView) v.getParent();
		// Math.max keeps the scroll offset at 0 or above for rows near the top, where y − half the
		// height would be negative.
		sv.scrollTo(0, Math.max(0, y - sv.getHeight() / 2));
		AppHost.pump(300);
	}

	/** A tap on row i of a list view. */
	static void tapRow(ChartActivity a, View list, int i) {
		// getChildAt counts only the rows on screen, so adapter position i is shifted by the first
		// visible position; e.g. first visible 3 and i = 5 gives child 2.
		AppHost.tap(a, ((ListView) list).getChildAt(i - ((ListView) list).getFirstVisiblePosition()));
		AppHost.pump(500);
	}

	static String rowStatus(View list, int i) {
		// Unlike tapRow, this indexes the children directly, so i matches the adapter position
		// only while the list is scrolled to its top.
		return ((TextView) ((ViewGroup) list).getChildAt(i).findViewById(R.id.ItemStatus)).getText().toString();
	}

	static int areaStatus(ChartActivity a, int i) {
		// Element 2 of the area's status array; the tests compare it with 0, 1, 4 and 8.
		return a.chartsurface.GetChartAreaStatusByIndex(i)[2];
	}

	/** 设置 → 选择海区下载海图, areas (rows) picked, 下载海区数据; the foreground download runs, answered as given. */
	static ChartAreaListLayout downloadInForeground(ChartActivity a, int[] rows, Runnable... answers) {
		// TextItem42 opens the chart-area list, which the download layout keeps in
		// p_chartarealistlayout.
		tapSetupItem(a, R.id.TextItem42);
		ChartAreaListLayout list = a.workdownloadarea.p_chartarealistlayout;
		assertNotNull(list);
		View lv = list.findViewById(R.id.ChartAreaListView1);
		// Each tap picks one area; the row numbers follow the list order, e.g. 0 for A1 and 2 for
		// A3 in the tests below.
		for (int r : rows)
			tapRow(a, lv, r);
		// ChartAreaListButton2 starts the download. The answers go to ModalDriver.run together
		// with these steps, because they handle the dialogs that the download raises.
		ModalDriver.run(() -> {
			AppHost.tap(a, list.findViewById(R.id.ChartAreaListButton2));
			AppHost.pump(500);
			// The download-files layout being cleared is treated as the end of the foreground
			// download, with a 30000 ms limit.
			AppHost.pumpUntil(() -> a.workdownloadarea.p_downloadareafileslayout == null, 30000);
			return 0;
		}, answers);
		return list;
	}

	static long makeTime(ChartActivity a, String areaNo) throws Exception {
		// Reads <area>.003 from the export folder as UTF-8 and returns its fourth comma-separated
		// field as a long, e.g. "a,b,c,12345" gives 12345. It throws if the file is missing or
		// that field is not a number.
		String h = new String(Files.readAllBytes(export(a, areaNo + ".003").toPath()), StandardCharsets.UTF_8);
		return Long.parseLong(h.split(",")[3]);
	}

	/** At the registration gate, as startBehindGate leaves the user: automatic updates off, no news on the server. */
	static ChartActivity startAtGate() throws Exception {
		// Committed before the start, so the start already reads automatic updates as off.
		prefs(org.robolectric.RuntimeEnvironment.getApplication()).edit().putBoolean("bAutoUpdate", false).commit();
		// With the message list withheld, the start finds no push messages to show.
		ChartServer.withhold("update/NewMessageList.xml");
		return AppHost.start(R.id.ok_btn, R.id.ok_btn);
	}

	/** The last form posted to this page. */
	static Map<String, String> lastForm(String path) {
		List<Map<String, String>> forms = ChartServer.received();
		// Walks from the newest form back to the oldest, so the last form posted to path is
		// returned; null if none was posted there.
		for (int i = forms.size() - 1; i >= 0; i--)
			if (path.equals(forms.get(i).get("_path")))
				return forms.get(i);
		return null;
	}

	static long count(String workType, String path) {
		// A form must match both the path and the WorkType; a form without either key is not
		// counted, since equals(null) is false.
		return ChartServer.received().stream()
				.filter(m -> path.equals(m.get("_path")) && workType.equals(m.get("WorkType"))).count();
	}

	@Test
	public void missingResourcesAreDownloadedAtTheNextStart() {
		ChartActivity a = AppHost.start(R.id.ok_btn, R.id.ok_btn);
		File logo = new File(a.m_strWorkDirectory, "ChartGIS/Resource/logoimage.png");
		// assertTrue on delete also proves that the first start had installed the logo.
		assertTrue(logo.delete());
		ChartActivity b = AppHost.start(); // no question: NewResource.zip is fetched and installed
		assertTrue(logo.exists());
		// Back at the registration gate after the resources were restored.
		assertNotNull(b.p_registerpnumberlayout);
	}

	@Test
	public void pickedAreasDownloadInTheForegroundAndAMissingOneIsReported() throws Exception {
		// Withholding A3.zip makes the second picked area (row 2) fail while row 0 still
		// downloads.
		ChartServer.withhold("data/A3.zip");
		ChartActivity a = AppHost.startBehindGate();
		ChartAreaListLayout list = downloadInForeground(a, new int[] {0, 2},
				ModalDriver.tap(a, R.id.ok_btn), // 流量提示 (no WiFi): 下载
				() -> {
					TextView info = (TextView) ModalDriver.find(a, R.id.TextInfo1);
					assertTrue(info.getText().toString(), info.getText().toString().contains("A3"));
					ModalDriver.tap(ModalDriver.find(a, R.id.cancel_btn)); // 海区A3数据文件下载出错，重新下载？ no
				});
		assertTrue(export(a, "A1.002").exists());
		assertTrue(export(a, "a101.000").exists());
		// The downloaded archive and the .004 file are not left in the export folder after
		// installing.
		assertFalse(export(a, "A1.zip").exists() || export(a, "A1.004").exists());
		assertFalse(export(a, "A3.002").exists());
		assertEquals(8, areaStatus(a, 0));
		assertEquals(4, areaStatus(a, 2));
		View lv = list.findViewById(R.id.ChartAreaListView1);
		// A drawing surface is attached so the screenshot shows the chart under the list.
		android.graphics.Bitmap chart = AppHost.attachSurface(a);
		AppHost.pump(1500);
		System.out.println("shot: " + AppHost.screenshot(a, chart, "net_areas_foreground.png"));
		assertEquals("已安装", rowStatus(lv, 0));
		assertEquals("错误", rowStatus(lv, 2));
	}

	@Test
	public void pickedAreaDownloadsInTheBackgroundWithItsProgressListed() {
		ChartActivity a = AppHost.startBehindGate();
		// 海图自动下载 switched on; 下载方式: WiFi及移动网络
		ModalDriver.run(() -> {
			// TextItem41 opens the automatic-download settings; the answers pick radioButton2 and
			// confirm, which the next two asserts read back as true and 1.
			tapSetupItem(a, R.id.TextItem41);
			return 0;
		}, ModalDriver.tap(a, R.id.radioButton2), ModalDriver.tap(a, R.id.ok_btn));
		assertTrue(prefs(a).getBoolean("bAutoDownLoadChart", false));
		assertEquals(1, prefs(a).getInt("nDownLoadWay", -1));
		ChartHubTest.back(a);

		tapSetupItem(a, R.id.TextItem42);
		ChartAreaListLayout list = a.workdownloadarea.p_chartarealistlayout;
		tapRow(a, list.findViewById(R.id.ChartAreaListView1), 1); // A2
		// With automatic download on, this button moves the download to the background and raises
		// the notice below instead of the foreground download.
		AppHost.tap(a, list.findViewById(R.id.ChartAreaListButton2));
		AppHost.pump(1000);
		// the background notice, not to be shown again
		DlgAutoDownAreaInfo info = (DlgAutoDownAreaInfo) ChartHubTest.panelOf(a, DlgAutoDownAreaInfo.class);
		// Ticking checkBox1 before OK is what stores bNoAutoDownAreaInfo.
		AppHost.tap(a, info.findViewById(R.id.checkBox1));
		AppHost.pump(300);
		AppHost.tap(a, info.findViewById(R.id.ok_btn));
		AppHost.pump(1000);
		assertTrue(prefs(a).getBoolean("bNoAutoDownAreaInfo", false));
		ChartDownListLayout downlist = a.workdownloadarea.p_chartdownlistlayout;
		assertNotNull(downlist);

		// the device runs the service the app started
		ShadowActivity sa = shadowOf(a);
		// Robolectric records started services without running them, so the test takes the
		// recorded intent and runs DownLoadService itself, with flags 0 and start id 1.
		Intent service = sa.getNextStartedService();
		assertEquals("A2", service.getStringExtra("chartareano"));
		Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1);
		// Waits up to 20000 ms for area 1 (A2) to reach status 8, which also shows as 已安装 in the
		// download list.
		AppHost.pumpUntil(() -> areaStatus(a, 1) == 8, 20000);
		assertTrue(export(a, "A2.002").exists());
		assertTrue(export(a, "a201.000").exists());
		assertFalse(export(a, "A2.zip").exists());
		AppHost.pump(500);
		System.out.println("shot: " + AppHost.screenshot(a, null, "net_areas_background.png"));
		assertEquals("已安装", rowStatus(downlist.findViewById(R.id.DownLoadListView1), 0));
	}

	@Test
	public void zoomingIntoAnAreaNotInstalledDownloadsItOnlyWithAutomaticDownloadOn() {
		ChartActivity a = AppHost.startBehindGate();
		// Places the view over area A2, whose status is 0 (not installed), before zooming in.
		a.chartsurface.MoveChartToGeo(40.25f, 121.5f); // the user pans to 辽东湾 (A2, not installed)
		SetupMenuTest.spread(a, 40, 160);
		AppHost.pump(500);
		// With automatic download off, zooming in starts no service.
		assertNull(shadowOf(a).getNextStartedService()); // automatic download off: nothing
		assertEquals(0, areaStatus(a, 1));

		ModalDriver.run(() -> {
			tapSetupItem(a, R.id.TextItem41);
			return 0;
		}, ModalDriver.tap(a, R.id.radioButton2), ModalDriver.tap(a, R.id.ok_btn));
		ChartHubTest.back(a);
		// The same zoom as before, now with automatic download switched on.
		SetupMenuTest.spread(a, 40, 160);
		AppHost.pump(1000);
		DlgAutoDownAreaInfo info = (DlgAutoDownAreaInfo) ChartHubTest.panelOf(a, DlgAutoDownAreaInfo.class);
		assertNotNull(info); // 后台下载
		AppHost.tap(a, info.findViewById(R.id.ok_btn));
		AppHost.pump(1000);
		assertNotNull(a.workdownloadarea.p_chartdownlistlayout);
		Intent service = shadowOf(a).getNextStartedService();
		assertEquals("A2", service.getStringExtra("chartareano"));
		ChartHubTest.back(a);
		// A third zoom into the same area, which is already queued, must start no second service.
		SetupMenuTest.spread(a, 40, 160); // once per area, also while it downloads
		AppHost.pump(500);
		assertNull(shadowOf(a).getNextStartedService());
		// The service recorded in the second round is run by hand, as in the background test.
		Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1);
		AppHost.pumpUntil(() -> areaStatus(a, 1) == 8, 20000);
		assertTrue(export(a, "a201.000").exists());
	}

	@Test
	public void anInstalledAreaWithANewerEditionIsDownloadedAgain() throws Exception {
		ChartActivity a = AppHost.startBehindGate();
		// Installs A1 and keeps its file's fourth field so the newer edition can be compared after
		// the restart.
		downloadInForeground(a, new int[] {0}, ModalDriver.tap(a, R.id.ok_btn));
		long made = makeTime(a, "A1");
		// the next start: the server's ChartAreaTimeList.xml has a newer A1
		ChartActivity b = AppHost.restart();
		// The update dialog comes up some time after the start, so the test waits up to 10000 ms
		// for it.
		AppHost.pumpUntil(() -> ChartHubTest.panelOf(b, DlgUpdateAreaInfo.class) != null, 10000);
		View dlg = ChartHubTest.panelOf(b, DlgUpdateAreaInfo.class);
		assertTrue(((TextView) dlg.findViewById(R.id.TextInfo6)).getText().toString().contains("A1"));
		AppHost.tap(b, dlg.findViewById(R.id.ok_btn)); // 立即更新
		AppHost.pump(1000);
		// Updating removes the installed A1 file before anything is downloaded again.
		assertFalse(export(b, "A1.002").exists());
		ChartAreaListLayout list = b.workdownloadarea.p_chartarealistlayout;
		assertNotNull(list);
		assertEquals(View.INVISIBLE, b.coverview.getVisibility());
		assertEquals(1, areaStatus(b, 0)); // picked for download
		// The same download steps as downloadInForeground, without row taps, because A1 is already
		// picked (status 1).
		ModalDriver.run(() -> {
			AppHost.tap(b, list.findViewById(R.id.ChartAreaListButton2));
			AppHost.pump(500);
			AppHost.pumpUntil(() -> b.workdownloadarea.p_downloadareafileslayout == null, 30000);
			return 0;
		}, ModalDriver.tap(b, R.id.ok_btn));
		assertEquals(8, areaStatus(b, 0));
		// The fourth field of A1.003 is larger after the re-download, so the newer edition was
		// installed.
		assertTrue(makeTime(b, "A1") > made);
	}

	@Test
	public void newerAppVersionIsDownloadedAndItsInstallIsAskedFor() throws Exception {
		ChartServer.withhold("update/NewMessageList.xml");
		ChartActivity a = AppHost.start(R.id.ok_btn, R.id.ok_btn); // automatic updates on, as installed
		// Drains the requests the start made for results, so the later
		// getNextStartedActivityForResult returns the settings request.
		while (shadowOf(a).getNextStartedActivityForResult() != null)
			; // (the permission request of the start)
		AppHost.behindGate(a);
		AppHost.pumpUntil(() -> ChartHubTest.panelOf(a, DlgUpdateInfor.class) != null, 10000);
		View dlg = ChartHubTest.panelOf(a, DlgUpdateInfor.class);
		assertEquals("最新APP版本：Ver1.1", ((TextView) dlg.findViewById(R.id.TextInfo3)).getText().toString());
		System.out.println("shot: " + AppHost.screenshot(a, null, "net_app_update.png"));
		ModalDriver.run(() -> {
			AppHost.tap(a, dlg.findViewById(R.id.ok_btn)); // 立即升级
			// peekNextStartedActivityForResult leaves the request in place, so it can still be
			// taken and checked after run returns.
			AppHost.pumpUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null
					&& "android.settings.MANAGE_UNKNOWN_APP_SOURCES".equals(shadowOf(a).peekNextStartedActivityForResult().intent.getAction()), 20000);
			return 0;
		}, ModalDriver.tap(a, R.id.cancel_btn)); // 操作提示 (installs from this app not allowed yet): 继续
		// The update package is saved under the work directory before installation is requested.
		assertTrue(new File(a.m_strWorkDirectory, "ChartGIS/NavigationChart.apk").exists());
		ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.intent.getAction());
		assertEquals(10086, settings.requestCode);
		// the user allows it and comes back: the package fails the name/signature check
		shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(true);
		shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
		assertEquals("升级文件与本软件的包名或签名不一致，不能安装.", ShadowToast.getTextOfLatestToast());
		// Drains every started activity and checks that none of them is ACTION_VIEW.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
			assertFalse(Intent.ACTION_VIEW.equals(i.getAction())); // no install screen
	}

	@Test
	public void pushMessagesShowOnceAndAHiddenOneStaysHidden() {
		// Committed before the start so no update dialog comes before the push messages.
		prefs(org.robolectric.RuntimeEnvironment.getApplication()).edit().putBoolean("bAutoUpdate", false).commit();
		ChartActivity a = AppHost.start(R.id.ok_btn, R.id.ok_btn);
		// The answers in order: the renewal notice is closed, then message 1 is checked and
		// closed, then message 2 is hidden for good and closed.
		AppHost.behindGate(a, ModalDriver.tap(a, R.id.cancel_btn), // renewal notice
				() -> {
					assertTrue(((TextView) ModalDriver.find(a, R.id.TextInfo1)).getText().toString().contains("辽东湾"));
					System.out.println("shot: " + AppHost.screenshot(a, null, "net_push.png"));
					ModalDriver.tap(ModalDriver.find(a, R.id.cancel_btn)); // message 1: 关闭
				},
				ModalDriver.tap(a, R.id.checkBox1), ModalDriver.tap(a, R.id.cancel_btn)); // message 2: 以后将不再显示此信息, 关闭
		// Message 1 was shown once, and message 2 carries its hide flag.
		assertEquals(1, prefs(a).getInt("nPushMessageShowTimes_1", 0));
		assertTrue(prefs(a).getBoolean("nPushMessageInHide_2", false));
		// the next start shows neither (a dialog would be left unanswered)
		AppHost.restart();
		// The count for message 1 is unchanged after the restart, so it was not shown again.
		assertEquals(1, prefs(a).getInt("nPushMessageShowTimes_1", 0));
	}

	@Test
	public void versionReportIsSentOncePerVersionAndValidity() {
		ChartActivity a = AppHost.startBehindGate();
		// lastUploadValidDate is written once the report has gone out, so the test waits for it to
		// be non-empty.
		AppHost.pumpUntil(() -> !prefs(a).getString("lastUploadValidDate", "").isEmpty(), 10000);
		// WorkType 106 forms to /interchange.php are the version reports; exactly one is expected.
		assertEquals(1, count("106", "/interchange.php"));
		Map<String, String> report = ChartServer.versionReports().get(0);
		assertEquals(String.valueOf(a.m_CurrentVersion.vercode), report.get("ChartVer"));
		assertEquals(prefs(a).getString("lastUploadValidDate", ""), report.get("ValidDate"));
		assertEquals(a.m_CurrentVersion.vername, prefs(a).getString("lastUploadChartVerName", ""));
		AppHost.restart();
		AppHost.pump(2000);
		// Still one after the restart, since neither the version nor the validity date changed.
		assertEquals(1, count("106", "/interchange.php"));
	}

	@Test
	public void registrationIsRefusedBehindTheStart() throws Exception {
		ChartActivity a = startAtGate();
		// the phone-number dialog sends the number; no code comes back
		RegisterPNumberLayout pnumber = a.p_registerpnumberlayout;
		((EditText) pnumber.findViewById(R.id.EditText1)).setText("13912345678");
		// Sending the number posts a WorkType 103 form; since no code comes back, the app shows
		// the failure toast that the next line waits for.
		AppHost.tap(a, pnumber.findViewById(R.id.sendmessage_btn));
		AppHost.pumpUntil(() -> "验证码发送失败，请检查手机工作状态...".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("103", lastForm("/interchange.php").get("WorkType"));
		assertEquals("13912345678", lastForm("/interchange.php").get("AndroidNumber"));
		assertNotNull(a.p_registerpnumberlayout);

		// behind the start: 设置 → 注册码 shows the machine code and asks the server for the code
		AppHost.behindGate(a);
		// TextItem65 opens the registration-code layout.
		tapSetupItem(a, R.id.TextItem65);
		RegisterCodeLayout code = a.p_registercodelayout;
		assertNotNull(code);
		// The machine code is the two longs joined by "-", the same string shown in TextInfo2 and
		// sent as SystemID.
		long[] m = a.chartsurface.GetMachineCode(a.phonebasicvalue.GetUniquePsuedoID());
		assertEquals(m[0] + "-" + m[1], ((TextView) code.findViewById(R.id.TextInfo2)).getText().toString());
		scrollTo(code.findViewById(R.id.download_btn));
		AppHost.tap(a, code.findViewById(R.id.download_btn));
		// The download button posts a WorkType 101 form; the server gives no code, so the app
		// shows the 未授权 toast.
		AppHost.pumpUntil(() -> "注册信息未授权，请等待.".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("101", lastForm("/interchange.php").get("WorkType"));
		assertEquals(m[0] + "-" + m[1], lastForm("/interchange.php").get("SystemID"));
		System.out.println("shot: " + AppHost.screenshot(a, null, "net_register_code.png"));
		// a typed code is refused
		((EditText) code.findViewById(R.id.EditText1)).setText("12345");
		((EditText) code.findViewById(R.id.EditText2)).setText("67890");
		((EditText) code.findViewById(R.id.EditText3)).setText("13579");
		AppHost.tap(a, code.findViewById(R.id.ok_btn));
		AppHost.pump(1000);
		assertEquals("注册码错误，请检查.", ShadowToast.getTextOfLatestToast());
		// A refused code closes the layout and leaves register code element 0 at 0.
		assertNull(a.p_registercodelayout);
		assertEquals(0, a.chartsurface.GetRegisterCode()[0]);
	}

	@Test
	public void renewalAsksThePaymentPageAndShowsItUnpaid() throws Exception {
		ChartActivity a = startAtGate();
		// The pay button ok_btn is disabled, so other_btn is used to ask for a payment QR code.
		Runnable qrPay = () -> { // 付费项目: no WeChat, so no app pay; a payment QR code is asked for
			assertFalse(((ButtonView) ModalDriver.find(a, R.id.ok_btn)).m_bEnableButton);
			ModalDriver.tap(ModalDriver.find(a, R.id.other_btn));
		};
		// from the validity check at the start (no validity): 付费
		AppHost.behindGate(a, ModalDriver.tap(a, R.id.ok_btn), qrPay);
		// String.valueOf turns a missing toast into "null" so contains does not throw; the test
		// waits until one WorkType 101 form has reached /weixinpay.php and the unpaid toast is
		// shown.
		AppHost.pumpUntil(() -> count("101", "/weixinpay.php") == 1 && String.valueOf(ShadowToast.getTextOfLatestToast()).contains("未支付"), 10000);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("微信支付："));
		assertEquals("NATIVE", lastForm("/weixinpay.php").get("trade_type"));
		// from 设置 → 版本信息 → 续费
		ModalDriver.run(() -> {
			// TextItem64 opens the version information, where payment_btn leads to the same
			// payment choice.
			tapSetupItem(a, R.id.TextItem64);
			return 0;
		}, ModalDriver.tap(a, R.id.payment_btn), qrPay);
		// A second WorkType 101 form shows that this path also asked for a payment.
		AppHost.pumpUntil(() -> count("101", "/weixinpay.php") == 2, 10000);
		AppHost.pump(500);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("未支付"));
	}
}
