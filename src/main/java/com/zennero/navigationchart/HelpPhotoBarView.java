/*
 * Draws a toolbar entirely in onDraw and turns touches on it into commands for a listener. The
 * toolbar has a grey background, edge lines, a help icon with an optional title, and four icon
 * buttons: back at the left, close at the right, and zoom-in and zoom-out left of a divider.
 * onTouchEvent records where a touch starts and ends. A touch that stays within the touch slop is
 * hit-tested by CheckInButtonXY and highlighted through m_nPressButton. Messages 512 and 514,
 * posted with a delay through the Handler, add a late highlight or run a deferred command. Fast
 * straight swipes become commands too, all delivered as an int pair to the listener given to
 * setOnCommandListener.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class HelpPhotoBarView extends View {
	/**
	 * Placeholder density; the constructor replaces it with the display's real density before any
	 * drawing.
	 */
	float m_fDensity = 3.00f;
	private OnCommandListener mCommand = null;
	private String m_sTitleString = null;
	public interface OnCommandListener {
		/**
		 * Pairs sent by this view: (-1,-1) back or leftward swipe, (1,1) zoom in, (1,2) zoom out,
		 * (-1,1) close or rightward swipe, (0,1) downward swipe, (0,-1) upward swipe.
		 */
		void OnCommand(int nDx, int nDy);
	}

	public void setOnCommandListener(OnCommandListener nCommand) {
		mCommand = nCommand;
	}
	
	/**
	 * Rounds density times dp to the nearest pixel, e.g. density 1.5 and 1 dp gives 1.5+0.5=2.0,
	 * so 2 px.
	 */
	private int dip2px(float fX) {
		final float f = m_fDensity * fX;
		return (int) (f + 0.5);
	}

	
	/**
	 * A failure to close is ignored, so drawing carries on.
	 */
	private void closeStream(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
		}
	}

	/**
	 * No invalidate here, so a new title appears only at the next redraw.
	 */
	void SetTitleString(String strTitle) {
		m_sTitleString = strTitle;
	}

	private Context nowcontext = null;

	public HelpPhotoBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		nowcontext = context;
		m_fDensity = context.getResources().getDisplayMetrics().density;
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		// The no-argument Handler uses the looper of the thread running the constructor, so
		// handleMessage runs there and may call invalidate.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Sent 400 ms after ACTION_DOWN; it highlights the button only if the finger is
				// still down, still within slop, and nothing is highlighted yet.
				if (msg.what == 512) { // 没有移动的选择逻辑
					if (m_bTouch == true
							&& Math.abs(afterX - beforeX) < mTouchSlop
							&& Math.abs(afterY - beforeY) < mTouchSlop) {
						int nSelectButton = CheckInButtonXY(afterX, afterY);
						if (nSelectButton >= 0
								&& m_nPressButton < 0) { // 设定选择项目
							m_nPressButton = nSelectButton;
							invalidate();
						}
					}
				} else if (msg.what == 514) { // 触摸进程结束的逻辑
					// Sent 100 ms after a quick tap's ACTION_UP; the highlight is cleared first,
					// then the button under the release point gets its command.
					m_nPressButton = -1; // 首先改为未选定
					invalidate();
					int nSelectButton = CheckInButtonXY(afterX, afterY);
					if (nSelectButton < 0) { // 不在按钮中，无效，直接返回
						return;
					}
					DoCommand(nSelectButton); // 在按钮中，执行按钮命令
				}
			}
		};
	}

	private final int BACKGROUND_COLOR = 0xFFE7E7E7;
	private final int SEL_BACKGROUND_COLOR = 0xFF63BFE2;
	private final int LINE1_COLOR = 0xFF404040;
	private final int LINE2_COLOR = 0xFFA6A6A6;
	private final int LINE3_COLOR = 0xFFA0A0A0;
	private final int LINE4_COLOR = 0xFFF6F6F6;
	private final int TEXT_COLOR = 0xFF000000;
	/**
	 * Index values: 0 back, 1 zoom in, 2 zoom out, 3 close; onDraw fills that button's box with
	 * SEL_BACKGROUND_COLOR.
	 */
	private int m_nPressButton = -1; // 按下的按钮序号，-1表示没有按下

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        final int w = getWidth();
        final int h = getHeight();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		// 底色画刷
		paint.setColor(BACKGROUND_COLOR);

		Rect rect = new Rect(0, 0, w, h);
		canvas.drawRect(rect, paint);

		int nLineWidth = dip2px(1.0f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(nLineWidth);
		paint.setColor(LINE1_COLOR);
		// A stroke is centred on its line, so it is moved half its width inward to stay inside the
		// view, e.g. 2 dp at density 3 is 6 px, drawn at y = h-3.
		canvas.drawLine(0, nLineWidth / 2, w, nLineWidth / 2, paint);
		nLineWidth = dip2px(2.0f);
		paint.setStrokeWidth(nLineWidth);
		paint.setColor(LINE2_COLOR);
		canvas.drawLine(0, h - nLineWidth / 2, w, h - nLineWidth / 2, paint);
		// 画分割线
		nLineWidth = dip2px(1.0f);
		paint.setStrokeWidth(nLineWidth);
		paint.setColor(LINE3_COLOR);
		// This divider at 48 dp is also the right edge of the back button's touch area in
		// CheckInButtonXY.
		int nToolBoxSplit = dip2px(48.0f);
		int Top_nToolBoxSplit = dip2px(12.0f);
		int Bottom_nToolBoxSplit = h - dip2px(12.0f);
		canvas.drawLine(nToolBoxSplit, Top_nToolBoxSplit, nToolBoxSplit,
				Bottom_nToolBoxSplit, paint);
		paint.setColor(LINE4_COLOR);
		canvas.drawLine(nToolBoxSplit + dip2px(1.0f), Top_nToolBoxSplit,
				nToolBoxSplit + dip2px(1.0f), Bottom_nToolBoxSplit, paint);

		// 画左边的方框和Bitmap图标
		int nLeftX = dip2px(60.0f);
		int nBitmapX = 0;
		int nBitmapY = 0;
		nBitmapX = dip2px(28.0f);
		nBitmapY = dip2px(26.0f);
		// 画Bitmap图标
		int nTop_leftBitmapX = dip2px(12.0f);
		// Help icon box: 28 by 26 dp, left edge at 60 dp, top at 12 dp.
		rect.set(nLeftX, nTop_leftBitmapX, nLeftX + nBitmapX, nTop_leftBitmapX
				+ nBitmapY);
		Rect rect1 = new Rect();
		// Every icon is decoded from its resource again on each draw.
		InputStream is = nowcontext.getResources().openRawResource(
				R.drawable.help_photo);
		Bitmap bmp = BitmapFactory.decodeStream(is);
		closeStream(is);
		// The source rect covers the whole bitmap, so drawBitmap scales it into the destination
		// box.
		rect1.set(0, 0, bmp.getWidth(), bmp.getHeight());
		canvas.drawBitmap(bmp, rect1, rect, paint);

		if (m_sTitleString != null) {
			String itemstring = m_sTitleString;
			int nTextHight = dip2px(19.0f);
			paint.setTextSize(nTextHight);
			int nLeftText = nLeftX + nBitmapX;
			// Text starts at a fixed 92 dp; its baseline sits at 19+13 = 32 dp.
			nLeftText = dip2px(92.0f);
			int nBottomText = nTextHight + dip2px(13.0f);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(TEXT_COLOR);
			canvas.drawText(itemstring, nLeftText, nBottomText, paint);
		}
		// 左后退键
		int nLeftBack = dip2px(16.0f);
		// nToolBoxSplit is reused here as the back icon's top offset.
		nToolBoxSplit = dip2px(16.0f);
		int ncx = dip2px(20.0f);
		int ncy = dip2px(20.0f);
		rect.set(nLeftBack, nToolBoxSplit, nLeftBack + ncx, nToolBoxSplit + ncy);
		Rect rect0 = new Rect();
		// The highlight box is 4 raw pixels, not dp, larger on each side than the 20 dp icon.
		rect0.set(nLeftBack - 4, nToolBoxSplit - 4, nLeftBack + ncx + 4,
				nToolBoxSplit + ncy + 4);
		paint.setColor(BACKGROUND_COLOR);
		if (m_nPressButton == 0) {
			paint.setColor(SEL_BACKGROUND_COLOR);
		}
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect0, paint);
		is = nowcontext.getResources().openRawResource(R.drawable.ic_back);
		bmp = BitmapFactory.decodeStream(is);
		closeStream(is);
		rect1.set(0, 0, bmp.getWidth(), bmp.getHeight());
		canvas.drawBitmap(bmp, rect1, rect, paint);

		// 关闭键
		nLeftBack = dip2px(12.0f);
		nToolBoxSplit = dip2px(27.0f);
		ncx = dip2px(27.0f);
		ncy = dip2px(27.0f);
		// The close icon is a 27 dp square whose right edge is 15 dp from the view's right edge,
		// with its top at 12 dp.
		int nleftX = w - dip2px(15.0f) - ncx;
		rect.set(nleftX, nLeftBack, nleftX + ncx, nLeftBack + nToolBoxSplit);
		// The highlight extends one pixel up and to the left only.
		rect0.set(nleftX - 1, nLeftBack - 1, nleftX + ncx, nLeftBack
				+ nToolBoxSplit);
		paint.setColor(BACKGROUND_COLOR);
		if (m_nPressButton == 3) {
			paint.setColor(SEL_BACKGROUND_COLOR);
		}
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect0, paint);
		is = nowcontext.getResources().openRawResource(R.drawable.ic_close);
		bmp = BitmapFactory.decodeStream(is);
		closeStream(is);
		rect1.set(0, 0, bmp.getWidth(), bmp.getHeight());
		canvas.drawBitmap(bmp, rect1, rect, paint);

		// 画分割线
		nLineWidth = dip2px(1.0f);
		paint.setStrokeWidth(nLineWidth);
		paint.setColor(LINE3_COLOR);
		// This divider at w-58 dp matches where the zoom-in touch area ends and lies just left of
		// the close area's start at w-57 dp.
		int nPenSplit = w - dip2px(58.0f);
		Top_nToolBoxSplit = dip2px(12.0f);
		Bottom_nToolBoxSplit = h - dip2px(12.0f);
		canvas.drawLine(nPenSplit, Top_nToolBoxSplit, nPenSplit,
				Bottom_nToolBoxSplit, paint);
		paint.setColor(LINE4_COLOR);
		canvas.drawLine(nPenSplit + dip2px(1.0f),
				Top_nToolBoxSplit, nPenSplit + dip2px(1.0f),
				Bottom_nToolBoxSplit, paint);

		// 画放大键
		nLeftBack = dip2px(12.0f);
		nToolBoxSplit = dip2px(26.0f);
		ncx = dip2px(26.0f);
		ncy = dip2px(26.0f);
		// Zoom-in icon spans w-98 dp to w-72 dp (14+58+26 = 98), inside its touch strip
		// w-104..w-58 dp.
		nleftX = w - dip2px(14.0f) - dip2px(58.0f) - ncx;
		rect.set(nleftX, nLeftBack, nleftX + ncx, nLeftBack + nToolBoxSplit);
		rect0.set(nleftX - 1, nLeftBack - 1, nleftX + ncx + 1, nLeftBack
				+ nToolBoxSplit + 1);
		paint.setColor(BACKGROUND_COLOR);
		if (m_nPressButton == 1) {
			paint.setColor(SEL_BACKGROUND_COLOR);
		}
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect0, paint);
		is = nowcontext.getResources().openRawResource(R.drawable.ic_zoomin);
		bmp = BitmapFactory.decodeStream(is);
		closeStream(is);
		rect1.set(0, 0, bmp.getWidth(), bmp.getHeight());
		canvas.drawBitmap(bmp, rect1, rect, paint);
		// 画缩小键
		nLeftBack = dip2px(12.0f);
		nToolBoxSplit = dip2px(26.0f);
		ncx = dip2px(26.0f);
		ncy = dip2px(26.0f);
		// Zoom-out icon spans w-136 dp to w-110 dp (98+12+26 = 136), inside its touch strip
		// w-146..w-104 dp.
		nleftX = w - dip2px(14.0f) - dip2px(58.0f) - ncx - dip2px(12.0f) - ncx;
		rect.set(nleftX, nLeftBack, nleftX + ncx, nLeftBack + nToolBoxSplit);
		rect0.set(nleftX - 1, nLeftBack - 1, nleftX + ncx + 1, nLeftBack
				+ nToolBoxSplit + 1);
		paint.setColor(BACKGROUND_COLOR);
		if (m_nPressButton == 2) {
			paint.setColor(SEL_BACKGROUND_COLOR);
		}
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect0, paint);
		is = nowcontext.getResources().openRawResource(R.drawable.ic_zoomout);
		bmp = BitmapFactory.decodeStream(is);
		closeStream(is);
		rect1.set(0, 0, bmp.getWidth(), bmp.getHeight());
		canvas.drawBitmap(bmp, rect1, rect, paint);
	}

	/**
	 * True from ACTION_DOWN until ACTION_UP; MOVE and UP events without a prior DOWN are ignored.
	 */
	private boolean m_bTouch = false;
	private int beforeX;
	private int beforeY;
	private int afterX;
	private int afterY;

	private int mTouchSlop;
	private Handler handler;
	/**
	 * These tasks are only used as Runnables posted to the handler.
	 */
	private TimerTask StartDrawSelect_task;
	private TimerTask ClearDrawSelect_task;
	/**
	 * Obtained once and cleared on each later ACTION_DOWN.
	 */
	private VelocityTracker vTracker = null;
	/**
	 * Pixels per second, because velocity is computed with a 1000 ms unit.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000.0f;

	/**
	 * Tests full-height strips in order and returns the first hit, else -1. For example, with
	 * w=1080 at density 3: back 0..144, zoom-in 768..906, zoom-out 642..768, close 909..1080.
	 * Rect.contains excludes the right edge, and x 906..908 hits nothing.
	 */
	int CheckInButtonXY(int X, int Y) {
		final int w = getWidth();
		final int h = getHeight();
		int nSelButton = -1;
		int nLeftBack = dip2px(48.0f);
		Rect rect0 = new Rect(0, 0, nLeftBack, h);
		if (rect0.contains(X, Y)) {
			return 0;
		}
		nLeftBack = w - dip2px(104.0f);
		int nleftX = w - dip2px(58.0f);
		rect0 = new Rect(nLeftBack, 0, nleftX, h);
		if (rect0.contains(X, Y)) {
			return 1;
		}
		nLeftBack = w - dip2px(146.0f);
		nleftX = w - dip2px(104.0f);
		rect0 = new Rect(nLeftBack, 0, nleftX, h);
		if (rect0.contains(X, Y)) {
			return 2;
		}
		nLeftBack = w - dip2px(57.0f);
		nleftX = w;
		rect0 = new Rect(nLeftBack, 0, nleftX, h);
		if (rect0.contains(X, Y)) {
			return 3;
		}
		return nSelButton;
	}

	/**
	 * Any index other than 0 to 3, including -1, sends nothing.
	 */
	void DoCommand(int nSelButton) {
		if (nSelButton == 0) { // 后退按钮
			mCommand.OnCommand(-1, -1);
		} else if (nSelButton == 1) { // 放大按钮
			mCommand.OnCommand(1, 1);
		}
		if (nSelButton == 2) { // 缩小按钮
			mCommand.OnCommand(1, 2);
		}
		if (nSelButton == 3) { // 关闭按钮
			mCommand.OnCommand(-1, 1);
		}
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// after is set equal to before so the 400 ms check passes if the finger never moves.
			beforeX = (int) ev.getX();
			beforeY = (int) ev.getY();
			afterX = beforeX;
			afterY = beforeY;
			if (vTracker == null) {
				vTracker = VelocityTracker.obtain();
			} else {
				vTracker.clear();
			}
			vTracker.addMovement(ev);
			m_bTouch = true;

			StartDrawSelect_task = new TimerTask() { // 400ms后开始画选择项目点
				public void run() {
					Message message = new Message();
					message.what = 512;
					handler.sendMessage(message);
				}
			};

			// After 400 ms the task's run executes on the handler's thread and sends message 512.
			handler.postDelayed(StartDrawSelect_task, 400);

			// Returning true claims the gesture, so the later MOVE and UP events reach this view.
			return true;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (m_bTouch == false) {
				return false;
			}

			vTracker.addMovement(ev);
			this.afterX = (int) ev.getX(); // 获取坐标
			this.afterY = (int) ev.getY();
			// Small jitter within slop keeps the current highlight state.
			if (Math.abs(afterX - beforeX) < mTouchSlop
					&& Math.abs(afterY - beforeY) < mTouchSlop) {
				return true; // 早返回，但是认为处理了
			}
			if (m_nPressButton < 0) { // 如有移动，则不给出按下的效果，现在已经移动离开了->认为不选择，重画
				return true;
			}
			// Once the finger has moved beyond slop, any highlight is dropped.
			m_nPressButton = -1;
			invalidate();
			return true;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (m_bTouch == false) {
				return false;
			}
			// Cleared first so a still-pending 512 message no longer highlights anything.
			m_bTouch = false;
			vTracker.addMovement(ev);
			vTracker.computeCurrentVelocity(1000);
			this.afterX = (int) ev.getX(); // 必须获取一次，否则这次离开的坐标前一次的move数据
			this.afterY = (int) ev.getY();
			if (Math.abs(afterX - beforeX) < mTouchSlop
					&& Math.abs(afterY - beforeY) < mTouchSlop) {
				int nSelButton = CheckInButtonXY(afterX, afterY);
				if (nSelButton < 0) { // 不在按钮中，无效，直接返回
					// A tap outside every button only removes a highlight that was left showing.
					if (m_nPressButton >= 0) {
						m_nPressButton = -1;
						invalidate();
					}
					return true;
				}
				// A highlight already set by message 512 means a held press; the command runs at
				// once only if the release is over the same button.
				if (m_nPressButton >= 0) {
					if (nSelButton == m_nPressButton) { // 两次选择是在一个按钮中:开始执行
						DoCommand(nSelButton);
						m_nPressButton = -1;
						invalidate();
						return true;
					} else {
						m_nPressButton = -1; // 不是同一个按钮，取消选择
						invalidate();
						return true;
					}
				} else { // 在按钮中快速点击：先显示被压下去，100ms后执行
					// A quick tap is shown as pressed now, and message 514 runs the command 100 ms
					// later.
					m_nPressButton = nSelButton;
					invalidate();
					ClearDrawSelect_task = new TimerTask() { // 100ms清除选择显示
						public void run() {
							Message message = new Message();
							message.what = 514;
							handler.sendMessage(message);
						}
					};

					handler.postDelayed(ClearDrawSelect_task, 100);
					return true;
				}
			} else {
				int xdis = Math.abs(afterX - beforeX);
				int ydis = Math.abs(afterY - beforeY);
				// 1.7321 is about √3, so the main axis must be within 30 degrees; the swipe also
				// needs to be over 3 slops long and faster than 1000 px/s. For example, with slop
				// 24, dx=200 and dy=100 pass, since 200>173.2 and 200>72.
				if (xdis > ydis * 1.7321 && xdis > mTouchSlop * 3
						&& Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) {
					if (afterX > beforeX) { // 这是画一个箭头，左箭头，内容右移，到左边显示内容
						mCommand.OnCommand(-1, 1);
					} else // 这是画一个箭头，右箭头，内容左移，到右边显示内容
					{
						mCommand.OnCommand(-1, -1);
					}
				} else if (ydis > xdis * 1.7321 && ydis > mTouchSlop * 3
						&& Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED) {
					if (afterY > beforeY) { // 这是画一个箭头，上箭头，内容下移，到上边显示内容
						mCommand.OnCommand(0, 1);
					} else // 这是画一个箭头，下箭头，内容上移，到下边显示内容
					{
						mCommand.OnCommand(0, -1);
					}
				} else {
					// A drag too short, too slow or too diagonal does nothing except remove a
					// highlight.
					if (m_nPressButton >= 0) {
						m_nPressButton = -1;
						invalidate();
					}
					return true;
				}
				return true;
			}
		}
		// Any other action, such as a cancel, is reported as not handled.
		return false;
	}
}
