/*
 * Robolectric tests of the setup menu, each reached the way a user reaches it: the function
 * button, then 设置, then rows scrolled into view and tapped. Results are checked through the chart
 * surface's getters, the app's shared preferences, the panels and activities that open, and
 * screenshots. Several tests restart the app to show that a setting was kept. Helpers create the
 * touches a finger would: corner-button taps, seek-bar drags and a two-finger spread. They also
 * measure the chart, by the brightness of a pixel or the own ship's length on screen.
 */
package com.zennero.navigationchart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The setup menu (function panel → 设置), the windows and panels its items open, help and sharing. */
@RunWith(RobolectricTestRunner.class)
public class SetupMenuTest {
	/** Opens the setup menu the way a user does: the function button, then 设置. */
	static SetupMenuLayout openSetupMenu(ChartActivity a) {
		ChartHubTest.tapFunctionButton(a);
		AppHost.tap(a, ChartHubTest.panelOf(a, FunctionLayout.class).findViewById(R.id.FunButton5));
		AppHost.pump(1000);
		// The pump above gives the menu time to open before p_setupmenulayout is read.
		return a.p_setupmenulayout;
	}

	/** Scrolls a menu row into view (as a finger drag would), then taps it. */
	static void tapRow(ChartActivity a, View panel, int id) {
		// Adds the tops of the row and its parents up to the ScrollView's direct child, then
		// scrolls so the row sits a third of the way down; e.g. a row at 600 in a 900 px view
		// scrolls to 300.
		View sv = panel.findViewById(R.id.ScrollView), tv = panel.findViewById(id);
		int y = 0;
		for (View v = tv; v.getParent() != sv; v = (View) v.getParent())
			y += v.getTop();
		// Math.max keeps the offset at 0 or above for rows in the first third of the content.
		sv.scrollTo(0, Math.max(0, y - sv.getHeight() / 3));
		AppHost.pump(100);
		AppHost.tap(a, tv);
		AppHost.pump(800);
	}

	/** A tap on the start button's row above the corner buttons: help (left) or portrait (right). */
	static void tapUpperStartButton(ChartActivity a, boolean bRight) {
		float d = a.getResources().getDisplayMetrics().density;
		// 33 dp in from the left or right edge and 91 dp above the bottom of startbuttonview; at
		// density 2 and width 720 the right tap is at x = 654, y = height − 182.
		float x = bRight ? a.startbuttonview.getWidth() - 33 * d : 33 * d, y = a.startbuttonview.getHeight() - 91 * d;
		AppHost.touch(a, MotionEvent.ACTION_DOWN, x, y);
		AppHost.touch(a, MotionEvent.ACTION_UP, x, y);
		AppHost.pump(500);
	}

	static int brightness(Bitmap b, int x, int y) {
		int c = b.getPixel(x, y);
		// Sum of the red, green and blue channels, from 0 to 765; alpha is ignored.
		return ((c >> 16) & 0xff) + ((c >> 8) & 0xff) + (c & 0xff);
	}

	static ChartActivity restart() {
		// A plain start, then past the gate, so settings the previous run saved can be checked.
		return AppHost.behindGate(AppHost.start());
	}

	@Test
	public void dayNightModeDarkensTheChart() {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		AppHost.pump(1000);
		// Samples one chart pixel three quarters across and a quarter down, once before and once
		// after night mode is switched on.
		int x = a.myGroup.getWidth() * 3 / 4, y = a.myGroup.getHeight() / 4, day = brightness(chart, x, y);
		tapRow(a, openSetupMenu(a), R.id.TextItem11);
		ChartHubTest.back(a);
		System.out.println("shot: " + AppHost.screenshot(a, chart, "setup_night.png"));
		assertEquals(1, a.chartsurface.GetDayNightMode());
		// The night pixel must be under half the day pixel's brightness.
		assertTrue(brightness(chart, x, y) < day / 2);
	}

