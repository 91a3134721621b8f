package com.zennero.navigationchart;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import com.zennero.stubserver.ChartServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host side of a run: a device with mounted storage, the stand-in server on this machine, the
 * app started through its real lifecycle, its chart surface, and screenshots.
 */
final class AppHost {
	private AppHost() {}

	/** Starts the app on a fresh device; buttons are tapped in turn in the dialogs it shows. */
	static ChartActivity start(int... buttons) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			// a free port on this machine, handed to the app through its server setting
			String url = ChartServer.start(0);
			org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("ChartGIS_KEY", 0).edit()
					.putString(ChartActivity.SERVER_URL_KEY, url).commit();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		ActivityController<ChartActivity> c = Robolectric.buildActivity(ChartActivity.class);
		controller = c;
		current = c.get();
		Runnable[] answers = new Runnable[buttons.length];
		for (int i = 0; i < buttons.length; i++)
			answers[i] = ModalDriver.tap(c.get(), buttons[i]);
		ModalDriver.run(() -> {
			c.setup();
			pumpUntil(() -> c.get().isFinishing() || c.get().p_registerpnumberlayout != null || c.get().m_bRegisterOK, 20000);
			return 0;
		}, answers);
		return c.get();
	}

	/** Starts the app and goes on behind the registration gate, as WorkRegisterCode does after it. */
	static ChartActivity startBehindGate() {
		// a user who has switched automatic updates off (setup menu), so no update notice comes up
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("ChartGIS_KEY", 0).edit().putBoolean("bAutoUpdate", false).commit();
		try {
			ChartServer.withhold("update/NewMessageList.xml"); // and a server with no news, so no push message comes up
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return behindGate(start(R.id.ok_btn, R.id.ok_btn));
	}

	/**
	 * From the registration dialog on, as WorkRegisterCode goes on once a number is registered;
	 * answers: the taps in the dialogs that come up (none given: the renewal notice is closed).
	 */
	static ChartActivity behindGate(ChartActivity a, Runnable... answers) {
		a.myGroup.removeView(a.p_registerpnumberlayout);
		a.p_registerpnumberlayout = null;
		a.coverview.setVisibility(View.INVISIBLE);
		ModalDriver.run(() -> {
			a.Init4();
			pump(1000);
			if (a.welcomelayout != null)
				ModalDriver.tap(a.welcomelayout); // the user taps the welcome screen away
			pumpUntil(() -> a.welcomelayout == null, 5000);
			return 0;
		}, answers.length > 0 ? answers : new Runnable[] {ModalDriver.tap(a, R.id.cancel_btn)}); // no validity: the renewal notice, closed for now
		return a;
	}

	static ActivityController<ChartActivity> controller;

	/** The user leaves the app and starts it again on the same device: its files and settings stay. */
	static ChartActivity restart() {
		controller.pause().stop().destroy();
		return behindGate(start());
	}

	/** Runs the main looper (and its virtual clock) until cond holds; background threads post into it. */
	static void pumpUntil(BooleanSupplier cond, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			pump(100);
		}
	}

	/** Runs the main looper for a while of virtual time, then shows a frame, as the display does. */
	static void pump(long virtualMillis) {
		// the app's java.util.Timer tasks run in real time: give them real time too
		for (long t = 0; t < virtualMillis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		frame(current);
	}

	static ChartActivity current;

	/** Draws the window once (views such as the start button place their buttons while drawing). */
	static void frame(ChartActivity a) {
		if (a == null || a.isFinishing())
			return;
		View decor = a.getWindow().getDecorView();
		if (decor.getWidth() > 0)
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The chart surfaces attached during the test that runs now. */
	static final java.util.List<ChartSurfaceView> surfaces = new java.util.ArrayList<>();
	static Object surfacesApp;

	/** Hands the chart view a surface, as the device does; the render thread draws into chartBitmap. */
	static Bitmap attachSurface(ChartActivity a) {
		// the draw thread never ends by itself (it spins between passes): stop the ones that
		// earlier tests left, as the surface going away does, so they do not take this test's CPU
		if (surfacesApp != org.robolectric.RuntimeEnvironment.getApplication()) {
			for (ChartSurfaceView s : surfaces)
				s.surfaceDestroyed(null);
			surfaces.clear();
			surfacesApp = org.robolectric.RuntimeEnvironment.getApplication();
		}
		surfaces.add(a.chartsurface);
		final Bitmap bmp = Bitmap.createBitmap(a.myGroup.getWidth(), a.myGroup.getHeight(), Bitmap.Config.ARGB_8888);
		SurfaceHolder holder = new SurfaceHolder() {
			public void addCallback(Callback callback) {}
			public void removeCallback(Callback callback) {}
			public boolean isCreating() { return false; }
			public void setType(int type) {}
			public void setFixedSize(int width, int height) {}
			public void setSizeFromLayout() {}
			public void setFormat(int format) {}
			public void setKeepScreenOn(boolean screenOn) {}
			public Canvas lockCanvas() { return new Canvas(bmp); }
			public Canvas lockCanvas(Rect dirty) { return new Canvas(bmp); }
			public void unlockCanvasAndPost(Canvas canvas) {}
			public Rect getSurfaceFrame() { return new Rect(0, 0, bmp.getWidth(), bmp.getHeight()); }
			public Surface getSurface() { return null; }
		};
		a.chartsurface.surfaceCreated(holder);
		return bmp;
	}

	/** The screen: the chart surface under every other window of the app. */
	static File screenshot(ChartActivity a, Bitmap chart, String name) {
		Bitmap b = Bitmap.createBitmap(a.myGroup.getWidth(), a.myGroup.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawColor(0xff000000);
		if (chart != null)
			canvas.drawBitmap(chart, 0, 0, null);
		for (int i = 0; i < a.myGroup.getChildCount(); i++) {
			View v = a.myGroup.getChildAt(i);
			if (v != a.chartsurface && v.getVisibility() == View.VISIBLE)
				v.draw(canvas);
		}
		File d = new File(System.getProperty("chart.shots", "target/screenshots"));
		d.mkdirs();
		File f = new File(d, name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return f;
	}

	/** From now on the window's content starts px below its top, as below a phone's status bar. */
	static void statusBar(ChartActivity a, int px) {
		a.findViewById(android.R.id.content).setPadding(0, px, 0, 0);
		pump(100);
	}

	/** A tap on the screen at the centre of v, through the window as a finger does. */
	static void tap(ChartActivity a, View v) {
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		float x = loc[0] + v.getWidth() / 2f, y = loc[1] + v.getHeight() / 2f;
		touch(a, MotionEvent.ACTION_DOWN, x, y);
		touch(a, MotionEvent.ACTION_UP, x, y);
	}

	/** A touch on the activity at (x, y) of the given action. */
	static void touch(ChartActivity a, int action, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}
}
