/*
 * Draws a ship-driving control panel with two sliding levers, a rotating wheel and three buttons,
 * and turns touches on them into a target speed and turn rate for a dead-reckoned ship position.
 * Touch handling sets lever and wheel state and calls CommandSpeed, SetSpeed and SetBearingS,
 * which record ramp starting points. A Timer posts 0x205 to a Handler every two seconds, and
 * CaculateSimulateShipPos then advances bearing and position through the native MapPtOfDisAngle,
 * ramps speed and turn rate toward their targets, and reports to OnShipPositionListener. Nothing
 * moves until SetFirstShipPosition has been called. The panel can shrink into a bottom strip where
 * only a tap to restore is handled.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.util.Timer;
import java.util.TimerTask;

public class SimulateView extends View {

	/**
	 * Receives numeric commands with a float argument; the handler and CloseView pass the view
	 * stored by AnimationShow as m_view.
	 */
	public interface OnCommandListener {
		void OnCommand(int nCommand,View m_view,float fState);
	}

	private OnCommandListener m_Command = null;

	public void setOnCommandListener(OnCommandListener l) {
		m_Command = l;
	}

	/**
	 * Receives each simulated fix; CaculateSimulateShipPos passes state 1 and the fix time as
	 * whole seconds since the epoch.
	 */
	public interface OnShipPositionListener {
		void OnShipPosition(int m_State,float m_lpLatitude,float m_lpLongitude,float m_lpSpeed,float m_lpAngle,int m_lpUtcSeconds);
	}

	private OnShipPositionListener mShipposition = null;

	public void setOnShipPositionListener(OnShipPositionListener l) {
		mShipposition = l;
	}

	/**
	 * timer_simulate repeats every two seconds from construction until CloseView;
	 * timer_StopCreateShipPos is a one-shot 10 second timer created by StartCreateFirstShipPos.
	 */
	Timer timer_simulate = null;
	Timer timer_StopCreateShipPos = null;
	private View m_view;
	private float m_latitude;
	private float m_longitude;
	private long m_LastTime;
	private long m_start_speedTime;
	private long m_start_bearTime;
	/**
	 * Multiplies every dip2px size; pinch zoom keeps it at 1.25 or below, and minimized drawing
	 * overwrites it with a fit-to-strip value.
	 */
	private float m_fScale = 1.25f;
	private int m_nHeight = 140;
	/**
	 * Panel size in dp before scaling: 140 * 544 / 280 = 272 dp wide in integer arithmetic.
	 */
	private int m_nWidth = m_nHeight*544/280;
	private int m_nStartX = 0;
	private int m_nStartY = 0;
	private final int BACKGROUND_COLOR = 0xe0e0e0e0;
	private float m_fDensity;
	/**
	 * Lever 1 sits on whole notches from -5 to 5; lever 2 is continuous from -2 to 10, both
	 * clamped by onTouchEvent.
	 */
	private int m_nTable1_Pos = 0;
	private float m_fTable2_Pos = 0;
	/**
	 * Wheel rotation in degrees; the touch code stores it only within -120..120.
	 */
	private float m_fWorkDegree = 0;
	private Bitmap bmpTable1;
	private Bitmap bmpTable2;
	private Bitmap bmpRudder;
	private Bitmap bmpTable3;
	private Bitmap bmpButton1;
	private Bitmap bmpButton2;
	private Bitmap bmpButton3;
	private Bitmap bmpClumb1;
	private Bitmap bmpClumb2;
	private int nBmpDriver1_Width;
	private int nBmpDriver1_Height;
	private int nBmpDriver2_Width;
	private int nBmpDriver2_Height;
	private int nBmpRudder_Width;
	private int nBmpRudder_Height;
	/**
	 * While set, onDraw fits the panel into GetSpaceRect and touches only restore it;
	 * m_fRestoreScale holds the scale to return to.
	 */
	private boolean m_bMinFlag = false;
	private float m_fRestoreScale = 1.25f;
	private Rect minirect = new Rect();

	private Animation scaleAnimation = null;

	private final double RtoD = 180 / Math.PI;
	private final double DtoR = Math.PI / 180;
	private boolean bTouchDown = false;
	private boolean bTouchZoomDown = false;
	private float beforeX;
	private float beforeY;
	private float afterX;
	private float afterY;
	private float beforeWndX;
	private float beforeWndY;
	private long beforeTime;
	private long afterTime = 0;
	private final int MIN_MOUSEMOVE_DISTANCE = 50; // 小于此值，认为是点击
	private final float MIN_MOUSEMOVE_SPEED = 700;
	private final int MIN_MOUSEZOOM_DISTANCE = 50;
	private boolean bTouchDownClumb1 = false;
	private boolean bTouchDownClumb2 = false;
	/**
	 * beforeD is the finger angle when the wheel was grabbed and recordD the wheel rotation at
	 * that moment; a drag sets the wheel to recordD plus the change in finger angle.
	 */
	private float beforeD;
	private float afterD;
	private float recordD;
	private boolean bTouchDownRudder = false;
	private float beforeLenght;
	private float afterLenght;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		nBmpDriver1_Width = dip2px0(90);
		nBmpDriver1_Height = dip2px0(180);
		nBmpDriver2_Width = dip2px0(93);
		nBmpDriver2_Height = dip2px0(180);
		nBmpRudder_Width = dip2px0(143);
		nBmpRudder_Height = dip2px0(142);
		Rect rect = new Rect();
		Rect rect2 = new Rect();
		Paint paint = new Paint();
		if (m_bMinFlag) {
			minirect = GetSpaceRect();

			// A 4 dp margin is kept on each side of the strip.
			int nEmpty = 4;
			int g_pi_width = minirect.width() - dip2px0(nEmpty) * 2;
			int g_pi_height = minirect.height();
			int pict_width = dip2px0(m_nWidth);
			int pict_height = dip2px0(m_nHeight);
			float scale_width = (float) g_pi_width / pict_width;
			float scale_height = (float) g_pi_height / pict_height;
			// The smaller ratio makes the panel fit both ways; this overwrites m_fScale, which is
			// why m_fRestoreScale is saved before minimizing.
			if (scale_width < scale_height) {
				m_fScale = scale_width;
			} else {
				m_fScale = scale_height;
			}
			// Uses the freshly fitted m_fScale, so the panel is centered horizontally in the strip
			// and aligned with its top.
			m_nStartX = minirect.left + (minirect.width() - dip2px(m_nWidth)) / 2;
			m_nStartY = minirect.top;
		} else {
			// Full size: centered horizontally, with the panel bottom 66 dp above the view bottom.
			m_nStartX = (getWidth() - dip2px(m_nWidth)) / 2;
			m_nStartY = getHeight() - dip2px0(66) - dip2px(m_nHeight);
		}
		int x;
		final float g_dpi_ration = 0.9375f;
		// Image scale; at the maximum m_fScale of 1.25 it is 0.9375, and it shrinks in proportion
		// with zoom.
		float fScale = g_dpi_ration * m_fScale / 1.25f;
		drawBackGround(canvas, paint, fScale);

		// Step 1 : Draw 驱动器1
		x = (int) (dip2px(2) + nBmpDriver1_Height * fScale / 2 + 0.5);
		float fStep1 = 21.8f * nBmpDriver1_Height * fScale / 270.f;

		int startX = (int) (m_nStartX + dip2px(22));
		int startY = (int) (m_nStartY + x - m_nTable1_Pos * fStep1 + 0.5);

		int nPicWidth = bmpClumb1.getWidth();
		int nPicHeight = bmpClumb1.getHeight();
		rect.set(0, 0, nPicWidth, nPicHeight);
		// The knob is drawn at its own bitmap size times fScale / 1.5, centered vertically on
		// startY.
		nPicWidth = (int) (nPicWidth * fScale / 1.5 + 0.5);
		nPicHeight = (int) (nPicHeight * fScale / 1.5 + 0.5);
		rect2.set(startX, startY - nPicHeight / 2, startX + nPicWidth, startY + nPicHeight / 2);
		canvas.drawBitmap(bmpClumb1, rect, rect2, paint);

		// Step 2 : Draw 驱动器2
		x = (int) (dip2px(2) + nBmpDriver2_Height * fScale * 215 / 270 + 0.5);
		float fStep2 = 20.0f * nBmpDriver2_Height * fScale / 270.f;
		startX = (int) (m_nStartX + dip2px(91));
		startY = (int) (m_nStartY + x - m_fTable2_Pos * fStep2 + 0.5);

		nPicWidth = bmpClumb2.getWidth();
		nPicHeight = bmpClumb2.getHeight();
		rect.set(0, 0, nPicWidth, nPicHeight);
		nPicWidth = (int) (nPicWidth * fScale / 1.5 + 0.5);
		nPicHeight = (int) (nPicHeight * fScale / 1.5 + 0.5);
		rect2.set(startX, startY - nPicHeight / 2, startX + nPicWidth, startY + nPicHeight / 2);
		canvas.drawBitmap(bmpClumb2, rect, rect2, paint);

		// Step 3 : Draw Rudder
		// SPOT (205, 85)
		startX = (int) (m_nStartX + dip2px(205));
		startY = (int) (m_nStartY + dip2px(85));
		int centerX = startX;
		int centerY = startY;
		// The canvas is turned by the negative wheel angle around the wheel center, then turned
		// back after drawing so the transform does not carry into later draws.
		canvas.rotate(-m_fWorkDegree, centerX, centerY);
		nPicWidth = nBmpRudder_Width;
		nPicHeight = nBmpRudder_Height;
		rect.set(0, 0, bmpRudder.getWidth(), bmpRudder.getHeight()); // 设置矩形里面的区域用于从Bitmap上面截取图像
		nPicWidth = (int) (nPicWidth * fScale + 0.5);
		nPicHeight = (int) (nPicHeight * fScale + 0.5);
		rect2.set(0, 0, nPicWidth, nPicHeight);
		startX -= nPicWidth / 2;
		startY -= nPicHeight / 2;
		rect2.offset(startX, startY);
		canvas.drawBitmap(bmpRudder, rect, rect2, paint);
		canvas.rotate(m_fWorkDegree, centerX, centerY);
	}

	/**
	 * Lays out the rounded panel background, both lever tracks, the wheel base centered at (205,
	 * 85) dp and three BUTTON_WIDTH-square buttons; onTouchEvent hit-tests the buttons at these
	 * same dp offsets. onDraw calls this first so knobs and wheel land on top.
	 */
	void drawBackGround(Canvas canvas, Paint paint, float fScale) {
		Rect rect1;
		Rect rect2;
		rect1 = new Rect();
		rect2 = new Rect();

		// 画面背景
		rect2.set(m_nStartX, m_nStartY, m_nStartX + dip2px(m_nWidth), m_nStartY + dip2px(m_nHeight));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(BACKGROUND_COLOR);
		RectF r = new RectF();
		r.set(rect2);
		canvas.drawRoundRect(r, dip2px(5),
				dip2px(5), paint);

		int startX = (int) (m_nStartX + dip2px(4));
		int startY = (int) (m_nStartY + dip2px(2));
		int nPicWidth = nBmpDriver1_Width;
		int nPicHeight = nBmpDriver1_Height;
		rect1.set(0, 0, bmpTable1.getWidth(), bmpTable1.getHeight()); // 设置矩形里面的区域用于从Bitmap上面截取图像
		nPicWidth = (int) (nPicWidth * fScale + 0.5);
		nPicHeight = (int) (nPicHeight * fScale + 0.5);
		rect2.set(startX, startY, startX + nPicWidth, startY + nPicHeight);
		canvas.drawBitmap(bmpTable1, rect1, rect2, paint);

		startX = (int) (m_nStartX + dip2px(72));
		startY = (int) (m_nStartY + dip2px(2));
		nPicWidth = nBmpDriver2_Width;
		nPicHeight = nBmpDriver2_Height;
		rect1.set(0, 0, bmpTable2.getWidth(), bmpTable2.getHeight()); // 设置矩形里面的区域用于从Bitmap上面截取图像
		nPicWidth = (int) (nPicWidth * fScale + 0.5);
		nPicHeight = (int) (nPicHeight * fScale + 0.5);
		rect2.set(startX, startY, startX + nPicWidth, startY + nPicHeight);
		canvas.drawBitmap(bmpTable2, rect1, rect2, paint);

		// SPOT (205, 85)
		startX = (int) (m_nStartX + dip2px(205));
		startY = (int) (m_nStartY + dip2px(85));
		// Unlike the tracks, which use density-derived sizes, the wheel base uses its bitmap's own
		// pixel size times fScale.
		nPicWidth = bmpTable3.getWidth();
		nPicHeight = bmpTable3.getHeight();
		rect1.set(0, 0, nPicWidth, nPicHeight); // 设置矩形里面的区域用于从Bitmap上面截取图像
		nPicWidth = (int) (nPicWidth * fScale + 0.5);
		nPicHeight = (int) (nPicHeight * fScale + 0.5);
		rect2.set(0, 0, nPicWidth, nPicHeight);
		startX -= nPicWidth / 2;
		startY -= nPicHeight / 2;
		rect2.offset(startX, startY);
		canvas.drawBitmap(bmpTable3, rect1, rect2, paint);

		// SPOT (234, 3)
		startX = (int) (m_nStartX + dip2px(234));
		startY = (int) (m_nStartY + dip2px(3));
		nPicWidth = bmpButton1.getWidth();
		nPicHeight = bmpButton1.getHeight();
		rect1.set(0, 0, nPicWidth, nPicHeight); // 设置矩形里面的区域用于从Bitmap上面截取图像
		nPicWidth = dip2px(BUTTON_WIDTH);
		nPicHeight = dip2px(BUTTON_WIDTH);
		rect2.set(startX, startY, startX + nPicWidth, startY + nPicHeight);
		canvas.drawBitmap(bmpButton1, rect1, rect2, paint);

		// SPOT (146, 4)
		startX = (int) (m_nStartX + dip2px(146));
		startY = (int) (m_nStartY + dip2px(4));
		nPicWidth = bmpButton2.getWidth();
		nPicHeight = bmpButton2.getHeight();
		rect1.set(0, 0, nPicWidth, nPicHeight); // 设置矩形里面的区域用于从Bitmap上面截取图像
		nPicWidth = dip2px(BUTTON_WIDTH);
		nPicHeight = dip2px(BUTTON_WIDTH);
		rect2.set(startX, startY, startX + nPicWidth, startY + nPicHeight);
		canvas.drawBitmap(bmpButton2, rect1, rect2, paint);

		// SPOT (184, 4)
		startX = (int) (m_nStartX + dip2px(184));
		startY = (int) (m_nStartY + dip2px(4));
		nPicWidth = bmpButton3.getWidth();
		nPicHeight = bmpButton3.getHeight();
		rect1.set(0, 0, nPicWidth, nPicHeight); // 设置矩形里面的区域用于从Bitmap上面截取图像
		nPicWidth = dip2px(BUTTON_WIDTH);
		nPicHeight = dip2px(BUTTON_WIDTH);
		rect2.set(startX, startY, startX + nPicWidth, startY + nPicHeight);
		canvas.drawBitmap(bmpButton3, rect1, rect2, paint);
	}

	/**
	 * fDensity is the pixel-per-dp factor used by both dip2px helpers and must be set before any
	 * drawing or touch handling.
	 */
	public SimulateView(Context context, float fDensity) {
		super(context);
		m_fDensity = fDensity;
		Resources res = this.getResources();
		bmpTable1 = BmpProcess
				.getBitmap(context, -1, "R.drawable.ic_drivertable1");
		bmpTable2 = BmpProcess
				.getBitmap(context, -1, "R.drawable.ic_drivertable2");
		bmpRudder = BmpProcess
				.getBitmap(context, -1, "R.drawable.ic_driverwork2");
		bmpTable3 = BitmapFactory.decodeResource(res,
				R.drawable.ic_drivertable3);
		bmpButton1 = BitmapFactory.decodeResource(res,
				R.raw.ic_close1a);
		bmpButton2 = BitmapFactory.decodeResource(res,
				R.drawable.ic_driverbutton21);
		bmpButton3 = BitmapFactory.decodeResource(res,
				R.drawable.ic_driverbutton31);
		bmpClumb1 = BitmapFactory.decodeResource(res,
				R.drawable.ic_driverclumb1);
		bmpClumb2 = BitmapFactory.decodeResource(res,
				R.drawable.ic_driverclumb2);
		timer_simulate = new Timer();
		// A Handler created here is bound to the constructing thread's looper, so Timer threads
		// post messages instead of touching view state directly. 0x201 ends the 10 second window
		// and drops its timer, 0x205 runs a simulation step, and 0x210, 0x212 and 0x400 are
		// forwarded to the command listener.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0x201) {
					m_Command.OnCommand(0, m_view, -1);
					timer_StopCreateShipPos.cancel();
					timer_StopCreateShipPos = null;
				} else if (msg.what == 0x205) {
					CaculateSimulateShipPos();
				} else if (msg.what == 0x210) {
					m_Command.OnCommand(-2, m_view, 0);
				} else if (msg.what == 0x212) {
					m_Command.OnCommand(0, m_view, 1);
				} else if (msg.what == 0x400) {
					m_Command.OnCommand(-4, m_view, -1);
				}
			}

		};

		task_simulate = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 0x205;
				handler.sendMessage(message);

			}
		};
		// First step after two seconds, then every two seconds until CloseView cancels the timer.
		timer_simulate.schedule(task_simulate, 2 * 1000, 2 * 1000);
	}

	private TimerTask task_simulate = null;
	private TimerTask taskStopCreateShipPos;
	private android.os.Handler handler = null;
	/**
	 * Returns the strip between a bottom-left block (8 dp pad, then 50 + 10 dp) and a 100 dp
	 * bottom-right block, 50 dp tall and 8 dp above the bottom. At density 2 the strip runs from x
	 * = 236 to width - 216 and is 100 px tall.
	 */
	private Rect GetSpaceRect() {
		int x = dip2px0(8);
		int y = getHeight() - dip2px0(8);
		int radius = dip2px0(50);
		int radius_cross = dip2px0(10);
		x = x + radius + radius_cross;
		Rect rectCircle = new Rect(x, y - radius, x + radius, y);

		final int RIGHT_PAD = 8;
		final int COMPASS_SIZE = 100;
		final int BUTTOM_PAD = 8;
		int right = getWidth() - dip2px0(RIGHT_PAD);
		int buttom = getHeight() - dip2px0(BUTTOM_PAD);
		int left = right - dip2px0(COMPASS_SIZE);
		int top = buttom - dip2px0(50);
		Rect rectCompass = new Rect(left, top, right, buttom);
		Rect MiniRect = new Rect(rectCircle.right, rectCircle.top,
				rectCompass.left, rectCircle.bottom);

		return MiniRect;
	}

	/**
	 * Density only, rounded by adding 0.5 before truncating; dip2px also applies m_fScale, so 30
	 * dp at density 2 and scale 1.25 gives (int)75.5 = 75 px.
	 */
	private int dip2px0(float dpValue) {
		return (int) (dpValue * m_fDensity + 0.5);
	}

	private int dip2px(float dpValue) {
		return (int) (dpValue * m_fDensity * m_fScale + 0.5);
	}

	private static final int BUTTON_WIDTH = 30;

	/**
	 * Grows the view from nothing to full size about its own center in 300 ms. When the animation
	 * ends it shows the view, starts the first-position window and enters minimized mode.
	 */
	public void AnimationShow(int x, int y, View view) {
		m_view = view;
		// 动画显示
		DlgBackgroundView dlgv = (DlgBackgroundView) findViewById(R.id.WorkView);// 该视图在当前xml中定义的一个id。
		scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(300);
		startAnimation(scaleAnimation);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				setVisibility(View.VISIBLE);
				StartCreateFirstShipPos();
				m_bMinFlag = true;
				m_fRestoreScale = m_fScale;
				invalidate();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}

		});
	}

	/**
	 * The fLast values are ramp targets and the m_cur values the current ramped values; turn rates
	 * are in degrees per second.
	 */
	private float fLastSpeed = 0;
	private float m_curSpeed = 0;
	private float fLastBearingS = 0;
	private float m_curBearingS = 0;
	private float m_MaxBearingS = 6f; // 方向舵机输出最大6度/秒
	private float m_MaxSpeed = 40;

	/**
	 * Cancels both timers before telling the listener the view is closing with command -1.
	 */
	void CloseView() {
		if (timer_simulate != null) {
			timer_simulate.cancel();
			timer_simulate = null;
		}
		if (timer_StopCreateShipPos != null) {
			timer_StopCreateShipPos.cancel();
			timer_StopCreateShipPos = null;
		}
		m_Command.OnCommand(-1, m_view, 0);
	}

	/**
	 * Lever 2 positions 0 to 8 fill one band of m_MaxSpeed / 5 = 8, and lever 1 adds whole bands
	 * above the first. For example, lever 1 at 3 and lever 2 at 4 give 2 * 8 + 8 * 4 / 8 = 20, and
	 * lever 1 at -3 gives -20. Lever 1 at 0 or lever 2 below 0 gives 0.
	 */
	private void CommandSpeed() {
		float fSpaceSpeed = m_MaxSpeed / 5;
		float fSpeed = 0;
		if (!(m_fTable2_Pos < 0) && m_nTable1_Pos != 0) {
			fSpeed = (Math.abs(m_nTable1_Pos) - 1) * fSpaceSpeed + fSpaceSpeed
					* m_fTable2_Pos / 8;
			if (m_nTable1_Pos < 0) {
				fSpeed = -fSpeed;
			}
		}

		SetSpeed(fSpeed);
	}

	/**
	 * A touch that starts inside the panel is consumed. If it lifts within 50 px of where it
	 * started, full size and the saved scale are restored; drags and touches outside are left
	 * unhandled.
	 */
	private boolean ProcEventWhenMin(MotionEvent event, Rect rectCtl) {
		int x = (int) (event.getX() + 0.5);
		int y = (int) (event.getY() + 0.5);
		if (event.getPointerCount() == 1) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (rectCtl.contains(x, y)) {
					beforeX = x;
					beforeY = y;
					bTouchDown = true;
					return true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (!bTouchDown)
					return false;
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!bTouchDown)
					return false;
				bTouchDown = false;
				afterX = x;
				afterY = y;
				float deltaX = afterX - beforeX;
				float deltaY = afterY - beforeY;
				float distance = (float) Math.sqrt(deltaX * deltaX + deltaY
						* deltaY);
				if (distance < MIN_MOUSEMOVE_DISTANCE) {
					m_bMinFlag = false;
					m_fScale = m_fRestoreScale;
					invalidate();

				}
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect rectCtl = new Rect();
		rectCtl.set(m_nStartX, m_nStartY, m_nStartX + dip2px(m_nWidth),
				m_nStartY + dip2px(m_nHeight));
		if (m_bMinFlag) {
			return ProcEventWhenMin(event, rectCtl);
		}

		int x = (int) (event.getX() + 0.5);
		int y = (int) (event.getY() + 0.5);
		Rect rect1;
		Rect rect2;
		int startX;
		int startY;
		rect1 = new Rect();
		rect2 = new Rect();

		if (event.getPointerCount() == 1) { // 1.单指操作

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				bTouchDownClumb1 = false;
				bTouchDownClumb2 = false;
				bTouchDownRudder = false;
				// Clearing the grab flags first means a stale grab never carries into a new
				// gesture.
				if (!rectCtl.contains(x, y)) {
					return false;
				}
				beforeX = x;
				beforeY = y;
				bTouchDown = true;
				final float g_dpi_ration = 0.9375f;
				float fscale = g_dpi_ration * m_fScale / 1.25f;
				// SPOT DRIVER1
				startY = (int) (dip2px(2) + nBmpDriver1_Height
						* fscale / 2 + 0.5);
				float fStep1 = 21.8f * nBmpDriver1_Height * fscale / 270.f;
				startY = (int) (m_nStartY + startY - m_nTable1_Pos * fStep1 + 0.5);
				int nClumb1_Width = bmpClumb1.getWidth();
				// The hit box spans twice this half-height above and below the knob center, about
				// three times taller and 1.5 times wider than the drawn knob.
				int nClumb1_Height = (int) (bmpClumb1.getHeight() * fscale + 0.5) / 2;
				startX = (int) (m_nStartX + dip2px(22));
				rect2.set(startX, startY - nClumb1_Height - nClumb1_Height,
						startX + (int) (nClumb1_Width * fscale + 0.5), startY
								+ nClumb1_Height + nClumb1_Height);
				if (rect2.contains(x, y)) {
					// Before SetFirstShipPosition, touching a lever posts 0x210 instead of
					// grabbing it.
					if (m_bCreateFirstShipPos) {
						bTouchDownClumb1 = true;
						return true;
					} else {
						Message message = new Message();
						message.what = 0x210;
						handler.sendMessage(message);
						return true;
					}
				}
				// SPOT DRIVER2
				startY = (int) (dip2px(2) + nBmpDriver2_Height
						* fscale * 215 / 270 + 0.5);
				fStep1 = 20.0f * nBmpDriver2_Height * fscale / 270.f;
				startY = (int) (m_nStartY + startY - m_fTable2_Pos * fStep1 + 0.5);
				nClumb1_Width = bmpClumb2.getWidth();
				nClumb1_Height = (int) (bmpClumb2.getHeight() * fscale + 0.5);
				startX = (int) (m_nStartX + dip2px(91));
				rect2.set(startX, startY - nClumb1_Height / 2,startX
						+ (int) (nClumb1_Width * fscale + 0.5), startY
						+ +nClumb1_Height / 2);
				if (rect2.contains(x, y)) {
					if (m_bCreateFirstShipPos) {
						bTouchDownClumb2 = true;
						return true;
					} else {
						Message message = new Message();
						message.what = 0x210;
						handler.sendMessage(message);
						return true;
					}
				}

				// SPOT DRIVERRUDDER
				startX = m_nStartX + dip2px(205);
				startY = m_nStartY + dip2px(85);
				int fMaxR = dip2px(30);
				int fMinR = dip2px(58);
				int Max_Degree = (int) m_fWorkDegree + 120;
				int Min_Degree = (int) m_fWorkDegree - 120;
				int fDeltaX = x - startX;
				int fDeltaY = y - startY;
				float fDist = (float) Math.sqrt(fDeltaX * fDeltaX + fDeltaY
						* fDeltaY);
				if (fDist > fMinR || fDist < fMaxR) {
					return true;
				}
				// With y growing downward, asin(dx / dist) measures from straight down, and
				// touches above the center fold outward, so 0 is down, +90 right, -90 left and
				// ±180 up. A touch up and to the right at 45 degrees gives asin 45, folded to 135.
				beforeD = (float) (Math.asin(fDeltaX / fDist) * RtoD);

				if (beforeD > 0) {
					if (y < startY) {
						beforeD = 180 - beforeD;
					}
				} else {
					if (y < startY) {
						beforeD = -180 - beforeD;
					}
				}
				// Offset from Min_Degree, wrapped into 0..360, must fall inside the 240-degree arc
				// centered on the current wheel angle. With the wheel at 0, a touch to the right
				// gives 90 + 120 = 210 and grabs, while straight up gives -180 + 120 + 360 = 300
				// and does not.
				float fD = beforeD - Min_Degree;
				if (fD < 0)
					fD += 360;

				if (fD > 360)
					fD -= 360;
				if (fD < Max_Degree - Min_Degree) {
					if (!m_bCreateFirstShipPos) {
						Message message = new Message();
						message.what = 0x210;
						handler.sendMessage(message);
						return true;
					}
					bTouchDownRudder = true;
					recordD = m_fWorkDegree;
					afterD = beforeD;
				}
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (!bTouchDown)
					return false;

				final float g_dpi_ration = 0.9375f;
				float fscale = g_dpi_ration * m_fScale / 1.25f;
				// Inverts the draw formula and rounds by adding 0.5 and truncating. With a 174 px
				// rest point and 27.25 px steps, a finger 260 px below the panel top gives
				// (int)(86 / 27.25 + 0.5) = 3, so the lever goes to -3.
				if (bTouchDownClumb1 == true) {
					// SPOT DRIVER1
					startY = (int) (dip2px(2) + nBmpDriver1_Height * fscale / 2 + 0.5);
					float fStep0 = 21.8f * nBmpDriver1_Height * fscale / 270.f;
					m_nTable1_Pos = -1 * (int) ((y - m_nStartY - startY)
							/ fStep0 + 0.5);
					if (m_nTable1_Pos > 5)
						m_nTable1_Pos = 5;
					if (m_nTable1_Pos < -5)
						m_nTable1_Pos = -5;
					CommandSpeed();
					invalidate();
					return true;
				} else if (bTouchDownClumb2 == true) {

					// SPOT DRIVER2
					startY = (int) (dip2px(2) + nBmpDriver2_Height * fscale * 215 / 270 + 0.5);
					float fStep = 20.0f * nBmpDriver2_Height * fscale / 270.f;
					// Lever 2 is not rounded, so it follows the finger continuously.
					m_fTable2_Pos = -1 * (y - m_nStartY - startY) / fStep;
					if (m_fTable2_Pos > 10)
						m_fTable2_Pos = 10;
					if (m_fTable2_Pos < -2)
						m_fTable2_Pos = -2;
					CommandSpeed();
					invalidate();
					return true;
				} else if (bTouchDownRudder == true) {
					// SPOT DRIVERRUDDER
					startX = m_nStartX + dip2px(205);
					startY = m_nStartY + dip2px(85);
					int fMaxR = dip2px(30);
					int fMinR = dip2px(58);
					int fDeltaX = x - startX;
					int fDeltaY = y - startY;
					float fDist = (float) Math.sqrt(fDeltaX * fDeltaX + fDeltaY
							* fDeltaY);
					if (fDist > fMinR || fDist < fMaxR) {
						bTouchDownRudder = false;
						return true;
					}

					// The finger angle is measured the same way as on touch-down.
					float fAngle = (float) (Math.asin(fDeltaX / fDist) * RtoD);

					if (fAngle > 0) {
						if (y < startY) {
							fAngle = 180 - fAngle;
						}
					} else {
						if (y < startY) {
							fAngle = -180 - fAngle;
						}
					}

					float fDegrees = fAngle - beforeD;
					fDegrees = recordD + fDegrees;
					// Beyond ±150 the grab is dropped. A drag across straight up flips the angle
					// between +180 and -180, making a jump of about 360 that lands here. Between
					// 120 and 150 the move is ignored but the grab stays.
					if (fDegrees > 150) {
						bTouchDownRudder = false;
						return true;
					} else if (fDegrees > 120) {
						return true;
					}
					if (fDegrees < -150) {
						bTouchDownRudder = false;
						return true;
					} else if (fDegrees < -120) {
						return true;
					}
					m_fWorkDegree = fDegrees;
					afterD = fAngle;
					// A full 120-degree turn gives the 6 degree-per-second maximum, so 60 degrees
					// gives 3.
					float fSpeed = m_MaxBearingS * m_fWorkDegree / 120;
					SetBearingS(fSpeed);
					invalidate();
					return true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!bTouchDown)
					return false;
				bTouchDown = false;
				final float g_dpi_ration = 0.9375f;
				float fscale = g_dpi_ration * m_fScale / 1.25f;
				if (bTouchDownClumb1 == true) {
					bTouchDownClumb1 = false;
					// SPOT DRIVER1
					startY = (int) (dip2px(2) + nBmpDriver1_Height
							* fscale / 2 + 0.5);
					float fStep0 = 21.8f * nBmpDriver1_Height * fscale / 270.f;
					m_nTable1_Pos = -1 * (int) ((y - m_nStartY - startY)
							/ fStep0 + 0.5);
					if (m_nTable1_Pos > 5)
						m_nTable1_Pos = 5;
					if (m_nTable1_Pos < -5)
						m_nTable1_Pos = -5;
					CommandSpeed();
					invalidate();
					return true;
				} else if (bTouchDownClumb2 == true) {
					bTouchDownClumb2 = false;
					// SPOT DRIVER2
					startY = (int) (dip2px(2)
							+ nBmpDriver2_Height * fscale * 215 / 270 + 0.5);
					float fStep = 20.0f * nBmpDriver2_Height * fscale / 270.f;
					m_fTable2_Pos = -1 * (y - m_nStartY - startY) / fStep;
					if (m_fTable2_Pos > 10)
						m_fTable2_Pos = 10;
					if (m_fTable2_Pos < -2)
						m_fTable2_Pos = -2;
					CommandSpeed();
					invalidate();
					return true;
				} else if (bTouchDownRudder == true) {
					bTouchDownRudder = false;
					// SPOT DRIVERRUDDER
					startX = m_nStartX + dip2px(205);
					startY = m_nStartY + dip2px(85);
					int fMaxR = dip2px(30);
					int fMinR = dip2px(58);
					int fDeltaX = x - startX;
					int fDeltaY = y - startY;
					float fDist = (float) Math.sqrt(fDeltaX * fDeltaX + fDeltaY
							* fDeltaY);
					if (fDist > fMinR || fDist < fMaxR) {
						invalidate();
						return true;
					}
					float fAngle = (float) (Math.asin(fDeltaX / fDist) * RtoD);

					if (fAngle > 0) {
						if (y < startY) {
							fAngle = 180 - fAngle;
						}
					} else {
						if (y < startY) {
							fAngle = -180 - fAngle;
						}
					}

					float fDegrees = fAngle - beforeD;
					fDegrees = recordD + fDegrees;
					// On release, an angle past ±120 leaves the wheel where the last valid move
					// put it.
					if (fDegrees > 120) {
						invalidate();
						return true;
					}
					if (fDegrees < -120) {
						invalidate();

						return true;
					}
					m_fWorkDegree = fDegrees;
					afterD = fAngle;
					float fSpeed = m_MaxBearingS * m_fWorkDegree / 120;
					SetBearingS(fSpeed);
					invalidate();
					return true;
				}
				// Reached only when no control was grabbed; a tap is a lift within 50 px of the
				// touch-down point.
				afterX = x;
				afterY = y;
				float deltaX = afterX - beforeX;
				float deltaY = afterY - beforeY;
				float distance = (float) Math.sqrt(deltaX * deltaX + deltaY
						* deltaY);
				if (distance < MIN_MOUSEMOVE_DISTANCE) {
					startX = m_nStartX + dip2px(234);
					startY = m_nStartY + dip2px(3);
					rect2.set(startX, startY, startX
							+ dip2px(BUTTON_WIDTH),
							startY
									+ dip2px(BUTTON_WIDTH));
					// The button at (234, 3) posts 0x400.
					if (rect2.contains((int) afterX, (int) afterY)) {
						Message message = new Message();
						message.what = 0x400;
						handler.sendMessage(message);
						return true;
					}
					startX = m_nStartX + dip2px(146);
					startY = m_nStartY + dip2px(4);
					rect2.set(startX, startY, startX
							+ dip2px(BUTTON_WIDTH),
							startY
									+ dip2px(BUTTON_WIDTH));
					if (rect2.contains((int) afterX, (int) afterY)) {
						// The button at (146, 4) opens the first-position window and minimizes.
						StartCreateFirstShipPos();
						m_bMinFlag = true;
						m_fRestoreScale = m_fScale;
						invalidate();
						return true;
					}
					startX = m_nStartX + dip2px(184);
					startY = m_nStartY + dip2px(4);
					rect2.set(startX, startY, startX
							+ dip2px(BUTTON_WIDTH),
							startY
									+ dip2px(BUTTON_WIDTH));
					if (rect2.contains((int) afterX, (int) afterY)) {
						// 显示最小化
						m_bMinFlag = true;
						m_fRestoreScale = m_fScale;
						invalidate();
						return true;
					}
					// A tap outside the buttons within 1000 ms of the previous recorded one posts
					// 0x400; otherwise its time is recorded.
					long nowTime = System.currentTimeMillis();
					if (nowTime - afterTime < 1000) {
						Message message = new Message();
						message.what = 0x400;
						handler.sendMessage(message);
						return true;
					} else {
						afterTime = nowTime;
					}

				}
				return true;

			}
		} else if (event.getPointerCount() == 2) { // 多点触屏
			float x0 = event.getX(0);
			float x1 = event.getX(1);
			float y0 = event.getY(0);
			float y1 = event.getY(1);
			float xm = x1 - x0;
			float ym = y1 - y0;
			switch (event.getAction()) {
			// A pinch starts only if a single-finger touch inside the panel is still active.
			case MotionEvent.ACTION_POINTER_2_DOWN:
				if (bTouchDown) {
					bTouchZoomDown = true;
					bTouchDown = false;
					beforeLenght = (float) Math.sqrt(xm * xm + ym * ym);
					return true;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
				if (bTouchZoomDown) {
					bTouchZoomDown = false;
					afterLenght = (float) Math.sqrt(xm * xm + ym * ym);
					float gapLenght = afterLenght - beforeLenght;
					float fZoom;
					if (gapLenght > MIN_MOUSEZOOM_DISTANCE) {
						fZoom = 1.25f;
					} else if (gapLenght < -MIN_MOUSEZOOM_DISTANCE) {
						fZoom = 0.8f;
					} else {
						return false;
					}
					// Each pinch scales by 1.25 or 0.8, capped at 1.25, so zooming out goes 1.25,
					// 1.0, 0.8. The next step would give 0.64, which minimizes instead and saves
					// 0.8 as the scale to restore.
					float fNewScale = m_fScale * fZoom;
					if (fNewScale >= 1.25f) {
						m_fScale = 1.25f;
					} else if (fNewScale <= 0.64f) {
						m_bMinFlag = true;
						m_fRestoreScale = m_fScale;
					} else {
						m_fScale = fNewScale;
					}
					invalidate();
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Posts 0x212, then cancels any pending stop timer and removes any queued 0x201, so calling it
	 * again restarts the 10 second window rather than adding a second one.
	 */
	void StartCreateFirstShipPos() {
		Message message = new Message();
		message.what = 0x212;
		handler.sendMessage(message);

		if (timer_StopCreateShipPos != null) {
			timer_StopCreateShipPos.cancel();
		}
		handler.removeMessages(0x201);
		timer_StopCreateShipPos = new Timer();
		taskStopCreateShipPos = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 0x201;
				handler.sendMessage(message);
			}
		};
		timer_StopCreateShipPos.schedule(taskStopCreateShipPos, 10 * 1000);
	}

	/**
	 * Sets the dead-reckoning origin and restarts both ramp clocks at now; from then on simulation
	 * steps run and controls can be grabbed.
	 */
	void SetFirstShipPosition(float lat, float lng) {
		m_latitude = lat;
		m_longitude = lng;
		m_LastTime = System.currentTimeMillis();
		m_start_speedTime = m_LastTime;
		m_start_bearTime = m_LastTime;
		m_bCreateFirstShipPos = true;
	}

	/**
	 * Native call; elements 0 and 1 of its result become the new latitude and longitude.
	 */
	public native float[] MapPtOfDisAngle(float lat, float lng, float dis,
			float angle);

	private float m_curBearing = 0;
	private float m_startSpeed = 0;
	private float m_aSpeed = 0.5f;
	private float m_startBearingS = 0;
	private float m_aBearingS = 5; // 转向加速度
	private boolean m_bCreateFirstShipPos = false;

	/**
	 * Position moves with the speed and bearing from the previous step, and only then are speed
	 * and turn rate ramped toward their targets. Returns false and reports nothing before a first
	 * position is set.
	 */
	boolean CaculateSimulateShipPos() {
		if (m_bCreateFirstShipPos == false)
			return false;
		long nowTime = System.currentTimeMillis();
		long gap_time = nowTime - m_LastTime;
		m_curBearing = m_curBearing + m_curBearingS * (gap_time / 1000.f);

		if (m_curBearing < 0)
			m_curBearing = m_curBearing + 360;
		if (m_curBearing > 360)
			m_curBearing = m_curBearing - 360;

		// Speed per hour times elapsed seconds over 3600, in nautical miles times 1852 metres.
		// Over 2000 ms at speed 20 that is 2 * 20 / 3600 * 1852 = about 20.6 m.
		float fDist = (float) (Math.abs(gap_time / 1000.0f
				* (m_curSpeed / 3600.0f)) * 1852);
		float fDirect = m_curBearing;
		// Negative speed moves along the reverse bearing.
		if (m_curSpeed < 0)
			fDirect = fDirect + 180;
		if (fDirect > 360)
			fDirect = fDirect - 360;
		float[] pt = MapPtOfDisAngle(m_latitude, m_longitude, fDist, fDirect);
		m_latitude = pt[0];
		m_longitude = pt[1];

		// Linear ramp from the value at the last SetSpeed, clamped at the target. From 0 toward 20
		// at 0.5 per second it reaches 5 after 10 s and 20 after 40 s.
		m_curSpeed = m_startSpeed
				+ m_aSpeed * (nowTime - m_start_speedTime) / 1000.0f;
		if (m_aSpeed > 0) {
			if (m_curSpeed > fLastSpeed)
				m_curSpeed = fLastSpeed;
		} else {
			if (m_curSpeed < fLastSpeed)
				m_curSpeed = fLastSpeed;
		}

		// Turn rate ramps at 5 degrees per second per second, so going from 0 to 6 takes 1.2 s.
		m_curBearingS = m_startBearingS
				+ m_aBearingS * (nowTime - m_start_bearTime) / 1000.0f;
		if (m_aBearingS > 0) {
			if (m_curBearingS > fLastBearingS)
				m_curBearingS = fLastBearingS;
		} else {
			if (m_curBearingS < fLastBearingS)
				m_curBearingS = fLastBearingS;
		}

		m_LastTime = nowTime;
		mShipposition.OnShipPosition(1, m_latitude, m_longitude, m_curSpeed,
				m_curBearing, (int) (m_LastTime / 1000));
		return true;
	}

	// 直接调用该函数设置新的速度
	void SetSpeed(float fSpeed) {
		// Restarts the ramp from the current speed, and the acceleration's sign is set to point
		// toward the new target.
		m_start_speedTime = System.currentTimeMillis();
		m_startSpeed = m_curSpeed;
		fLastSpeed = fSpeed;
		m_aSpeed = Math.abs(m_aSpeed);
		if (fLastSpeed < m_startSpeed) {
			m_aSpeed = -m_aSpeed;
		}
	}

	// 直接调用该函数设置舵机的新位置
	void SetBearingS(float fBearingSpeed) {
		m_start_bearTime = System.currentTimeMillis();
		m_startBearingS = m_curBearingS;
		// The target is stored negated, so a positive wheel angle gives a negative turn rate,
		// matching the negative canvas rotation used to draw the wheel.
		fLastBearingS = -fBearingSpeed;
		m_aBearingS = Math.abs(m_aBearingS);
		if (fLastBearingS < m_startBearingS) {
			m_aBearingS = -m_aBearingS;
		}
	}

}