	@Test
	public void switchesTakeEffectAndAreKeptForTheNextStart() {
		ChartActivity a = AppHost.startBehindGate();
		SetupMenuLayout menu = openSetupMenu(a);
		// AIS ships are shown at the start, so the tap below switches them off.
		assertTrue(a.chartsurface.GetShowAisShip());
		// Each row is tapped once, switching its setting to the other state; assertSwitched checks
		// the results.
		for (int id : new int[] {R.id.TextItem14, R.id.TextItem15, R.id.TextItem16, R.id.TextItem25, R.id.TextItem61, R.id.TextItem62, R.id.TextItem66})
			tapRow(a, menu, id);
		assertSwitched(a);
		assertTrue(a.mySharedPreferences.getBoolean("bAutoUpdate", false));
		ChartHubTest.back(a);
		// The same checks after a restart show that the switches were kept.
		assertSwitched(restart());
	}

	static void assertSwitched(ChartActivity a) {
		assertFalse(a.chartsurface.GetShowTrack());
		assertFalse(a.chartsurface.GetShowAisShip());
		assertFalse(a.chartsurface.GetShowArpaShip());
		assertTrue(a.chartsurface.GetDrawChartIndex());
		assertTrue(a.startbuttonview.CheckHelpButton());
		assertFalse(a.startbuttonview.CheckShowPortraitButton());
	}

	@Test
	public void textSizeSeekBarsAndOrientationMode() {
		ChartActivity a = AppHost.startBehindGate();
		SetupMenuLayout menu = openSetupMenu(a);
		for (int id : new int[] {R.id.MenuSeekBar12, R.id.MenuSeekBar17}) {
			View bar = menu.findViewById(id);
			tapRow(a, menu, id == R.id.MenuSeekBar12 ? R.id.TextItem12 : R.id.TextItem17);
			int[] loc = new int[2];
			bar.getLocationInWindow(loc);
			int h = bar.getHeight(), y = loc[1] + h / 2;
			// The knob's centre is taken as position × (width − height) / 10 + height / 2 from the
			// bar's left; e.g. position 5, width 500 and height 40 give 250.
			float x0 = loc[0] + ((SeekBarView) bar).GetSeekBarPosition() * (bar.getWidth() - h) / 10f + h / 2f; // on the knob
			AppHost.touch(a, MotionEvent.ACTION_DOWN, x0, y);
			// Dragging by the bar's full width moves the knob to the end of the bar.
			AppHost.touch(a, MotionEvent.ACTION_MOVE, x0 + bar.getWidth(), y);
			AppHost.touch(a, MotionEvent.ACTION_UP, x0 + bar.getWidth(), y);
			AppHost.pump(300);
		}
		// The values both bars reach after the full drag.
		assertEquals(3.05f, a.chartsurface.GetChartBasicZoom(), 0.001f);
		assertEquals(2.66f, a.chartsurface.GetInfoTextZoom(), 0.001f);
		// TextItem13 changes the orientation mode to 1, which is also stored as ChartShowMode.
		tapRow(a, menu, R.id.TextItem13);
		assertEquals(1, a.chartsurface.GetChartShowMode());
		assertEquals(1, a.mySharedPreferences.getInt("ChartShowMode", 0));
	}

	@Test
	public void ownShipSizeAndVectorLength() {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		a.AddShipPosition(2, 38.006f, 121.00f, 8f, 45f, 511, (int) (System.currentTimeMillis() / 1000));
		spread(a, 40, 160); // the user zooms in on the own ship
		AppHost.pump(500);
		System.out.println("shot: " + AppHost.screenshot(a, chart, "setup_ship_before.png"));
		SetupMenuLayout menu = openSetupMenu(a);
		tapRow(a, menu, R.id.TextItem31); // own ship off
		assertFalse(a.chartsurface.GetShowLocalShip());
		// Turning the own ship on again opens the size dialog.
		tapRow(a, menu, R.id.TextItem31); // on again: its size
		assertTrue(a.chartsurface.GetShowLocalShip());
		DlgShipSize dlg = (DlgShipSize) ChartHubTest.panelOf(a, DlgShipSize.class);
		((EditText) dlg.findViewById(R.id.EditText1)).setText("");
		// With an empty length, OK leaves the dialog open.
		ModalDriver.tap(dlg.findViewById(R.id.ok_btn));
		AppHost.pump(500);
		assertNotNull("an empty length is refused, the dialog stays", ChartHubTest.panelOf(a, DlgShipSize.class));
		((EditText) dlg.findViewById(R.id.EditText1)).setText("300");
		((EditText) dlg.findViewById(R.id.EditText2)).setText("60");
		ModalDriver.tap(dlg.findViewById(R.id.TextCheck1)); // 按实际尺寸显示本船
		AppHost.pump(100);
		ModalDriver.tap(dlg.findViewById(R.id.ok_btn));
		AppHost.pump(800);
		assertNull(ChartHubTest.panelOf(a, DlgShipSize.class));
		// The entered 300 and 60 become the own ship's size.
		assertArrayEquals(new float[] {300, 60}, a.chartsurface.GetLocalShipSize(), 0.01f);

		tapRow(a, menu, R.id.TextItem32);
		DlgVectorLength vdlg = (DlgVectorLength) ChartHubTest.panelOf(a, DlgVectorLength.class);
		((EditText) vdlg.findViewById(R.id.EditText1)).setText("30");
		ModalDriver.tap(vdlg.findViewById(R.id.ok_btn));
		AppHost.pump(800);
		// The 30 entered in the vector dialog is what GetVectorMinute returns.
		assertEquals(30, a.chartsurface.GetVectorMinute());
		ChartHubTest.back(a);
		System.out.println("shot: " + AppHost.screenshot(a, chart, "setup_ship_after.png"));
	}

