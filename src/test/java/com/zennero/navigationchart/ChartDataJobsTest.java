/*
 * Drives the chart app through Robolectric the way a user would, with taps, drags, long presses
 * and fake GPS fixes, then checks marks, courses, tracks, measuring, destination, tides,
 * simulation and information bubbles against the chart surface's state and the files under the
 * work directory. Each test starts from AppHost.startBehindGate, and some call AppHost.restart to
 * prove their state survives a new activity. The static helpers turn a wish such as "row 2 of the
 * pop-up" into a touch point, using view locations, display density and private fields read
 * through reflection. After touching, the helpers pump time through AppHost.pump so timers and
 * slides settle before the next assertion. The helpers keep no state of their own; everything
 * passes through the ChartActivity argument.
 */
package com.zennero.navigationchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Marks, courses, tracks and the tool menu, from the app's start behind the gate. */
@RunWith(RobolectricTestRunner.class)
public class ChartDataJobsTest {

	/** Opens one of the function panel's menus (航迹/航线/标注/工具) and returns it. */
	static View openMenu(ChartActivity a, int funButton, Class<?> menu) {
		// The function panel has to be shown before its buttons can be found, so FunctionLayout is
		// opened first and the wanted button is then looked up inside it. The 1000 ms pump lets
		// the menu slide in before panelOf searches for it. The assertion message is the menu's
		// class name, so a failure says which menu never appeared.
		ChartHubTest.tapFunctionButton(a);
		AppHost.tap(a, ChartHubTest.panelOf(a, FunctionLayout.class).findViewById(funButton));
		AppHost.pump(1000);
		View v = ChartHubTest.panelOf(a, menu);
		assertNotNull(menu.getSimpleName(), v);
		return v;
	}

	/** A tap on a view inside a panel, then time for its timers and slides. */
	static void tapView(ChartActivity a, View v) {
		AppHost.tap(a, v);
		AppHost.pump(1000);
	}

	/** A finger tap on the chart at (x, y). */
	static void tapChart(ChartActivity a, int x, int y) {
		// Down and up land at the same point with no move in between, so the chart sees a tap and
		// not a drag. The pump here is only 300 ms, shorter than for panel taps, and is enough for
		// the chart's redraw.
		AppHost.touch(a, MotionEvent.ACTION_DOWN, x, y);
		AppHost.touch(a, MotionEvent.ACTION_UP, x, y);
		AppHost.pump(300);
	}

	/** Row i of the pop-up menu now shown (PopMenuView centres itself: 66 dp title, 44 dp rows, a last 返回 row). */
	static void tapPopItem(ChartActivity a, int i) {
		PopMenuView pm = (PopMenuView) ChartHubTest.panelOf(a, PopMenuView.class);
		assertNotNull(pm);
		// The count is read from the private m_MenuItemList, so it excludes the closing 返回 row;
		// that is why the height below uses n + 1 rows.
		int n = ((java.util.List<?>) field(pm, "m_MenuItemList")).size();
		float d = a.getResources().getDisplayMetrics().density;
		// The menu's height is the 66 dp title plus 44 dp for each of the n + 1 rows, and it is
		// centred. Example: density 1, group height 480, n = 5 gives a height of 66 + 264 = 330,
		// so top = (480 − 330) / 2 = 75.
		int top = (int) ((a.myGroup.getHeight() - (44 * d * (n + 1) + 66 * d)) / 2);
		// Rows start under the title and the tap lands in a row's vertical middle (22 dp down).
		// With the numbers above, row 0 is hit at y = 75 + 66 + 22 = 163 and row 2 at 163 + 88 =
		// 251, always in the horizontal centre.
		tapAt(a, a.myGroup.getWidth() / 2, (int) (top + 66 * d + 44 * d * i + 22 * d));
	}

	/**
	 * Like tapChart, but waits a full second, because these points fall on panels and dialogs
	 * whose buttons start timers or slides.
	 */
	static void tapAt(ChartActivity a, int x, int y) {
		AppHost.touch(a, MotionEvent.ACTION_DOWN, x, y);
		AppHost.touch(a, MotionEvent.ACTION_UP, x, y);
		AppHost.pump(1000);
	}

	/** A long press on v (held past the long-press time). */
	static void longPress(ChartActivity a, View v) {
		// Window coordinates are used so the press lands on the view's centre wherever its parents
		// have placed it, even inside a scrolled list.
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		float x = loc[0] + v.getWidth() / 2f, y = loc[1] + v.getHeight() / 2f;
		AppHost.touch(a, MotionEvent.ACTION_DOWN, x, y);
		AppHost.pump(800);
		AppHost.touch(a, MotionEvent.ACTION_UP, x, y);
		AppHost.pump(1000);
	}

	/**
	 * Epoch seconds narrowed to int, the same unit the tests compare with the track index times
	 * and the .POS file names.
	 */
	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** The marks the chart holds, by id. */
	static MarkClass mark(ChartActivity a, int id) {
		// A linear search by id and not by list position, so it still finds a mark after others
		// are added or removed. It returns null when no mark carries the id.
		for (int i = 0; i < a.chartsurface.GetMarkListCount(); i++) {
			MarkClass m = a.chartsurface.GetMarkClassFromList(i);
			if (m.m_nID == id)
				return m;
		}
		return null;
	}

	/** Adds a mark by tapping the chart at (x, y) with this text (mark menu → 添加图形标注 → tap → 保存). */
	static MarkClass addMark(ChartActivity a, int x, int y, String text) {
		// TextItem21 starts adding a mark by tap, and the editor it opens is kept so its buttons
		// can be used after the chart tap.
		View menu = openMenu(a, R.id.FunButton3, MarkMenuLayout.class);
		tapView(a, menu.findViewById(R.id.TextItem21));
		MarkEditLayout ed = (MarkEditLayout) ChartHubTest.panelOf(a, MarkEditLayout.class);
		tapChart(a, x, y);
		// The id is taken from the caught mark right after the tap and before saving, so the saved
		// mark can be found again by id afterwards.
		MarkClass m = a.chartsurface.GetCatchedMark();
		int id = m.m_nID;
		// The chart tap shrinks the editor to its title, so the title must be tapped before the
		// text box and save button can be reached.
		tapView(a, ed.findViewById(R.id.WorkTitleView));
		((EditText) ed.findViewById(R.id.MarkEditEditText1)).setText(text);
		tapView(a, ed.findViewById(R.id.save_btn));
		// Back closes the editor; the assertion after it proves no editor is left open to catch
		// the next test step.
		ChartHubTest.back(a);
		assertNull(ChartHubTest.panelOf(a, MarkEditLayout.class));
		AppHost.pump(1100); // marks take their id from the second they are made
		return mark(a, id);
	}

	@Test
	public void markAtOwnShipPositionOrNoPositionMessage() {
		// No GPS fix has been given yet, so the first attempt to mark the own ship's position must
		// fail.
		ChartActivity a = AppHost.startBehindGate();
		View menu = openMenu(a, R.id.FunButton3, MarkMenuLayout.class);
		tapView(a, menu.findViewById(R.id.TextItem01));
		// Without a fix the menu item only shows this toast; the checks below prove it neither
		// opened an editor nor added a mark.
		assertEquals("无当前船位，请检查...", ShadowToast.getTextOfLatestToast());
		AppHost.pump(1000);
		assertNull(ChartHubTest.panelOf(a, MarkEditLayout.class));
		assertEquals(0, a.chartsurface.GetMarkListCount());

		// After one fix the same menu item opens the editor directly, and the mark takes the fix's
		// position.
		gpsFix(a, 38.05, 121.10, now());
		menu = openMenu(a, R.id.FunButton3, MarkMenuLayout.class);
		tapView(a, menu.findViewById(R.id.TextItem01));
		MarkEditLayout ed = (MarkEditLayout) ChartHubTest.panelOf(a, MarkEditLayout.class);
		assertNotNull(ed);
		((EditText) ed.findViewById(R.id.MarkEditEditText1)).setText("锚地");
		tapView(a, ed.findViewById(R.id.save_btn));
		AppHost.pump(1000);
		// one save ends the own-ship mark
		assertNull(ChartHubTest.panelOf(a, MarkEditLayout.class));
		assertEquals(1, a.chartsurface.GetMarkListCount());
		MarkClass m = a.chartsurface.GetMarkClassFromList(0);
		assertEquals("锚地", m.m_sInfo);
		// A tolerance of 0.001° is allowed because the mark stores its position in a narrower type
		// than the double given to gpsFix.
		assertEquals(38.05, m.m_latitude, 0.001);
		assertEquals(121.10, m.m_longitude, 0.001);
	}

