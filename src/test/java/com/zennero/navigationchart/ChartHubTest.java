package com.zennero.navigationchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Behind the registration gate: the hub, its menus, gestures and positions. */
@RunWith(RobolectricTestRunner.class)
public class ChartHubTest {
	/** A tap on the start button's function button (操作), bottom right. */
	static void tapFunctionButton(ChartActivity a) {
		float d = a.getResources().getDisplayMetrics().density;
		int[] at = new int[2];
		a.startbuttonview.getLocationInWindow(at);
		float x = at[0] + a.startbuttonview.getWidth() - 58 * d, y = at[1] + a.startbuttonview.getHeight() - 33 * d;
		AppHost.touch(a, MotionEvent.ACTION_DOWN, x, y);
		AppHost.touch(a, MotionEvent.ACTION_UP, x, y);
		AppHost.pump(500);
	}

	/** The panel's work area lies whole within the panel, also after a new layout pass. */
	static void assertInPlace(View panel) {
		panel.requestLayout(); // as any change of its content brings
		AppHost.pump(100);
		View work = panel.findViewById(R.id.WorkView);
		assertTrue(panel.getClass().getSimpleName() + " " + work.getTop() + ".." + work.getBottom(),
				work.getTop() >= 0 && work.getBottom() <= panel.getHeight());
	}

	static View panelOf(ChartActivity a, Class<?> type) {
		for (int i = 0; i < a.myGroup.getChildCount(); i++)
			if (type.isInstance(a.myGroup.getChildAt(i)))
				return a.myGroup.getChildAt(i);
		return null;
	}

	static void back(ChartActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.pump(1500);
	}

	@Test
	public void functionPanelOpensEachMenuAndItCloses() {
		ChartActivity a = AppHost.startBehindGate();
		AppHost.statusBar(a, 24);
		int[] buttons = {R.id.FunButton1, R.id.FunButton2, R.id.FunButton3, R.id.FunButton4, R.id.FunButton5};
		Class<?>[] menus = {TrackListLayout.class, CourseMenuLayout.class, MarkMenuLayout.class, ToolMenuLayout.class, SetupMenuLayout.class};
		for (int i = 0; i < buttons.length; i++) {
			tapFunctionButton(a);
			FunctionLayout fl = (FunctionLayout) panelOf(a, FunctionLayout.class);
			assertNotNull(fl);
			assertInPlace(fl);
			AppHost.tap(a, fl.findViewById(buttons[i]));
			AppHost.pump(1000);
			assertNull(panelOf(a, FunctionLayout.class));
			View menu = panelOf(a, menus[i]);
			assertNotNull(menus[i].getSimpleName(), menu);
			assertInPlace(menu);
			back(a);
			assertNull(panelOf(a, menus[i]));
			assertEquals(View.VISIBLE, a.startbuttonview.getVisibility());
		}
	}

	/** Below a phone's status bar the sliding panels keep their place, and so does the port list. */
	@Test
	public void panelsBelowAStatusBarKeepTheirPlace() {
		ChartActivity a = AppHost.startBehindGate();
		AppHost.statusBar(a, 24);
		ChartDataJobsTest.tapRow(a, ChartDataJobsTest.openMenu(a, R.id.FunButton2, CourseMenuLayout.class), R.id.TextItem31); // 航线导航
		assertInPlace(a.workcoursemenu.p_navcourselistlayout);
		home(a);
		ChartDataJobsTest.tapRow(a, SetupMenuTest.openSetupMenu(a), R.id.TextItem69); // 渔区
		assertInPlace(panelOf(a, FisherMenuLayout.class));
		home(a);
		assertInPlace(FleetAlarmTest.openFrom(a, FleetAlarmTest.openFleetMenu(a), R.id.TextItem23, NetShipColorLayout.class)); // 船位颜色设置
		home(a);
		// 沿岸潮汐: a port's tides shown and closed, the list moves back whole
		ChartDataJobsTest.openTool(a, R.id.TextItem15);
		View ports = a.worktoolmenu.p_portnamelistlayout.findViewById(R.id.PortNameListView1);
		ChartDataJobsTest.tapView(a, ((android.widget.ListView) ports).getChildAt(1));
		assertNotNull(panelOf(a, TideValueLayout.class));
		back(a);
		assertNull(panelOf(a, TideValueLayout.class));
		assertEquals(0, ports.getTop());
	}

