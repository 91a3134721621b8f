/*
 * Draws a minus button in a square on the left, a plus button in a square on the right, and a
 * bordered box between them showing the count. Touches become commands through two timers whose
 * messages go to a Handler. A press held 400 ms without moving highlights its button, and
 * releasing it there runs the command at once. A quick tap is highlighted first, and the command
 * runs 100 ms later when the highlight clears. onDraw and CheckInButtonXY build the same
 * rectangles, so they must change together.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class CourseDotCountView extends View {

	public interface OnCommandListener {
		/**
		 * nId 0 is the minus button and 1 is the plus button; the second argument carries the
		 * current count.
		 */
		void OnCommand(int nId, int nPhotoId);
	}

	/**
	 * -1 shows the label "新"; any other value shows value+1.
	 */
	int m_nCount;
	/**
	 * Index of the highlighted button: 0 minus, 1 plus, -1 none.
	 */
	private int m_nPressButton;

	private Bitmap button1bmp1;
	private Bitmap button1bmp2;

	private boolean m_bTouch = false;
	private int beforeX;
	private int beforeY;
	private int afterX;
	private int afterY;
	private int mTouchSlop;

	private TimerTask StartDrawSelect_task;
	private TimerTask ClearDrawSelect_task;
	private Handler handler;
	/**
	 * Daemon timer that only posts messages; state changes happen in the handler.
	 */
	private final Timer mTimer = new Timer(true);

	private OnCommandListener mCommand = null;

	float m_fDensity = 3;

	private final int BACKGROUND_COLOR = 0xFFF7F7F7;
	private final int SEL_BACKGROUND_COLOR = 0xFF63BFE2;

	private int dip2px(float dpValue) {
		return (int) (dpValue * m_fDensity + 0.5f);
	}

	public void setOnCommandListener(OnCommandListener commandListener) {
		mCommand = commandListener;
	}

	public CourseDotCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_nCount = -1;
		m_nPressButton = -1;
		android.util.DisplayMetrics dm = context.getResources()
				.getDisplayMetrics();
		m_fDensity = dm.density;
		mTouchSlop = ViewConfiguration.get(getContext())
				.getScaledTouchSlop();

		setFocusableInTouchMode(true);

		// Loads both button images once; they are decoded before the streams are closed.
		InputStream is1 = getResources().openRawResource(R.raw.ic_minus);
		InputStream is2 = getResources().openRawResource(R.raw.ic_plus);
		button1bmp1 = BitmapFactory.decodeStream(is1);
		button1bmp2 = BitmapFactory.decodeStream(is2);
		try {
			is1.close();
			is2.close();
		} catch (IOException e) {
		}

		// Created in the constructor, so it handles messages on that thread's looper rather than
		// the timer thread, and touches view state and invalidate there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Fires 400 ms after a press; it highlights the button only if the finger is still
				// down, within the slop, over a button, and nothing is already highlighted.
				if (msg.what == 0x0200) {
					if (m_bTouch) {
						if (Math.abs(afterX - beforeX) < mTouchSlop
								&& Math.abs(afterY - beforeY) < mTouchSlop) {
							int nIndex = CheckInButtonXY(afterX, afterY);
							if (nIndex >= 0 && m_nPressButton < 0) {
								m_nPressButton = nIndex;
								invalidate();
							}
						}
					}
				}
				else if (msg.what == 0x0202) {
					m_nPressButton = -1;
					invalidate();

					int nIndex = CheckInButtonXY(afterX, afterY);
					if (nIndex >= 0) {
						DoCommand(nIndex);
					}
				}
			}
		};
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int nWidth = getWidth();
		int nHeight = getHeight();

		Paint mPaint = new Paint();

		int nBorder = dip2px(1);

		// Left square: the full height, inset by a 1 dp border.
		Rect rc1 = new Rect(nBorder, nBorder, nHeight - nBorder, nHeight
				- nBorder);

		// Count box between the squares with three-border gaps; e.g. width 600, height 100, border
		// 3 gives (109,3,491,97).
		Rect rc3 = new Rect(nHeight + nBorder * 3, nBorder,
				nWidth - nHeight - nBorder * 3, nHeight - nBorder);
		Rect rc2 = new Rect(nWidth - nHeight + nBorder, nBorder, nWidth
				- nBorder, nHeight - nBorder);

		mPaint.setStyle(Paint.Style.FILL);
		if (m_nPressButton >= 0) {
			mPaint.setColor(SEL_BACKGROUND_COLOR);
			if (m_nPressButton == 0) {
				canvas.drawRect(rc1, mPaint);
			} else
				canvas.drawRect(rc2, mPaint);
		}

		Rect srcRect = new Rect(0, 0, button1bmp1.getWidth(),
				button1bmp1.getHeight());
		canvas.drawBitmap(button1bmp1, srcRect, rc1, mPaint);
		srcRect = new Rect(0, 0, button1bmp2.getWidth(), button1bmp2.getHeight());

		canvas.drawBitmap(button1bmp2, srcRect, rc2, mPaint);

		mPaint.setColor(0xFFC0C0C0);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(dip2px(1));

		RectF rect = new RectF();
		rect.set(rc3);
		canvas.drawRoundRect(rect, dip2px(2), dip2px(2), mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xFF202020);
		mPaint.setTextSize(dip2px(22));
		String strText;
		if (m_nCount < 0)
			strText = "新";
		else
			strText = String.format("%d", m_nCount + 1);

		int nTextLen = (int) mPaint.measureText(strText);

		// Centres the text horizontally, with its baseline 6 dp above the box bottom.
		int x = rc3.left + (rc3.width() - nTextLen) / 2, y = rc3.bottom
				- dip2px(6);

		canvas.drawText(strText, x, y, mPaint);
	}

	/**
	 * Returns 0 for minus, 1 for plus, or -1 when the point is in neither square, including the
	 * count box.
	 */
	int CheckInButtonXY(int x, int y) {
		int nWidth = getWidth();
		int nHeight = getHeight();

		int nBorder = dip2px(1);

		Rect rc1 = new Rect(nBorder, nBorder, nHeight - nBorder, nHeight
				- nBorder);

		Rect rc3 = new Rect(nHeight + nBorder * 3, nBorder,
				nWidth - nHeight - nBorder * 3, nHeight - nBorder);
		Rect rc2 = new Rect(nWidth - nHeight + nBorder, nBorder, nWidth
				- nBorder, nHeight - nBorder);

		if (rc1.contains(x, y))
			return 0;
		if (rc2.contains(x, y))
			return 1;

		return -1;
	}

	void SetCount(int nCount) {
		m_nCount = nCount;
		invalidate();
	}

	void DoCommand(int nIndex) {
		// Minus is ignored at count 0 and plus at count -1; at -1 only minus sends, and at 0 only
		// plus does.
		if (nIndex == 0) {
			if (m_nCount != 0) {
				mCommand.OnCommand(0, m_nCount);
			}
		} else if (nIndex == 1) {
			if (m_nCount != -1) {
				mCommand.OnCommand(1, m_nCount);
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			beforeX = (int) event.getX();
			beforeY = (int) event.getY();
			afterX = beforeX;
			afterY = beforeY;

			m_bTouch = true;

			// Schedules the long-press highlight check for 400 ms after the press.
			StartDrawSelect_task = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 0x0200;
					handler.sendMessage(message);
				}
			};
			// Start Timer
			mTimer.schedule(StartDrawSelect_task, 400);
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (m_bTouch) {
				afterX = (int) event.getX();
				afterY = (int) event.getY();
				// Moving past the slop cancels any highlight, so the release will not run a
				// command.
				if (Math.abs(afterX - beforeX) >= mTouchSlop
						|| Math.abs(afterY - beforeY) >= mTouchSlop) {
					if (m_nPressButton >= 0) {
						m_nPressButton = -1;
						invalidate();
					}
				}
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (m_bTouch) {
				m_bTouch = false;
				afterX = (int) event.getX();
				afterY = (int) event.getY();
				if (Math.abs(afterX - beforeX) < mTouchSlop
						&& Math.abs(afterY - beforeY) < mTouchSlop) {
					int nIndex = CheckInButtonXY(afterX, afterY);
					if (nIndex >= 0) {
						// A highlight here means the 400 ms check already ran; releasing over the
						// same button runs its command immediately.
						if (m_nPressButton >= 0) {
							if (nIndex == m_nPressButton) {
								DoCommand(nIndex);
							
								m_nPressButton = -1;
								invalidate();
							}
							else {
								m_nPressButton = -1;
								invalidate();
							}
						} else {
							// Quick tap: shows the highlight now and leaves the command to the 100
							// ms message.
							m_nPressButton = nIndex;
							invalidate();

							ClearDrawSelect_task = new TimerTask() {
								public void run() {
									Message message = new Message();
									message.what = 0x0202;
									handler.sendMessage(message);
								}
							};
							// Start Timer
							mTimer.schedule(ClearDrawSelect_task, 100);

						}
					} else {
						// A release outside both buttons only clears the highlight.
						if (m_nPressButton >= 0) {
							m_nPressButton = -1;
							invalidate();
						}
					}
				}
				return true;
			}
		}

		return false;
	}
}