	@Test
	public void addMarkByTapWithTextAndIcon() {
		ChartActivity a = AppHost.startBehindGate();
		// The returned bitmap receives the drawn chart for the screenshot taken later.
		Bitmap chart = AppHost.attachSurface(a);
		View menu = openMenu(a, R.id.FunButton3, MarkMenuLayout.class);
		tapView(a, menu.findViewById(R.id.TextItem21));
		MarkEditLayout ed = (MarkEditLayout) ChartHubTest.panelOf(a, MarkEditLayout.class);
		assertNotNull(ed);
		// The expected position is read through the same screen-to-geo mapping before the tap, so
		// the check does not depend on where the chart happens to be centred.
		float[] at = a.chartsurface.Point2GeoDegree(160, 80);
		tapChart(a, 160, 80);
		// the editor drops to its title while the chart is tapped; a tap on the title brings it back
		tapView(a, ed.findViewById(R.id.WorkTitleView));
		// the icon, below a status bar: the first icon taken by its top edge, then the picker's
		// third icon of the second row
		AppHost.statusBar(a, 24);
		// The image button opens MarkSelIconLayout; its grid's window location is read after the
		// status bar is in place, so every tap below is offset the same way the app sees it.
		tapView(a, ed.findViewById(R.id.MarkEditImageButton1));
		MarkSelIconLayout pick = (MarkSelIconLayout) ChartHubTest.panelOf(a, MarkSelIconLayout.class);
		assertNotNull(pick);
		View grid = pick.findViewById(R.id.MarkSelIconView);
		int[] g = new int[2];
		grid.getLocationInWindow(g);
		// Ten px in and 8 px down from the grid's corner is inside the first cell near its top
		// edge, which must still select icon 0.
		tapAt(a, g[0] + 10, g[1] + 8);
		assertEquals(0, pick.GetSelectedIconNo());
		// The grid is 6 icons across and 4 down, so 5/12 of the width is column 2.5 of 6, inside
		// the third column (index 2), and 3/8 of the height is row 1.5 of 4, inside the second row
		// (index 1). That is icon 1 × 6 + 2 = 8, the number checked after saving.
		tapAt(a, g[0] + grid.getWidth() * 5 / 12, g[1] + grid.getHeight() * 3 / 8);
		tapView(a, pick.findViewById(R.id.ok_btn));
		assertNull(ChartHubTest.panelOf(a, MarkSelIconLayout.class));
		// a finger that slides off the grid picks nothing, its highlight goes, and the icon stays
		tapView(a, ed.findViewById(R.id.MarkEditImageButton1));
		pick = (MarkSelIconLayout) ChartHubTest.panelOf(a, MarkSelIconLayout.class);
		AppHost.touch(a, MotionEvent.ACTION_DOWN, g[0] + 10, g[1] + 8);
		View icons = pick.findViewById(R.id.MarkSelIconView);
		// The invalidation flag is cleared after the down event, so the check after the move sees
		// only what the move caused.
		shadowOf(icons).clearWasInvalidated();
		// Sixty px above the grid's top edge is off the grid, so this move must remove the
		// highlight without choosing a new icon.
		AppHost.touch(a, MotionEvent.ACTION_MOVE, g[0] + 10, g[1] - 60);
		assertTrue(shadowOf(icons).wasInvalidated());
		AppHost.touch(a, MotionEvent.ACTION_UP, g[0] + 10, g[1] - 60);
		tapView(a, pick.findViewById(R.id.ok_btn));
		// The icon is still 8 from the earlier pick, proving the slide-off selected nothing.
		assertEquals(8, a.chartsurface.GetCatchedMark().m_nIconNo);
		((EditText) ed.findViewById(R.id.MarkEditEditText1)).setText("礁石");
		AppHost.screenshot(a, chart, "mark-add.png");
		tapView(a, ed.findViewById(R.id.save_btn));
		assertEquals(1, a.chartsurface.GetMarkListCount());
		MarkClass m = a.chartsurface.GetMarkClassFromList(0);
		assertEquals("礁石", m.m_sInfo);
		assertEquals(8, m.m_nIconNo);
		assertEquals(at[0], m.m_latitude, 0.001);
		assertEquals(at[1], m.m_longitude, 0.001);
		// Saving a mark writes the mark file under ChartGIS in the work directory.
		assertTrue(new java.io.File(a.m_strWorkDirectory, "ChartGIS/MarkFlag.txt").exists());
	}

	@Test
	public void editMoveAndDeleteAMark() {
		ChartActivity a = AppHost.startBehindGate();
		// addMark taps at (100, 80); the taps below at (100, 75) are 5 px away and still catch the
		// mark.
		MarkClass m = addMark(a, 100, 80, "浮标");
		assertNotNull(m);
		View menu = openMenu(a, R.id.FunButton3, MarkMenuLayout.class);
		tapView(a, menu.findViewById(R.id.TextItem22));
		MarkEditLayout ed = (MarkEditLayout) ChartHubTest.panelOf(a, MarkEditLayout.class);
		tapChart(a, 100, 75); // catches the mark
		tapChart(a, 100, 75); // again: starts editing it
		// The target position is computed before the moving tap so it can be compared with the
		// stored mark.
		float[] to = a.chartsurface.Point2GeoDegree(220, 120);
		tapChart(a, 220, 120); // moves it
		tapView(a, ed.findViewById(R.id.WorkTitleView));
		((EditText) ed.findViewById(R.id.MarkEditEditText1)).setText("新浮标");
		tapView(a, ed.findViewById(R.id.save_btn));
		MarkClass m2 = mark(a, m.m_nID);
		assertEquals("新浮标", m2.m_sInfo);
		assertEquals(to[0], m2.m_latitude, 0.001);
		assertEquals(to[1], m2.m_longitude, 0.001);
		// Moving and renaming keep one mark; the edit must not add a second.
		assertEquals(1, a.chartsurface.GetMarkListCount());

		tapChart(a, 220, 115); // catches it where it now is
		tapView(a, ed.findViewById(R.id.WorkTitleView));
		// Delete acts on the caught mark and leaves the editor open, which is why back is still
		// needed below.
		tapView(a, ed.findViewById(R.id.delete_btn));
		assertEquals(0, a.chartsurface.GetMarkListCount());
		ChartHubTest.back(a);
		assertNull(ChartHubTest.panelOf(a, MarkEditLayout.class));
	}

	@Test
	public void markListShowsHidesLocatesAndLongPressMenu() {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		MarkClass m = addMark(a, 60, 60, "渔港");
		View menu = openMenu(a, R.id.FunButton3, MarkMenuLayout.class);
		// TextItem11 opens the mark list.
		tapView(a, menu.findViewById(R.id.TextItem11));
		MarkListLayout list = (MarkListLayout) ChartHubTest.panelOf(a, MarkListLayout.class);
		assertNotNull(list);
		android.widget.ListView lv = list.findViewById(R.id.MarkListView1);
		// One row, for the single mark added above.
		assertEquals(1, lv.getCount());
		tapView(a, lv.getChildAt(0)); // hide
		assertFalse(mark(a, m.m_nID).m_bShowFlag);
		tapView(a, lv.getChildAt(0)); // show again
		assertTrue(mark(a, m.m_nID).m_bShowFlag);
		tapView(a, list.findViewById(R.id.MarkListButton1)); // 图上定位
		// Locating on the chart places the mark at half the width and a quarter of the height, so
		// that screen point must map back to the mark's position.
		float[] c = a.chartsurface.Point2GeoDegree(a.myGroup.getWidth() / 2, a.myGroup.getHeight() / 4);
		assertEquals(m.m_latitude, c[0], 0.001);
		assertEquals(m.m_longitude, c[1], 0.001);
		AppHost.screenshot(a, chart, "mark-list.png");

		// The long press opens a PopMenuView whose rows are reached through tapPopItem.
		longPress(a, lv.getChildAt(0));
		tapPopItem(a, 0); // 关闭当前标注
		assertFalse(mark(a, m.m_nID).m_bShowFlag);
		longPress(a, lv.getChildAt(0));
		tapPopItem(a, 4); // 删除标注
		// Deleting from the pop-up removes the mark from the chart and from the list adapter at
		// once.
		assertEquals(0, a.chartsurface.GetMarkListCount());
		assertEquals(0, lv.getCount());
		ChartHubTest.back(a);
		assertNull(ChartHubTest.panelOf(a, MarkListLayout.class));
		// Leaving the list must also end the chart's mark-checking mode.
		assertFalse(a.chartsurface.IsInCheckMarkWork());
	}

