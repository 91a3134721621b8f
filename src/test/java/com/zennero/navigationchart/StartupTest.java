/*
 * Robolectric tests that start ChartActivity on a fresh device through AppHost, answering its
 * startup questions with button ids, and check the base-data install, the close when the install
 * is declined, and three ways of dismissing the registration dialog.
 */
package com.zennero.navigationchart;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start on a fresh device: base data question, install from the server, the registration gate. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Test
	public void firstRunInstallsBaseDataAndStopsAtRegistration() {
		ChartActivity a = AppHost.start(R.id.ok_btn, R.id.ok_btn); // reinstall, then download without wifi
		// The index file sits under the work directory only if the base data were unpacked there.
		assertTrue(new File(a.m_strWorkDirectory, "ChartGIS/Export/MapIndex.rec").exists());
		assertNotNull(a.p_registerpnumberlayout);
		assertTrue(a.p_registerpnumberlayout.isShown());
		System.out.println("shot: " + AppHost.screenshot(a, AppHost.attachSurface(a), "gate.png"));
	}

	@Test
	public void emptyWorkDirectoryAnsweredNoCloses() {
		ChartActivity a = AppHost.start(R.id.cancel_btn);
		assertTrue(a.isFinishing());
	}

	/** The registration dialog's 关 icon, a sideways swipe and Back each close it, and the app leaves. */
	@Test
	public void registrationDialogClosedByItsIconASwipeOrBackLeavesTheApp() {
		for (int way = 0; way < 3; way++) {
			// Only the first pass passes the two OK answers; the later passes start with no
			// answers.
			ChartActivity a = way == 0 ? AppHost.start(R.id.ok_btn, R.id.ok_btn) : AppHost.start();
			RegisterPNumberLayout dlg = a.p_registerpnumberlayout;
			assertNotNull(dlg);
			AppHost.pump(500);
			if (way == 0) {
				Rect r = ((DlgBackgroundView) dlg.findViewById(R.id.WorkView)).GetExitButtonect();
				AppHost.touch(a, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
				AppHost.touch(a, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
			} else if (way == 1) {
				float y = dlg.getHeight() - 20;
				long t = android.os.SystemClock.uptimeMillis();
				// Five events 20 ms apart, from DOWN at x=40 through three MOVEs to UP at x=360: a
				// 320-pixel sideways swipe, 20 pixels above the dialog's bottom.
				for (int i = 0; i <= 4; i++) {
					int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
					MotionEvent e = MotionEvent.obtain(t, t + 20 * i, action, 40 + 80 * i, y, 0);
					a.dispatchTouchEvent(e);
					e.recycle();
				}
			} else
				ChartHubTest.back(a);
			// Waits up to 10000 ms for the activity to finish before the checks below.
			AppHost.pumpUntil(a::isFinishing, 10000);
			assertNull(a.p_registerpnumberlayout);
			assertNotNull(a.exitimagelayout);
		}
	}
}