	/** Back until the chart is shown alone, with its start button. */
	static void home(ChartActivity a) {
		for (int i = 0; i < 4 && a.startbuttonview.getVisibility() != View.VISIBLE; i++)
			back(a);
	}

	/** A two-finger event: pointers at (x0,y) and (x1,y). */
	static void pinch(ChartActivity a, int action, float x0, float x1, float y) {
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = i == 0 ? x0 : x1;
			pc[i].y = y;
		}
		long t = android.os.SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 2, pp, pc, 0, 0, 1f, 1f, 0, 0, 0, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void panAndPinchMoveAndZoomTheChart() {
		ChartActivity a = AppHost.startBehindGate();
		int w = a.myGroup.getWidth(), h = a.myGroup.getHeight();
		float[] c0 = a.chartsurface.Point2GeoDegree(w / 2, h / 2);
		AppHost.touch(a, MotionEvent.ACTION_DOWN, 100, 150);
		AppHost.touch(a, MotionEvent.ACTION_MOVE, 140, 180);
		AppHost.touch(a, MotionEvent.ACTION_MOVE, 180, 210);
		AppHost.touch(a, MotionEvent.ACTION_UP, 180, 210);
		float[] c1 = a.chartsurface.Point2GeoDegree(w / 2, h / 2);
		// the chart follows the finger: dragged right and down, the centre lies further west and north
		assertTrue(c1[1] < c0[1]);
		assertTrue(c1[0] > c0[0]);

		float span0 = a.chartsurface.Point2GeoDegree(w, h / 2)[1] - a.chartsurface.Point2GeoDegree(0, h / 2)[1];
		AppHost.touch(a, MotionEvent.ACTION_DOWN, 110, 200);
		pinch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 210, 200);
		pinch(a, MotionEvent.ACTION_MOVE, 60, 260, 200);
		pinch(a, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260, 200);
		AppHost.touch(a, MotionEvent.ACTION_UP, 60, 200);
		float span1 = a.chartsurface.Point2GeoDegree(w, h / 2)[1] - a.chartsurface.Point2GeoDegree(0, h / 2)[1];
		// fingers spread to twice their distance: the screen shows half the width
		assertEquals(span0 / 2, span1, span0 * 0.05f);
	}

	@Test
	public void fixFromAPositionSourceBecomesTheOwnShip() {
		ChartActivity a = AppHost.startBehindGate();
		int now = (int) (System.currentTimeMillis() / 1000);
		a.AddShipPosition(2, 38.05f, 121.10f, 8f, 45f, 511, now);
		assertTrue(a.chartsurface.IsCurrentShipPosOK());
		assertEquals(0f, a.chartsurface.GetShipToDistance(38.05f, 121.10f)[1], 0.01f);
		// the ship button centres the chart on the own ship
		a.DoStartButtonCommand(0);
		float[] c = a.chartsurface.Point2GeoDegree(a.myGroup.getWidth() / 2, a.myGroup.getHeight() / 2);
		assertEquals(38.05f, c[0], 0.01f);
		assertEquals(121.10f, c[1], 0.01f);
	}

	@Test
	public void backWithNothingOpenLeavesThroughTheExitScreen() {
		ChartActivity a = AppHost.startBehindGate();
		ModalDriver.run(() -> {
			back(a);
			return 0;
		}, ModalDriver.tap(a, R.id.ok_btn));
		assertNotNull(panelOf(a, ExitImageLayout.class));
		AppHost.pumpUntil(a::isFinishing, 10000);
	}

	static void assertNull(Object o) {
		org.junit.Assert.assertNull(o);
	}
}