	@Test
	public void markSizeSliderResizesMarks() {
		ChartActivity a = AppHost.startBehindGate();
		View menu = openMenu(a, R.id.FunButton3, MarkMenuLayout.class);
		// The size slider sits in the mark menu itself; the knob's place is computed from the
		// bar's own size.
		View bar = menu.findViewById(R.id.MenuSeekBar12);
		int[] p = new int[2];
		bar.getLocationInWindow(p);
		int h = bar.getHeight(), w = bar.getWidth();
		// the knob stands at step 4 (zoom 1.0); drag it two steps right
		float x = p[0] + 4 * (w - h) / 10f + h / 2f, y = p[1] + h / 2f;
		AppHost.touch(a, MotionEvent.ACTION_DOWN, x, y);
		AppHost.touch(a, MotionEvent.ACTION_MOVE, x + 2 * (w - h) / 10f, y);
		AppHost.touch(a, MotionEvent.ACTION_UP, x + 2 * (w - h) / 10f, y);
		AppHost.pump(500);
		// The zoom the test expects two steps above 1.0 is 1.5625.
		assertEquals(1.5625f, a.chartsurface.getMarkScaleZoom(), 0.001f);
		assertNotNull(ChartHubTest.panelOf(a, MarkMenuLayout.class)); // the menu stays open
	}

	/**
	 * Reads a private field by reflection so tests can check values the views never expose.
	 * getDeclaredField looks only at the object's own class, so a field declared in a superclass
	 * is not found and any reflection failure becomes a RuntimeException.
	 */
	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Button n of the round course button panel (0 the centre, 1.. the arcs in their order). */
	static void tapCourseButton(ChartActivity a, CourseButtonView b, int n) {
		// The button's centre and its inner and outer ring radii are private, so they are read by
		// reflection rather than guessed from the layout.
		float cx = (Float) field(b, "m_fCenterX"), cy = (Float) field(b, "m_fCenterY");
		float r1 = (Float) field(b, "m_fRadius1"), r2 = (Float) field(b, "m_fRadius2");
		int x = (int) cx, y = (int) cy;
		if (n > 0) {
			Object t = ((java.util.List<?>) field(b, "m_sTitleArray")).get(n - 1);
			// Each arc's centre angle is its start plus half its width, measured so that 180 minus
			// it gives a math angle. Example: start 0 and width 60 give 180 − 0 − 30 = 150°, where
			// cos is −0.866 and sin is 0.5.
			double deg = 180 - (Integer) field(t, "m_nStartDegree") - (Integer) field(t, "m_nDegreeWidth") / 2.0;
			x = (int) (cx + (r1 + r2) / 2 * Math.cos(Math.toRadians(deg)));
			// The tap sits on the ring's middle radius. Sin is subtracted because screen y grows
			// downward, so a positive angle moves the point up.
			y = (int) (cy - (r1 + r2) / 2 * Math.sin(Math.toRadians(deg)));
		}
		int[] at = new int[2];
		b.getLocationInWindow(at);
		// The centre and radii are in the view's own coordinates, so the view's window location is
		// added to reach the window coordinates the touch uses.
		tapAt(a, at[0] + x, at[1] + y);
	}

	/** A cell of a 6 × 4 picker grid (icons, colours): cells 48 × 55 dp. */
	static void tapGridCell(ChartActivity a, View grid, int col, int row) {
		// Cell sizes are in dp, so they are scaled by density.
		float d = a.getResources().getDisplayMetrics().density;
		int[] g = new int[2];
		grid.getLocationInWindow(g);
		// Example: column 1, row 0 at density 1.5 gives x = g[0] + 72 × 1.5 = g[0] + 108 and y =
		// g[1] + 8 × 1.5 = g[1] + 12.
		tapAt(a, (int) (g[0] + (48 * col + 24) * d), (int) (g[1] + (55 * row + 8) * d)); // near the cell's top
	}

	@Test
	public void drawACourseByTapsAndSaveIt() throws Exception {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		View menu = openMenu(a, R.id.FunButton2, CourseMenuLayout.class);
		tapView(a, menu.findViewById(R.id.TextItem21));
		// The adding button is non-null only while the course designer is running, so the
		// assertion proves TextItem21 started it.
		CourseButtonView b = a.workcoursemenu.p_addingcoursebutton;
		assertNotNull(b);
		// Each tap on the chart in the designer appends a course point; three taps give three
		// points.
		tapChart(a, 40, 40);
		tapChart(a, 120, 100);
		tapChart(a, 60, 160);
		assertEquals(3, a.chartsurface.GetCurCourseLine().GetCourseDotCount());
		// Button 5 removes the last point, taking three back to two.
		tapCourseButton(a, b, 5); // 回退
		assertEquals(2, a.chartsurface.GetCurCourseLine().GetCourseDotCount());
		tapCourseButton(a, b, 2); // 航点: a waypoint typed in
		CourseDotEditLayout dots = a.workcoursemenu.p_coursedoteditlayout;
		assertNotNull(dots);
		((EditText) dots.findViewById(R.id.CourseDotEditText0)).setText("灯塔");
		((EditText) dots.findViewById(R.id.CourseDotEditText1)).setText("37-58.000N");
		((EditText) dots.findViewById(R.id.CourseDotEditText2)).setText("121-03.000E");
		// Saving the typed waypoint appends it, bringing the count back to three.
		tapView(a, dots.findViewById(R.id.save_btn));
		assertEquals(3, a.chartsurface.GetCurCourseLine().GetCourseDotCount());
		ChartHubTest.back(a);
		// Button 1 opens the editor for the course's name and colour.
		tapCourseButton(a, b, 1); // 参数: name, colour
		CourseNameEditLayout name = a.workcoursemenu.p_coursenameeditlayout;
		assertNotNull(name);
		((EditText) name.findViewById(R.id.CourseNameEditEditText1)).setText("回港航线");
		// below a status bar: a finger that slides off the colours and 确定 first, then yellow
		AppHost.statusBar(a, 24);
		tapView(a, name.findViewById(R.id.CourseNameEditImageButton1));
		SelColorLayout colours = (SelColorLayout) ChartHubTest.panelOf(a, SelColorLayout.class);
		View grid = colours.findViewById(R.id.SelColorView);
		int[] g = new int[2];
		grid.getLocationInWindow(g);
		// The finger goes down on the first colour cell and then slides 60 px above the grid;
		// after OK the dialog must close even though nothing was chosen.
		AppHost.touch(a, MotionEvent.ACTION_DOWN, g[0] + 10, g[1] + 10);
		shadowOf(grid).clearWasInvalidated();
		AppHost.touch(a, MotionEvent.ACTION_MOVE, g[0] + 10, g[1] - 60);
		assertTrue(shadowOf(grid).wasInvalidated()); // the highlight goes
		AppHost.touch(a, MotionEvent.ACTION_UP, g[0] + 10, g[1] - 60);
		tapView(a, colours.findViewById(R.id.ok_btn));
		assertNull(ChartHubTest.panelOf(a, SelColorLayout.class));
		tapView(a, name.findViewById(R.id.CourseNameEditImageButton1));
		colours = (SelColorLayout) ChartHubTest.panelOf(a, SelColorLayout.class);
		assertNotNull(colours);
		// Column 1, row 0 is the cell the test treats as yellow, and the saved file is checked for
		// that colour below.
		tapGridCell(a, colours.findViewById(R.id.SelColorView), 1, 0); // yellow
		tapView(a, colours.findViewById(R.id.ok_btn));
		AppHost.screenshot(a, chart, "course-name.png");
		tapView(a, name.findViewById(R.id.save_btn));
		tapCourseButton(a, b, 6); // 保存
		// Saving finishes after a delay, so the test waits up to 5 s for the designer's button to
		// be cleared instead of using a fixed pump.
		AppHost.pumpUntil(() -> a.workcoursemenu.p_addingcoursebutton == null, 5000);
		// Course files are named c, eight digits, an underscore, six digits and .txt; only these
		// are counted, so other files under ChartGIS/Track are ignored.
		java.io.File[] files = new java.io.File(a.m_strWorkDirectory, "ChartGIS/Track").listFiles((d, n) -> n.matches("c\\d{8}_\\d{6}\\.txt"));
		assertEquals(1, files.length);
		String text = new String(java.nio.file.Files.readAllBytes(files[0].toPath()), "UTF-8");
		assertTrue(text.contains("[回港航线]"));
		// 0xffffff00 is an int literal equal to −256, so the string searched for is a colon, two
		// tabs and −256, the yellow colour as a signed ARGB int.
		assertTrue(text.contains(":\t\t" + 0xffffff00));
		assertTrue(text.contains("37-58.000N"));
		assertTrue(text.contains("[灯塔]"));
		// One course, the one just saved.
		assertEquals(1, a.chartsurface.GetCourseLineCount());
		AppHost.screenshot(a, chart, "course-saved.png");
	}

	/** Draws a course through these screen points (航线 → 走航设计 → taps → 保存) and returns it. */
	static CourseLine drawCourse(ChartActivity a, int... xy) {
		View menu = openMenu(a, R.id.FunButton2, CourseMenuLayout.class);
		tapView(a, menu.findViewById(R.id.TextItem21));
		CourseButtonView b = a.workcoursemenu.p_addingcoursebutton;
		for (int i = 0; i < xy.length; i += 2)
			tapChart(a, xy[i], xy[i + 1]);
		tapCourseButton(a, b, 6); // 保存
		AppHost.pumpUntil(() -> a.workcoursemenu.p_addingcoursebutton == null, 5000);
		return a.chartsurface.GetCourseLineByIndex(a.chartsurface.GetCourseLineCount() - 1);
	}