	/** The own ship's length on the screen in px (bow to the middle of the stern). */
	static double hullLength(ChartActivity a) {
		// Reads m_ChartDraw through reflection. The length runs from point (p0, p1) to the middle
		// of (p4, p5) and (p6, p7); e.g. (100, 100) to the middle of (90, 140) and (110, 140) is
		// 40.
		int[] p = ((ChartDraw) ChartDataJobsTest.field(a.chartsurface, "m_ChartDraw")).GetCurShipMarkPoint(a.getResources().getDisplayMetrics().density);
		return Math.hypot(p[0] - (p[4] + p[6]) / 2.0, p[1] - (p[5] + p[7]) / 2.0);
	}

	/** 本船 off and on again, which asks its size: 按实际尺寸显示本船 ticked or unticked, OK. */
	static void toggleRealSize(ChartActivity a, String length) {
		SetupMenuLayout menu = openSetupMenu(a);
		// Two taps are needed: the second, which turns the ship back on, opens the size dialog.
		tapRow(a, menu, R.id.TextItem31);
		tapRow(a, menu, R.id.TextItem31);
		DlgShipSize dlg = (DlgShipSize) ChartHubTest.panelOf(a, DlgShipSize.class);
		((EditText) dlg.findViewById(R.id.EditText1)).setText(length);
		// Each call flips the tick, so alternate calls switch real-size display on and off.
		ModalDriver.tap(dlg.findViewById(R.id.TextCheck1));
		AppHost.pump(100);
		ModalDriver.tap(dlg.findViewById(R.id.ok_btn));
		AppHost.pump(800);
		ChartHubTest.back(a);
	}

	@Test
	public void ownShipBackToItsSymbolWhenRealSizeIsUntickedAlsoAfterARestart() {
		ChartActivity a = AppHost.startBehindGate();
		float d = a.getResources().getDisplayMetrics().density;
		// Sets the standard scale before zooming in, so the scale in the next comment is reached.
		a.chartsurface.SetChartStandScale();
		spread(a, 40, 160); // 1:25000, where 300 m is far longer than the symbol
		a.AddShipPosition(2, 38.006f, 121.00f, 8f, 45f, 511, (int) (System.currentTimeMillis() / 1000));
		toggleRealSize(a, "300");
		// With real size ticked, the hull is longer than 48 dp.
		assertTrue(hullLength(a) > 48 * d);
		toggleRealSize(a, "300");
		// Unticked, it goes back to the symbol, about 24 dp long within 1.5 px.
		assertEquals(24 * d, hullLength(a), 1.5);
		a = AppHost.restart();
		a.AddShipPosition(2, 38.006f, 121.00f, 8f, 45f, 511, (int) (System.currentTimeMillis() / 1000));
		// After the restart the symbol size still applies, so the unticked state was kept.
		assertEquals(24 * d, hullLength(a), 1.5);
	}