	@Test
	public void courseListShowHideKeptLocateAndDelete() {
		ChartActivity a = AppHost.startBehindGate();
		CourseLine c = drawCourse(a, 40, 40, 200, 140);
		// The id is kept because the visibility preference is keyed by it.
		int id = c.m_nID;
		android.content.SharedPreferences prefs = a.mySharedPreferences;
		View menu = openMenu(a, R.id.FunButton2, CourseMenuLayout.class);
		tapView(a, menu.findViewById(R.id.TextItem11));
		CourseListLayout list = a.workcoursemenu.p_courselistlayout;
		assertNotNull(list);
		android.widget.ListView lv = list.findViewById(R.id.CourseListView1);
		assertEquals(1, lv.getCount());
		tapView(a, lv.getChildAt(0)); // hide
		assertFalse(a.chartsurface.GetCourseLineByIndex(0).m_bShowFlag);
		// Hiding a course also stores false under CourseLine_ plus its id; reading with a default
		// of true shows that a missing key would count as shown.
		assertFalse(prefs.getBoolean("CourseLine_" + id, true));
		tapView(a, lv.getChildAt(0)); // show
		assertTrue(a.chartsurface.GetCourseLineByIndex(0).m_bShowFlag);
		// As with marks, locating puts the course's first waypoint at half the width and a quarter
		// of the height.
		tapView(a, list.findViewById(R.id.CourseListButton1)); // 图上定位: the first waypoint
		float[] m = a.chartsurface.Point2GeoDegree(a.myGroup.getWidth() / 2, a.myGroup.getHeight() / 4);
		assertEquals(c.GetCourseDot(0).m_flatitude, m[0], 0.001);
		assertEquals(c.GetCourseDot(0).m_flongtitude, m[1], 0.001);
		// Leaving the course hidden sets up the restart check below.
		tapView(a, lv.getChildAt(0)); // hide, and leave
		ChartHubTest.back(a);
		assertNull(a.workcoursemenu.p_courselistlayout);

		// The course and its hidden flag are reloaded from disk and preferences by the new
		// activity.
		a = AppHost.restart();
		assertEquals(1, a.chartsurface.GetCourseLineCount());
		assertFalse(a.chartsurface.GetCourseLineByIndex(0).m_bShowFlag); // still hidden
		menu = openMenu(a, R.id.FunButton2, CourseMenuLayout.class);
		tapView(a, menu.findViewById(R.id.TextItem11));
		lv = a.workcoursemenu.p_courselistlayout.findViewById(R.id.CourseListView1);
		// The course must be shown first because delete is offered only for shown courses, as the
		// comment notes.
		tapView(a, lv.getChildAt(0)); // show: delete is offered for shown courses
		longPress(a, lv.getChildAt(0));
		tapPopItem(a, 2); // 删除航线
		assertEquals(0, a.chartsurface.GetCourseLineCount());
		assertEquals(0, lv.getCount());
		// Deleting removes the course file as well as the chart's course.
		assertEquals(0, new java.io.File(a.m_strWorkDirectory, "ChartGIS/Track").listFiles((d, n) -> n.startsWith("c")).length);
	}

	static String courseFile(ChartActivity a) throws Exception {
		// Requires exactly one file starting with c; the assertion fails with any other count
		// before the file is read.
		java.io.File[] f = new java.io.File(a.m_strWorkDirectory, "ChartGIS/Track").listFiles((d, n) -> n.startsWith("c"));
		assertEquals(1, f.length);
		return new String(java.nio.file.Files.readAllBytes(f[0].toPath()), "UTF-8");
	}

	@Test
	public void editACourseMoveInsertDeletePoints() throws Exception {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		// The course runs from (40, 40) to (200, 140).
		drawCourse(a, 40, 40, 200, 140);
		View menu = openMenu(a, R.id.FunButton2, CourseMenuLayout.class);
		tapView(a, menu.findViewById(R.id.TextItem22));
		// TextItem22 starts course selection for editing; its button panel must exist.
		CourseButtonView sel = a.workcoursemenu.p_editselcoursebutton;
		assertNotNull(sel);
		tapChart(a, 120, 90); // picks the course
		tapCourseButton(a, sel, 1); // 编辑
		// The editing button appears only after a delay, so the test waits for it.
		AppHost.pumpUntil(() -> a.workcoursemenu.p_edittingcoursebutton != null, 5000);
		CourseButtonView ed = a.workcoursemenu.p_edittingcoursebutton;
		AppHost.pump(1000);
		// The target of the coming move is computed before it happens.
		float[] mid = a.chartsurface.Point2GeoDegree(120, 30);
		// (120, 90) is the exact midpoint of the leg from (40, 40) to (200, 140), so the tap falls
		// on the leg and inserts a third point.
		tapChart(a, 120, 90); // on the leg: breaks it with a new point
		assertEquals(3, a.chartsurface.GetCurCourseLine().GetCourseDotCount());
		tapChart(a, 120, 30); // moves the new point
		tapChart(a, 40, 40); // picks the first point
		// Button 3 deletes the picked first point, so the inserted point becomes point 0, which
		// the assertions after saving check against mid.
		tapCourseButton(a, ed, 3); // 删除
		assertEquals(2, a.chartsurface.GetCurCourseLine().GetCourseDotCount());
		float[] end = a.chartsurface.Point2GeoDegree(260, 60);
		// A tap off the course in edit mode appends after the last point, at index 2.
		tapChart(a, 260, 60); // a point added after the last
		assertEquals(3, a.chartsurface.GetCurCourseLine().GetCourseDotCount());
		AppHost.screenshot(a, chart, "course-edit.png");
		tapCourseButton(a, ed, 6); // 保存 the course
		AppHost.pumpUntil(() -> a.workcoursemenu.p_edittingcoursebutton == null, 5000);
		AppHost.pump(1000);
		// Two saves are needed: the first closes the course editor, the second closes the
		// selection panel and stores the edits.
		tapCourseButton(a, a.workcoursemenu.p_editselcoursebutton, 6); // 保存 the edits
		AppHost.pumpUntil(() -> a.workcoursemenu.p_editselcoursebutton == null, 5000);
		CourseLine c = a.chartsurface.GetCourseLineByIndex(0);
		assertEquals(3, c.GetCourseDotCount());
		assertEquals(mid[0], c.GetCourseDot(0).m_flatitude, 0.001);
		assertEquals(mid[1], c.GetCourseDot(0).m_flongtitude, 0.001);
		assertEquals(end[1], c.GetCourseDot(2).m_flongtitude, 0.001);
		String text = courseFile(a);
		// The file records the new point count.
		assertTrue(text.contains("[DOTCOUNT]:\t\t3"));
	}

	/** A fix from the phone's GPS at this time (epoch seconds); the app polls it every second. */
	static void gpsFix(ChartActivity a, double lat, double lon, long t) {
		// Speed and course over ground both default to 0.
		gpsFix(a, lat, lon, t, 0, 0);
	}

	/** ... with speed (knots) and course over ground. */
	static void gpsFix(ChartActivity a, double lat, double lon, long t, float knots, float cog) {
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		// Knots become metres per second, since Location speed is in m/s. Example: 6 knots is 6 ×
		// 1852 / 3600 ≈ 3.087 m/s.
		l.setSpeed(knots * 1852f / 3600f);
		l.setBearing(cog);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Location time is in milliseconds, so epoch seconds are multiplied by 1000.
		l.setTime(t * 1000);
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		// The fix goes through Robolectric's location manager shadow, and the 1100 ms pump lets at
		// least one of the app's once-a-second polls pick it up.
		org.robolectric.Shadows.shadowOf((android.location.LocationManager) a.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
		AppHost.pump(1100);
	}

	static View openTool(ChartActivity a, int item) {
		// FunButton4 opens the tool menu, and the chosen row is tapped through tapRow because the
		// menu scrolls.
		View menu = openMenu(a, R.id.FunButton4, ToolMenuLayout.class);
		tapRow(a, menu, item);
		return menu;
	}

	/** A menu row, scrolled into view first as the user does on a small screen. */
	static void tapRow(ChartActivity a, View menu, int item) {
		View row = menu.findViewById(item);
		View sv = row;
		// The row must sit inside a MenuScrollView; the walk climbs parents until it reaches one.
		while (!(sv instanceof MenuScrollView))
			sv = (View) sv.getParent();
		int top = 0;
		// Summing getTop up to the scroll view gives the row's offset within its scrolled content.
		for (View v = row; v != sv; v = (View) v.getParent())
			top += v.getTop();
		// The row is centred in the scroll view; Math.max keeps the scroll from going negative for
		// rows near the top.
		sv.scrollTo(0, Math.max(0, top - sv.getHeight() / 2));
		AppHost.pump(100);
		tapView(a, row);
	}

	@Test
	public void measureDistanceAndBearing() {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		gpsFix(a, 38.02, 121.0, now());
		// The fix must be accepted before measuring from the own ship makes sense.
		assertTrue(a.chartsurface.IsCurrentShipPosOK());
		openTool(a, R.id.TextItem11); // 测量
		MeasureInfoView info = a.worktoolmenu.p_measureinfoview;
		assertNotNull(info);
		// from the own ship to a tapped point
		float[] p = a.chartsurface.Point2GeoDegree(200, 300);
		tapChart(a, 200, 300);
		// Element 1 of the result is compared with the panel's distance and element 2 with its
		// bearing.
		float[] d = a.chartsurface.GetShipToDistance(p[0], p[1]);
		assertEquals(d[1], (Float) field(info, "m_fDistance"), 0.001f);
		assertEquals(d[2], (Float) field(info, "m_fBearing"), 0.01f);
		// the box's button: between two tapped points
		float dn = a.getResources().getDisplayMetrics().density * 1.25f;
		tapAt(a, (int) (17 * dn), (int) (44 * dn));
		// The panel's button switches the chart to measure type 1, between two tapped points.
		assertEquals(1, a.chartsurface.GetMeasureType());
		float[] p1 = a.chartsurface.Point2GeoDegree(60, 150), p2 = a.chartsurface.Point2GeoDegree(260, 330);
		tapChart(a, 60, 150);
		tapChart(a, 260, 330);
		d = a.chartsurface.GetBearDistance(p1[0], p1[1], p2[0], p2[1]);
		// After two taps the panel holds a point type of 2, and its distance and bearing match the
		// geodesy between those points.
		assertEquals(2, (int) (Integer) field(info, "m_nDotType"));
		assertEquals(d[1], (Float) field(info, "m_fDistance"), 0.001f);
		assertEquals(d[2], (Float) field(info, "m_fBearing"), 0.01f);
		AppHost.screenshot(a, chart, "measure.png");
		// a double tap on the box ends measuring
		AppHost.tap(a, info);
		tapAt(a, (int) (100 * dn), (int) (10 * dn));
		tapAt(a, (int) (100 * dn), (int) (10 * dn));
		assertNull(a.worktoolmenu.p_measureinfoview);
		assertFalse(a.chartsurface.IsInMeasureWork());
	}

	@Test
	public void fixedPointPositionReadOut() {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		openTool(a, R.id.TextItem13); // 定点测距
		MeasurePosView pos = a.worktoolmenu.p_measureposview;
		assertNotNull(pos);
		float[] p = a.chartsurface.Point2GeoDegree(180, 260);
		tapChart(a, 180, 260);
		// The panel must show exactly the position the tapped screen point maps to.
		assertEquals(p[0], (Float) field(pos, "m_latitude"), 0.0001f);
		assertEquals(p[1], (Float) field(pos, "m_longitude"), 0.0001f);
		AppHost.screenshot(a, chart, "fixed-point.png");
	}

	@Test
	public void destinationByTapKeptAcrossARestart() {
		ChartActivity a = AppHost.startBehindGate();
		gpsFix(a, 38.02, 121.0, now());
		openTool(a, R.id.TextItem12); // 航行目的地
		assertNotNull(a.worktoolmenu.p_destinationview);
		// Opening the destination tool prompts for a tap on the chart.
		assertEquals("在海图上指定一个目的地...", ShadowToast.getTextOfLatestToast());
		float[] p = a.chartsurface.Point2GeoDegree(220, 300);
		tapChart(a, 220, 300);
		float[] d = a.chartsurface.GetShipToDistance(p[0], p[1]);
		// The panel's distance and bearing are the own ship's distance and bearing to the tapped
		// point.
		assertEquals(d[1], (Float) field(a.worktoolmenu.p_destinationview, "m_fDistance"), 0.001f);
		assertEquals(d[2], (Float) field(a.worktoolmenu.p_destinationview, "m_fBearing"), 0.01f);
		AppHost.pump(12000); // the 10 s for a tap are over: a destination was set, so it stays
		assertNotNull(a.worktoolmenu.p_destinationview);
		assertTrue(a.chartsurface.IsCreatedDestination());

		// The destination and its panel are restored by the new activity.
		a = AppHost.restart();
		assertNotNull(a.worktoolmenu.p_destinationview);
		assertTrue(a.chartsurface.IsCreatedDestination());
		assertEquals(p[0], a.chartsurface.GetDestinationPosition()[0], 0.0001f);
		assertEquals(p[1], a.chartsurface.GetDestinationPosition()[1], 0.0001f);
		// A new fix must update the panel's distance to the same stored destination.
		gpsFix(a, 38.0, 121.02, now()); // the panel follows the own ship
		d = a.chartsurface.GetShipToDistance(p[0], p[1]);
		assertEquals(d[1], (Float) field(a.worktoolmenu.p_destinationview, "m_fDistance"), 0.001f);
		Bitmap chart = AppHost.attachSurface(a);
		AppHost.pump(500);
		AppHost.screenshot(a, chart, "destination.png");
	}

	@Test
	public void standardScaleAfterZooming() {
		ChartActivity a = AppHost.startBehindGate();
		int w = a.myGroup.getWidth(), h = a.myGroup.getHeight();
		// The longitude span across the middle row of the screen measures the current scale.
		float span0 = a.chartsurface.Point2GeoDegree(w, h / 2)[1] - a.chartsurface.Point2GeoDegree(0, h / 2)[1];
		AppHost.touch(a, MotionEvent.ACTION_DOWN, 110, 200);
		// A second finger joins, the two spread, and it lifts, giving a pinch that zooms in.
		ChartHubTest.pinch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 210, 200);
		ChartHubTest.pinch(a, MotionEvent.ACTION_MOVE, 60, 260, 200);
		ChartHubTest.pinch(a, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260, 200);
		AppHost.touch(a, MotionEvent.ACTION_UP, 60, 200);
		// Zooming in must shrink the visible span below 60 % of the start.
		assertTrue(a.chartsurface.Point2GeoDegree(w, h / 2)[1] - a.chartsurface.Point2GeoDegree(0, h / 2)[1] < span0 * 0.6f);
		openTool(a, R.id.TextItem21); // 原比例
		// 原比例 must restore the starting span to within 1 %.
		assertEquals(span0, a.chartsurface.Point2GeoDegree(w, h / 2)[1] - a.chartsurface.Point2GeoDegree(0, h / 2)[1], span0 * 0.01f);
		assertEquals(View.VISIBLE, a.startbuttonview.getVisibility());
	}

	/** A voyage three days ago, as the phone's GPS gave it: north, then east (5 fixes, 2 min apart); its start time. */
	static int sailOldTrack(ChartActivity a) {
		// Three days back, so the voyage falls inside date ranges counted in whole days.
		int t0 = now() - 3 * 86400;
		// Pairs of latitude and longitude: two fixes northward with a small eastward wiggle, a
		// turn at (38.010, 121.000), then two fixes eastward with a small northward wiggle.
		double[] fix = {38.000, 121.000, 38.005, 121.0002, 38.010, 121.000, 38.0102, 121.006, 38.010, 121.012};
		// i steps by 2 through the pairs, so times are t0 + 0, 120, 240, 360 and 480 s, two
		// minutes apart.
		for (int i = 0; i < fix.length; i += 2)
			gpsFix(a, fix[i], fix[i + 1], t0 + 60 * i);
		return t0;
	}

	@Test
	public void ownShipTrackRecordedFromFixes() throws Exception {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		// A minute back, so all three fix times (t, t + 20, t + 40) lie in the past.
		int t = now() - 60;
		gpsFix(a, 38.000, 121.000, t);
		gpsFix(a, 38.002, 121.003, t + 20);
		gpsFix(a, 38.004, 121.006, t + 40);
		assertEquals(1, a.chartsurface.GetTrackFileCount());
		// The track file is named by its start time in seconds, with one line per fix.
		java.io.File f = new java.io.File(a.m_strWorkDirectory, "ChartGIS/Track/" + t + ".POS");
		assertEquals(3, java.nio.file.Files.readAllLines(f.toPath()).size());
		int[] info = a.chartsurface.GetTrackFileIndex(0);
		// Index entry 1 holds the start time and entry 3 the time of the last fix.
		assertEquals(t, info[1]);
		assertEquals(t + 40, info[3]);
		a.DoStartButtonCommand(0);
		AppHost.pump(500);
		AppHost.screenshot(a, chart, "track-live.png");
	}