	/** Two fingers at the centre move from d0 to d1 apart. */
	static void spread(ChartActivity a, int d0, int d1) {
		// The first finger goes down, then the second (pointer index 1, shifted into the action);
		// both move apart to d1 and are lifted in reverse order. For d0 = 40 and d1 = 160, the
		// fingers go from x ± 20 to x ± 80.
		int x = a.myGroup.getWidth() / 2, y = a.myGroup.getHeight() / 2;
		AppHost.touch(a, MotionEvent.ACTION_DOWN, x - d0 / 2, y);
		ChartHubTest.pinch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - d0 / 2, x + d0 / 2, y);
		ChartHubTest.pinch(a, MotionEvent.ACTION_MOVE, x - d1 / 2, x + d1 / 2, y);
		ChartHubTest.pinch(a, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - d1 / 2, x + d1 / 2, y);
		AppHost.touch(a, MotionEvent.ACTION_UP, x - d1 / 2, y);
	}

	@Test
	public void floatingWindowsOpenMoveAndComeBackAtTheNextStart() {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		SetupMenuLayout menu = openSetupMenu(a);
		// Opens the compass, the GPS status window and the chart title window; each row opens one.
		tapRow(a, menu, R.id.TextItem21);
		tapRow(a, menu, R.id.TextItem23);
		tapRow(a, menu, R.id.TextItem24);
		assertNotNull(a.p_compassview);
		assertNotNull(a.p_gpsstatusview);
		assertNotNull(a.p_charttitleview);
		ChartHubTest.back(a);
		// Feeds GPS status entries so the status window has something to show in the screenshot.
		a.AppendGpsStatus(true, 2, 0, 0, 0, false);
		a.AppendGpsStatus(false, 0, 0, 7, 40f, true);
		a.AppendGpsStatus(false, 0, 1, 12, 25f, false);
		// the compass is dragged down and right by a finger
		AppHost.touch(a, MotionEvent.ACTION_DOWN, 20, 20);
		AppHost.touch(a, MotionEvent.ACTION_MOVE, 60, 100);
		AppHost.touch(a, MotionEvent.ACTION_UP, 60, 100);
		AppHost.pump(500);
		// The start position equals the drag offset, 60 − 20 and 100 − 20.
		assertArrayEquals(new int[] {40, 80}, a.p_compassview.GetStartXY());
		System.out.println("shot: " + AppHost.screenshot(a, chart, "setup_windows.png"));

		// All three windows come back after the restart, the compass at its dragged position.
		ChartActivity b = restart();
		assertNotNull(b.p_gpsstatusview);
		assertNotNull(b.p_charttitleview);
		assertArrayEquals(new int[] {40, 80}, b.p_compassview.GetStartXY());
	}

	@Test
	public void layersHideSoundingsAndClearAll() {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		tapRow(a, openSetupMenu(a), R.id.TextItem18);
		SetLayerLayout layer = (SetLayerLayout) ChartHubTest.panelOf(a, SetLayerLayout.class);
		assertNotNull(layer);
		// GetLayerValue fills this 21-byte buffer, one byte per layer.
		byte[] b = new byte[21];
		tapRow(a, layer, R.id.TextItem2); // 水深点
		a.chartsurface.GetLayerValue(b);
		assertEquals(0, b[9]);
		assertEquals(1, b[4]);
		// After 全部清除 the stored layer string has 21 digits, with only layers 0, 1 and 20 left at
		// 1.
		tapRow(a, layer, R.id.TextItem01); // 全部清除
		a.chartsurface.GetLayerValue(b);
		assertEquals(1, b[1]);
		assertEquals(0, b[4]);
		assertEquals("选择全部分层显示", ((android.widget.TextView) layer.findViewById(R.id.TextItem01)).getText().toString());
		ChartHubTest.back(a);
		System.out.println("shot: " + AppHost.screenshot(a, chart, "setup_layers.png"));
		assertEquals("110000000000000000001", a.mySharedPreferences.getString("ChartLayerValue", ""));
	}

	@Test
	public void fishingOverlaysAndSpeedStabilizer() {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		tapRow(a, openSetupMenu(a), R.id.TextItem69);
		FisherMenuLayout fm = (FisherMenuLayout) ChartHubTest.panelOf(a, FisherMenuLayout.class);
		assertNotNull(fm);
		tapRow(a, fm, R.id.TextItem21); // 渔区范围
		tapRow(a, fm, R.id.TextItem22); // 中韩间
		tapRow(a, fm, R.id.TextItem25); // 领海基线
		// Each overlay row flips its flag; the 领海基线 row leaves flag 3 off.
		assertTrue(a.chartsurface.GetFishShowFlag(1));
		assertTrue(a.chartsurface.GetFishShowFlag(2));
		assertFalse(a.chartsurface.GetFishShowFlag(3));
		tapRow(a, fm, R.id.TextItem11); // 声速仪: the speed stabiliser
		DlgSpeedStabilizer dlg = (DlgSpeedStabilizer) ChartHubTest.panelOf(a, DlgSpeedStabilizer.class);
		// radioButton2 and the count 5 are stored as StabilizerType 2 and StabilizerCount 5.
		ModalDriver.tap(dlg.findViewById(R.id.radioButton2));
		((EditText) dlg.findViewById(R.id.EditText1)).setText("5");
		AppHost.pump(100);
		ModalDriver.tap(dlg.findViewById(R.id.ok_btn));
		AppHost.pump(800);
		assertEquals(2, a.mySharedPreferences.getInt("StabilizerType", 0));
		assertEquals(5, a.mySharedPreferences.getInt("StabilizerCount", 0));
		ChartHubTest.back(a);
		System.out.println("shot: " + AppHost.screenshot(a, chart, "setup_fishing.png"));
	}

	@Test
	public void helpButtonOpensHelpItsPhotoShowsAndItsVideoOpens() {
		ChartActivity a = AppHost.startBehindGate();
		// TextItem61 switches on the help button on the start button row, which the tap below
		// uses.
		tapRow(a, openSetupMenu(a), R.id.TextItem61);
		ChartHubTest.back(a);
		tapUpperStartButton(a, false);
		HelpLayout help = a.p_helplayout;
		assertNotNull(help);
		HelpScrollView hs = (HelpScrollView) help.findViewById(R.id.ScrollView);
		// Chapter index 2 holds a photo link, so the activity started is HelpPhotoActivity with
		// its title and file.
		Intent intent = tapHelpLink(a, hs, 2); // 3. 航线, 3.1 设计航线, 新建航线
		assertEquals(HelpPhotoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("设计航线示意图", intent.getStringExtra("sPhotoTitle"));
		assertEquals(a.m_strWorkDirectory + "/ChartGIS/Help/course_design.jpg", intent.getStringExtra("sFileName"));
		HelpPhotoActivity photo = Robolectric.buildActivity(HelpPhotoActivity.class, intent).setup().get();
		// The photo view's m_srcbmp is read through reflection; it should be the 320 px wide
		// picture from the base data.
		Bitmap bmp = (Bitmap) ChartDataJobsTest.field(photo.findViewById(R.id.Photo), "m_srcbmp");
		assertNotNull(bmp); // the picture installed with the base data
		assertEquals(320, bmp.getWidth());

		// Chapter index 4 holds a video link; the file it names must exist and be non-empty.
		intent = tapHelpLink(a, hs, 4); // 5. 工具, 5.1 常用工具, 测量距离
		assertEquals(HelpVedioActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(new java.io.File(intent.getStringExtra("sFileName")).length() > 0);
	}

	/** Opens a chapter, its first section and first lines, and taps their link; the activity it starts. */
	static Intent tapHelpLink(ChartActivity a, HelpScrollView hs, int nChapter) {
		HelpBookChapter chapter = hs.mHelpBook.m_HelpBookChapterList.get(nChapter);
		HelpBookSection section = chapter.m_HelpBookSectionList.get(0);
		HelpBookLines lines = section.m_HelpBookLinesList.get(0);
		// Taps the chapter, its section, the title and then the link, in that order.
		for (int id : new int[] {chapter.id, section.id, lines.title_id, lines.link_id})
			tapHelpRow(a, hs, id);
		// The activity the link started, or null if none was started.
		return shadowOf(a).getNextStartedActivity();
	}

	static void tapHelpRow(ChartActivity a, HelpScrollView hs, int id) {
		View row = hs.findViewById(id);
		// Scrolls by the row's own top, so the row sits a third of the way down the help view
		// before it is tapped.
		hs.scrollTo(0, Math.max(0, row.getTop() - hs.getHeight() / 3));
		AppHost.pump(100);
		AppHost.tap(a, row);
		AppHost.pump(800);
	}

	@Test
	public void portraitButtonTurnsTheScreenAndTheChartFollows() {
		ChartActivity a = AppHost.startBehindGate();
		AppHost.attachSurface(a);
		int w = a.myGroup.getWidth(), h = a.myGroup.getHeight();
		// The geographic point at the centre before the turn, to compare after the new layout.
		float[] centre = a.chartsurface.Point2GeoDegree(w / 2, h / 2);
		tapUpperStartButton(a, true);
		// The right corner button only asks for landscape; the turn itself is done below.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		// the device turns; configChanges keeps the activity and tells it
		RuntimeEnvironment.setQualifiers("+land");
		Configuration c = RuntimeEnvironment.getApplication().getResources().getConfiguration();
		a.getResources().updateConfiguration(c, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
		a.onConfigurationChanged(c);
		((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(a.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
		AppHost.pump(500);
		assertFalse(a.m_bScreenPortrait);
		int w2 = a.myGroup.getWidth(), h2 = a.myGroup.getHeight();
		assertTrue(w2 > h2);
		// The chart centre stays on the same point within 0.01 degrees after the turn.
		assertArrayEquals(centre, a.chartsurface.Point2GeoDegree(w2 / 2, h2 / 2), 0.01f);
		// Destroying the old surface and attaching a new one gives the chart a bitmap of the
		// landscape size.
		a.chartsurface.surfaceDestroyed(null); // the device hands the chart a new surface of the new size
		Bitmap chart = AppHost.attachSurface(a);
		AppHost.pump(1000);
		System.out.println("shot: " + AppHost.screenshot(a, chart, "setup_landscape.png"));
	}

	@Test
	public void sharingWithoutWeChatShowsTheQrCodes() {
		ChartActivity a = AppHost.startBehindGate();
		SetupMenuLayout menu = openSetupMenu(a);
		ModalDriver.run(() -> {
			// TextItem68 asks to share; with no WeChat installed, the app shows QR codes and a
			// toast.
			tapRow(a, menu, R.id.TextItem68);
			return 0;
		}, ModalDriver.tap(a, R.id.ok_btn), () -> { // 分享; the QR codes come up: look, then close them
			System.out.println("shot: " + AppHost.screenshot(a, null, "setup_share_qr.png"));
			ModalDriver.tap(a, R.id.cancel_btn).run();
		});
		assertEquals("没有安装微信，请扫描二维码", ShadowToast.getTextOfLatestToast());
		ModalDriver.run(() -> {
			// The next two rows raise dialogs: the first is cancelled, the second continued, which
			// ends in the toast checked below.
			tapRow(a, menu, R.id.TextItem71);
			return 0;
		}, ModalDriver.tap(a, R.id.cancel_btn));
		ModalDriver.run(() -> {
			tapRow(a, menu, R.id.TextItem72);
			return 0;
		}, ModalDriver.tap(a, R.id.ok_btn)); // 继续
		assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bootCompletedStartsTheChart() {
		Application app = RuntimeEnvironment.getApplication();
		// The boot broadcast reaches the app's receiver once the main looper is idled.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), started.getComponent().getClassName());
		// The start is marked as a boot start through the BootStart extra.
		assertEquals("bootstart", started.getStringExtra("BootStart"));
	}

	@Test
	public void advancedSetupBehindItsPasswordSetsTheTestFlag() {
		ChartActivity a = AppHost.startBehindGate();
		// The password is typed into the dialog's EditText1 when that dialog comes up.
		Runnable typePassword = () -> ((EditText) ModalDriver.find(a, R.id.EditText1)).setText("84753936");
		Runnable tickTestFlag = () -> ((android.widget.CheckBox) ModalDriver.find(a, R.id.checkBox2)).setChecked(true);
		// 版本信息 → 高级设置 → password → the test flag ticked → OK
		ModalDriver.run(() -> {
			NetJobsTest.tapSetupItem(a, R.id.TextItem64);
			return 0;
		}, ModalDriver.tap(a, R.id.ok_btn), typePassword, ModalDriver.tap(a, R.id.ok_btn), tickTestFlag, ModalDriver.tap(a, R.id.ok_btn));
		assertTrue(a.mySharedPreferences.getBoolean("AdvanceSet_bTestFlag", false));
	}
}