	@Test
	public void trackListShowHideAndLocate() {
		ChartActivity a = AppHost.startBehindGate();
		// After the restart the old voyage is a stored track file rather than the live one.
		int t0 = sailOldTrack(a);
		a = AppHost.restart();
		Bitmap chart = AppHost.attachSurface(a);
		openMenu(a, R.id.FunButton1, TrackListLayout.class);
		TrackListLayout list = a.worktrackmenu.p_tracklistlayout;
		android.widget.ListView lv = list.findViewById(R.id.TrackListView1);
		assertEquals(1, lv.getCount());
		assertEquals(t0, a.chartsurface.GetTrackFileIndex(0)[1]);
		// Entry 0 is 0 while the track is hidden and greater than 0 once it is shown.
		assertEquals(0, a.chartsurface.GetTrackFileIndex(0)[0]);
		tapView(a, lv.getChildAt(0)); // show
		assertTrue(a.chartsurface.GetTrackFileIndex(0)[0] > 0);
		tapView(a, list.findViewById(R.id.TrackListButton1)); // 图上定位: its first fix
		float[] c = a.chartsurface.Point2GeoDegree(a.myGroup.getWidth() / 2, a.myGroup.getHeight() / 4);
		assertEquals(38.000, c[0], 0.0005);
		assertEquals(121.000, c[1], 0.0005);
		// a tap on one of its fixes on the chart picks it in the list
		tapView(a, lv.getChildAt(0)); // hide (and unpick)
		tapView(a, lv.getChildAt(0)); // show
		AppHost.screenshot(a, chart, "track-list.png");
		// The located first fix sits at half the width and a quarter of the height, so this tap
		// lands on it and must select that file by its start time.
		tapChart(a, a.myGroup.getWidth() / 2, a.myGroup.getHeight() / 4);
		assertEquals(t0, (int) (Integer) field(list, "m_nSelectFileTime"));
		tapView(a, lv.getChildAt(0)); // hide
		assertEquals(0, a.chartsurface.GetTrackFileIndex(0)[0]);
	}

	@Test
	public void trackToCourseWithADeviation() throws Exception {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		int t0 = sailOldTrack(a);
		View menu = openMenu(a, R.id.FunButton2, CourseMenuLayout.class);
		tapView(a, menu.findViewById(R.id.TextItem23)); // 航迹转航线
		TrackSelListLayout list = a.worktrackmenu.p_tracksellistlayout;
		assertNotNull(list);
		android.widget.ListView lv = list.findViewById(R.id.TrackListView1);
		// The list may hold another track beside the old voyage; the row is 0 when the first index
		// entry starts at t0 and 1 otherwise.
		int row = a.chartsurface.GetTrackFileIndex(0)[1] == t0 ? 0 : 1;
		longPress(a, lv.getChildAt(row));
		tapPopItem(a, 1); // 显示历史航迹
		tapView(a, lv.getChildAt(row)); // the track to convert
		tapView(a, list.findViewById(R.id.TrackListButton2)); // 开始转换航线
		DlgT2CourseDistance dlg = (DlgT2CourseDistance) ChartHubTest.panelOf(a, DlgT2CourseDistance.class);
		assertNotNull(dlg);
		// The distance dialog starts at 20; the test changes it to 100 and checks that it is
		// stored under T2CourseDistance.
		assertEquals("20", ((EditText) dlg.findViewById(R.id.EditText1)).getText().toString());
		((EditText) dlg.findViewById(R.id.EditText1)).setText("100");
		tapView(a, dlg.findViewById(R.id.ok_btn));
		assertEquals(100, a.mySharedPreferences.getInt("T2CourseDistance", 0));
		// the generalised course opens in the designer: the turn stays, the small wiggles go
		CourseLine c = a.chartsurface.GetCurCourseLine();
		// With a deviation of 100 only the start, the turn and the end survive; the wiggles at
		// 121.0002 and 38.0102 are dropped, and point 1 is the turn.
		assertEquals(3, c.GetCourseDotCount());
		assertEquals(38.010, c.GetCourseDot(1).m_flatitude, 0.0001);
		assertEquals(121.000, c.GetCourseDot(1).m_flongtitude, 0.0001);
		AppHost.screenshot(a, chart, "track2course.png");
		tapCourseButton(a, a.workcoursemenu.p_addingcoursebutton, 6); // 保存
		AppHost.pumpUntil(() -> a.workcoursemenu.p_addingcoursebutton == null, 5000);
		assertTrue(courseFile(a).contains("[DOTCOUNT]:\t\t3"));

		// the same from the track's own menu: the cover stays under the dialog
		menu = openMenu(a, R.id.FunButton2, CourseMenuLayout.class);
		tapView(a, menu.findViewById(R.id.TextItem23));
		lv = a.worktrackmenu.p_tracksellistlayout.findViewById(R.id.TrackListView1);
		longPress(a, lv.getChildAt(row));
		// The same conversion from the pop-up menu opens the dialog with the cover view still
		// visible.
		tapPopItem(a, 3); // 航迹转航线
		assertNotNull(ChartHubTest.panelOf(a, DlgT2CourseDistance.class));
		assertEquals(View.VISIBLE, a.coverview.getVisibility());
	}

	@Test
	public void voyageTotalsOverADateRange() {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		int t0 = sailOldTrack(a);
		openTool(a, R.id.TextItem14); // 历史航迹
		TotalVoyageLayout tv = (TotalVoyageLayout) ChartHubTest.panelOf(a, TotalVoyageLayout.class);
		assertNotNull(tv);
		// the date dialog: from five days ago to two days ago
		tapView(a, tv.findViewById(R.id.VoyageButton1));
		DlgStartEndDateIn dlg = (DlgStartEndDateIn) ChartHubTest.panelOf(a, DlgStartEndDateIn.class);
		assertNotNull(dlg);
		// Five to two days back brackets the voyage sailed three days back.
		java.util.Calendar from = java.util.Calendar.getInstance(), to = java.util.Calendar.getInstance();
		from.add(java.util.Calendar.DAY_OF_MONTH, -5);
		to.add(java.util.Calendar.DAY_OF_MONTH, -2);
		((android.widget.DatePicker) dlg.findViewById(R.id.datePicker1)).updateDate(from.get(1), from.get(2), from.get(5));
		((android.widget.DatePicker) dlg.findViewById(R.id.datePicker2)).updateDate(to.get(1), to.get(2), to.get(5));
		tapView(a, dlg.findViewById(R.id.ok_btn));
		assertNull(ChartHubTest.panelOf(a, DlgStartEndDateIn.class));
		// get(1), get(2) and get(5) are Calendar's YEAR, MONTH and DAY_OF_MONTH; MONTH counts from
		// 0, hence + 1 in the expected text.
		assertEquals(String.format("%d-%02d-%02d", from.get(1), from.get(2) + 1, from.get(5)),
				((EditText) tv.findViewById(R.id.VoyageEditText1)).getText().toString());
		tapView(a, tv.findViewById(R.id.VoyageButton4)); // 计算
		// The voyage lasted eight minutes, which shows as 0 whole hours.
		assertEquals("总航时:0小时", ((android.widget.TextView) tv.findViewById(R.id.VoyageText2)).getText().toString());
		String dist = ((android.widget.TextView) tv.findViewById(R.id.VoyageText3)).getText().toString();
		assertEquals(String.format("总航程: %5.1f海里", a.chartsurface.GetVoyageTotalDisTime()[1]), dist);
		// North 0.01° is about 0.6 nautical miles and east 0.012° at latitude 38 is about 0.012 ×
		// 60 × 0.788 ≈ 0.57, about 1.17 in all, above 1.1.
		assertTrue(a.chartsurface.GetVoyageTotalDisTime()[1] > 1.1f);
		tapView(a, tv.findViewById(R.id.VoyageButton3)); // 图上定位
		int w = a.myGroup.getWidth(), h = a.myGroup.getHeight();
		float[] c = a.chartsurface.Point2GeoDegree(w / 2, h / 2);
		// Locating here puts the voyage's first fix at the screen centre.
		assertEquals(38.000, c[0], 0.0005);
		// a tap on a fix of the voyage (the turn, 0.01° north of the first) shows its information
		java.util.List<?> infos = (java.util.List<?>) field(field(a.chartsurface, "m_Information"), "m_InforClassList");
		int n = infos.size();
		// The tap relies on 70 px covering the 0.01° between the first fix and the turn at this
		// scale; it must add one information entry.
		tapChart(a, w / 2, h / 2 - 70);
		assertEquals(n + 1, infos.size());
		AppHost.screenshot(a, chart, "voyage.png");
	}

	@Test
	public void navigateAlongACourseKeptAcrossARestart() {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		// Three points: east along y = 140, then south along x = 250.
		CourseLine c = drawCourse(a, 60, 140, 250, 140, 250, 250); // east, then south
		float[] p0 = {c.GetCourseDot(0).m_flatitude, c.GetCourseDot(0).m_flongtitude};
		float[] p1 = {c.GetCourseDot(1).m_flatitude, c.GetCourseDot(1).m_flongtitude};
		float[] p2 = {c.GetCourseDot(2).m_flatitude, c.GetCourseDot(2).m_flongtitude};
		View menu = openMenu(a, R.id.FunButton2, CourseMenuLayout.class);
		tapRow(a, menu, R.id.TextItem31); // 航线导航 on
		NavCourseListLayout list = a.workcoursemenu.p_navcourselistlayout;
		assertNotNull(list);
		tapView(a, ((android.widget.ListView) list.findViewById(R.id.CourseListView1)).getChildAt(0));
		tapView(a, list.findViewById(R.id.CourseListButton2)); // 开始航线导航
		CourseRouteView route = a.workcoursemenu.p_courserouteview;
		assertNotNull(route);
		// Starting navigation stores Route_Open, which lets the route panel come back after a
		// restart.
		assertTrue(a.mySharedPreferences.getBoolean("Route_Open", false));

		// the own ship 20 px south of the first leg, at 6 knots
		float[] ship = a.chartsurface.Point2GeoDegree(160, 160), foot = a.chartsurface.Point2GeoDegree(160, 140);
		// Course 90 at 6 knots, on the first leg's heading.
		gpsFix(a, ship[0], ship[1], now(), 6f, 90f);
		RouteData r = (RouteData) field(route, "m_RouteData");
		assertEquals(2, r.m_nType);
		// The route's course is the first leg's bearing within 0.5°.
		assertEquals(a.chartsurface.GetBearDistance(p0[0], p0[1], p1[0], p1[1])[2], r.m_fCourse, 0.5f);
		// The cross-track error is the ship-to-foot distance in nautical miles turned into metres,
		// 1852 to the mile.
		float xte = a.chartsurface.GetBearDistance(ship[0], ship[1], foot[0], foot[1])[1] * 1852;
		assertEquals(xte, r.m_nOffset, xte * 0.05f + 1); // to the right of the leg
		// Distance to go is from the foot on the first leg to its end, plus the whole second leg,
		// in metres.
		float dtg = (a.chartsurface.GetBearDistance(foot[0], foot[1], p1[0], p1[1])[1] + a.chartsurface.GetBearDistance(p1[0], p1[1], p2[0], p2[1])[1]) * 1852;
		assertEquals(dtg, r.m_fDTG, dtg * 0.02f);
		// Six knots is 6 × 1852 / 60 = 185.2 m a minute. Example: 3704 m to go gives an ETA of 20
		// minutes, within one minute.
		assertEquals(dtg / (6 * 1852 / 60f), r.m_nETA, 1.01f); // minutes to go
		AppHost.screenshot(a, chart, "route.png");

		// 调整航线顺序: the course is sailed the other way
		Rect b = (Rect) field(route, "m_RectButton");
		// The panel's reverse button is a private Rect, tapped at its centre.
		tapAt(a, b.centerX(), b.centerY());
		// One second later so the fix is newer, and heading 270 for sailing the other way.
		gpsFix(a, ship[0], ship[1], now() + 1, 6f, 270f);
		r = (RouteData) field(route, "m_RouteData");
		assertEquals(a.chartsurface.GetBearDistance(p1[0], p1[1], p0[0], p0[1])[2], r.m_fCourse, 0.5f);
		// Reversed, the same position is on the other side of the leg, so the offset changes sign.
		assertEquals(-xte, r.m_nOffset, xte * 0.05f + 1); // now to the left

		a = AppHost.restart();
		assertNotNull(a.workcoursemenu.p_courserouteview);
		gpsFix(a, ship[0], ship[1], now(), 6f, 90f);
		r = (RouteData) field(a.workcoursemenu.p_courserouteview, "m_RouteData");
		// After the restart the route panel and its type come back, and the distance to go matches
		// the forward direction again.
		assertEquals(2, r.m_nType);
		assertEquals(dtg, r.m_fDTG, dtg * 0.02f);
	}

	/** Where (lat, lon) is on the screen now (the chart is north-up, locally linear). */
	static int[] toScreen(ChartActivity a, double lat, double lon) {
		int w = a.myGroup.getWidth(), h = a.myGroup.getHeight();
		float[] g0 = a.chartsurface.Point2GeoDegree(0, 0), g1 = a.chartsurface.Point2GeoDegree(w, h);
		// Linear interpolation between the screen corners' positions. Example: corners (38.1,
		// 120.9) and (37.9, 121.1) on 320 × 480 put (38.0, 121.0) at x = 160 and y = (38.0 − 38.1)
		// / (37.9 − 38.1) × 480 = 240. The latitude difference is negative in a north-up chart, so
		// y still grows southward.
		return new int[] {(int) Math.round((lon - g0[1]) / (g1[1] - g0[1]) * w), (int) Math.round((lat - g0[0]) / (g1[0] - g0[0]) * h)};
	}

	@Test
	public void coastalTidesPortCurveDaysAndDate() {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		openTool(a, R.id.TextItem15); // 沿岸潮汐
		PortNameListLayout ports = a.worktoolmenu.p_portnamelistlayout;
		assertNotNull(ports);
		// The port list shows one row for each port in the tide index.
		assertEquals(a.chartsurface.GetPortNameIndexCount(), ((android.widget.ListView) ports.findViewById(R.id.PortNameListView1)).getCount());
		assertTrue(a.chartsurface.IsInDrawTideIndex());
		// the port list takes the right half: the chart is dragged until the port 青屿港 shows at the left, then it is tapped
		int[] p = toScreen(a, 37.9870, 120.9860);
		AppHost.touch(a, MotionEvent.ACTION_DOWN, 40, 250);
		// The drag moves the port from p to (70, 200) in two halves. Example: p = (30, 180) needs
		// (+40, +20), so the finger goes through (60, 260) to (80, 270).
		AppHost.touch(a, MotionEvent.ACTION_MOVE, 40 + (70 - p[0]) / 2, 250 + (200 - p[1]) / 2);
		AppHost.touch(a, MotionEvent.ACTION_MOVE, 40 + 70 - p[0], 250 + 200 - p[1]);
		AppHost.touch(a, MotionEvent.ACTION_UP, 40 + 70 - p[0], 250 + 200 - p[1]);
		AppHost.pump(300);
		p = toScreen(a, 37.9870, 120.9860);
		// After the drag the port must sit within 2 px of the target.
		assertEquals(70, p[0], 2);
		assertEquals(200, p[1], 2);
		tapChart(a, p[0], p[1]);
		AppHost.pump(1000);
		TideValueLayout tide = (TideValueLayout) ChartHubTest.panelOf(a, TideValueLayout.class);
		assertNotNull(tide);
		// Tapping the port on the chart picks port 0.
		assertEquals(0, a.chartsurface.getCurTideSelNo());
		// a port from the list: its curve
		tapView(a, ((android.widget.ListView) ports.findViewById(R.id.PortNameListView1)).getChildAt(1));
		assertEquals(1, (int) (Integer) field(tide.findViewById(R.id.TidePhoto), "m_tidePortIndex"));
		assertTrue(a.chartsurface.GetPortNameByIndex(1).contains("望海镇"));
		// The chosen port becomes the default tide port saved in preferences.
		assertEquals(1, a.mySharedPreferences.getInt("DefaultTidePort_Index", -1));
		// a day forward and back
		java.util.Calendar d0 = (java.util.Calendar) a.chartsurface.getTideDate().clone();
		tapView(a, tide.findViewById(R.id.DateBack1));
		// One day forward, with an hour's tolerance for clock shifts within a day.
		assertEquals(86400000L, a.chartsurface.getTideDate().getTimeInMillis() - d0.getTimeInMillis(), 3600000L);
		tapView(a, tide.findViewById(R.id.DateBack2));
		assertEquals(d0.getTimeInMillis(), a.chartsurface.getTideDate().getTimeInMillis(), 3600000L);
		// the date dialog
		tapView(a, tide.findViewById(R.id.DateBack));
		DlgSelectTideDate dlg = (DlgSelectTideDate) ChartHubTest.panelOf(a, DlgSelectTideDate.class);
		assertNotNull(dlg);
		((android.widget.DatePicker) dlg.findViewById(R.id.datePicker1)).updateDate(2027, 5, 15);
		tapView(a, dlg.findViewById(R.id.ok_btn));
		assertNull(ChartHubTest.panelOf(a, DlgSelectTideDate.class));
		java.util.Calendar d = a.chartsurface.getTideDate();
		assertEquals(2027, d.get(java.util.Calendar.YEAR));
		assertEquals(5, d.get(java.util.Calendar.MONTH));
		assertEquals(15, d.get(java.util.Calendar.DAY_OF_MONTH));
		AppHost.screenshot(a, chart, "tide.png");
	}

	@Test
	public void simulatedVoyageFromATappedStart() {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		openTool(a, R.id.TextItem22); // 模拟航行
		SimulateView sim = a.worktoolmenu.p_simulateview;
		assertNotNull(sim);
		AppHost.pump(1000);
		// The simulator waits for a tapped start point before the own ship exists.
		assertTrue(a.chartsurface.IsInSimulateFirstShipPos()); // the panel waits for a start point
		float[] start = a.chartsurface.Point2GeoDegree(160, 120);
		tapChart(a, 160, 120);
		// Six seconds covers several of the simulator's real-time ticks.
		AppHost.pump(6000); // the simulator's 2 s ticks run in real time
		assertTrue(a.chartsurface.IsCurrentShipPosOK());
		assertEquals(0f, a.chartsurface.GetShipToDistance(start[0], start[1])[1], 0.001f);
		// the small panel is tapped back to full size
		int x0 = (Integer) field(sim, "m_nStartX"), y0 = (Integer) field(sim, "m_nStartY");
		tapAt(a, x0 + 20, y0 + 10);
		AppHost.frame(a);
		x0 = (Integer) field(sim, "m_nStartX");
		y0 = (Integer) field(sim, "m_nStartY");
		float sc = (Float) field(sim, "m_fScale"), d = a.getResources().getDisplayMetrics().density;
		// The scale factor fs is 0.9375 × the panel scale / 1.25; bitmap sizes in the panel are
		// multiplied by it.
		float fs = 0.9375f * sc / 1.25f;
		// the engine lever, pushed up to its top notch (full ahead)
		float step = 21.8f * (Integer) field(sim, "nBmpDriver1_Height") * fs / 270f;
		float kx = x0 + d * sc * 22 + ((Bitmap) field(sim, "bmpClumb1")).getWidth() * fs / 2;
		// The knob's centre: 22 dp right plus half the bitmap's width, and 2 dp down plus half the
		// lever's height, rounded.
		float ky = y0 + (int) (d * sc * 2 + (Integer) field(sim, "nBmpDriver1_Height") * fs / 2 + 0.5f);
		AppHost.touch(a, MotionEvent.ACTION_DOWN, kx, ky);
		// Five notches up puts the lever at its top.
		AppHost.touch(a, MotionEvent.ACTION_MOVE, kx, ky - 5 * step);
		AppHost.touch(a, MotionEvent.ACTION_UP, kx, ky - 5 * step);
		// the wheel, turned 60° (a turn to port)
		float cx = x0 + d * sc * 205, cy = y0 + d * sc * 85, rr = d * sc * 44;
		AppHost.touch(a, MotionEvent.ACTION_DOWN, cx, cy + rr);
		// The finger starts at the wheel's bottom and moves 60° around it to (0.866, 0.5) of the
		// radius, the cosine and sine of 30°.
		AppHost.touch(a, MotionEvent.ACTION_MOVE, cx + rr * 0.866f, cy + rr * 0.5f);
		AppHost.touch(a, MotionEvent.ACTION_UP, cx + rr * 0.866f, cy + rr * 0.5f);
		AppHost.screenshot(a, chart, "simulate-panel.png");
		// Thirty seconds of simulated sailing under full ahead with the wheel turned.
		AppHost.pump(30000);
		// the own ship has moved off the start, turning, and left a track
		assertTrue(a.chartsurface.GetShipToDistance(start[0], start[1])[1] > 0.002f);
		// The bearing has turned past south toward the west, between 180° and 359°.
		assertTrue(a.worktoolmenu.m_fCurBearing > 180f && a.worktoolmenu.m_fCurBearing < 359f);
		assertEquals(1, a.chartsurface.GetTrackFileCount());
		// The simulated voyage writes one track whose index entry 3 is later than entry 2.
		assertTrue(a.chartsurface.GetTrackFileIndex(0)[3] > a.chartsurface.GetTrackFileIndex(0)[2]);
		AppHost.screenshot(a, chart, "simulate.png");
		View menu = openMenu(a, R.id.FunButton4, ToolMenuLayout.class);
		// Tapping the same row again switches the simulator off and removes its panel.
		tapRow(a, menu, R.id.TextItem22); // switched off
		assertNull(a.worktoolmenu.p_simulateview);
	}

	/** The information bubble the last chart tap added (null: none). */
	static InformationClass lastInfo(ChartActivity a, int nBefore) {
		java.util.List<?> infos = (java.util.List<?>) field(field(a.chartsurface, "m_Information"), "m_InforClassList");
		// Returns the newest entry only if the list grew past nBefore, else null.
		return infos.size() > nBefore ? (InformationClass) infos.get(infos.size() - 1) : null;
	}

	static int infoCount(ChartActivity a) {
		return ((java.util.List<?>) field(field(a.chartsurface, "m_Information"), "m_InforClassList")).size();
	}

	@Test
	public void tapsOnACourseLegAndOnTheNavigatedCourseDescribeThem() {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		// Two courses: three points along y = 120, then two along y = 220.
		CourseLine c = drawCourse(a, 60, 120, 150, 120, 250, 120);
		CourseLine nav = drawCourse(a, 60, 220, 250, 220);
		View menu = openMenu(a, R.id.FunButton2, CourseMenuLayout.class);
		tapRow(a, menu, R.id.TextItem31); // 航线导航 along the second course
		NavCourseListLayout list = a.workcoursemenu.p_navcourselistlayout;
		// Row 1 is the second course, the one to navigate.
		tapView(a, ((android.widget.ListView) list.findViewById(R.id.CourseListView1)).getChildAt(1));
		tapView(a, list.findViewById(R.id.CourseListButton2));
		assertNotNull(a.workcoursemenu.p_courserouteview);

		int n = infoCount(a);
		// (200, 120) lies between (150, 120) and (250, 120), so it is on leg index 1.
		tapChart(a, 200, 120); // the first course's second leg
		InformationClass info = lastInfo(a, n);
		assertNotNull(info);
		assertEquals(3, info.nType);
		assertEquals(c.m_nID, info.nCourseID);
		assertEquals(1, info.nSubLineNo);
		// (150, 220) lies on the navigated course.
		tapChart(a, 150, 220); // the course navigated
		info = lastInfo(a, n + 1);
		assertNotNull(info);
		assertEquals(4, info.nType);
		assertEquals(nav.m_nID, info.nCourseID);
		System.out.println("shot: " + AppHost.screenshot(a, chart, "info-courses.png"));
	}

	@Test
	public void tapsOnAUserDataLineAFishingLineAndAShownFishingAreaDescribeThem() {
		ChartActivity a = AppHost.startBehindGate();
		Bitmap chart = AppHost.attachSurface(a);
		// the user data line (fishline.dat, group 0) is always drawn; the fishing overlays once switched on
		int n = infoCount(a);
		// This position lies on the user data line that is drawn even before any overlay is
		// switched on.
		tapOn(a, 38.125f, 120.85f);
		InformationClass info = lastInfo(a, n);
		assertNotNull(info);
		assertEquals(9, info.nType);
		assertEquals(3, info.nID);
		tapOn(a, 38.25f, 120.75f); // inside fishing area 128, while the areas are not shown
		// While the overlays are hidden, taps on them add no information entry.
		assertEquals(n + 1, infoCount(a));
		tapOn(a, 38.10f, 121.325f); // on the 中韩 line, while it is not shown
		assertEquals(n + 1, infoCount(a));

		// TextItem69 of the setup menu opens the fishing overlay menu.
		SetupMenuTest.tapRow(a, SetupMenuTest.openSetupMenu(a), R.id.TextItem69);
		FisherMenuLayout fm = (FisherMenuLayout) ChartHubTest.panelOf(a, FisherMenuLayout.class);
		SetupMenuTest.tapRow(a, fm, R.id.TextItem21); // 渔区范围
		SetupMenuTest.tapRow(a, fm, R.id.TextItem22); // 中韩间
		ChartHubTest.back(a);
		tapOn(a, 38.25f, 120.75f);
		info = lastInfo(a, n + 1);
		assertNotNull(info);
		assertEquals(10, info.nType);
		// The fishing area's number is carried in sIMSI, used as the assertion message so a
		// failure shows the value.
		assertTrue(info.sIMSI, info.sIMSI.startsWith("128-"));
		tapOn(a, 38.10f, 121.325f);
		info = lastInfo(a, n + 2);
		assertNotNull(info);
		assertEquals(8, info.nType);
		assertEquals(1, info.nID);
		System.out.println("shot: " + AppHost.screenshot(a, chart, "info-fishing.png"));
	}

	/** The user brings (lat, lon) to the middle of the screen and taps it. */
	static void tapOn(ChartActivity a, float lat, float lon) {
		// Centring the chart first keeps the point on screen; its screen position is then
		// recomputed through toScreen rather than assumed to be the exact centre.
		a.chartsurface.MoveChartToGeo(lat, lon);
		AppHost.pump(300);
		int[] p = toScreen(a, lat, lon);
		tapChart(a, p[0], p[1]);
	}
}
