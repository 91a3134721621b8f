/*
 * Draws a rounded image-and-caption button and turns raw touches into commands for an
 * OnCommandListener. SetButtonTitle must be called before the first draw, because onDraw decodes
 * the image resource and measures the title on every paint. onTouchEvent records the down point
 * and posts delayed work onto the view's Handler. A 400 ms check highlights a finger that is held
 * still. After a quick tap, a 100 ms step clears the highlight and reports command 1. A fast
 * horizontal fling instead reports command -1, with the direction as the boolean.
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
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class ImageButtonView extends View {
	// 定义回调接口
	public interface OnCommandListener {
		/**
		 * CommandType is 1 for a tap, where State is true, and -1 for a horizontal fling, where
		 * State is true for a rightward swipe and false for a leftward one. CommandValue carries
		 * the button ID given to SetButtonTitle.
		 */
		void OnCommand(int CommandType, int CommandValue, boolean State);
	}

	private OnCommandListener mCommand = null;

	public void setOnCommandListener(OnCommandListener listener) {
		mCommand = listener;
	}

	private float m_fDensity = 1;
	private String m_sTitleString = null;
	/**
	 * Raw resource ID that decodeImage opens on every draw, so it must be set through
	 * SetButtonTitle before the view is first drawn.
	 */
	private int m_sImageSourceID = -1;
	/**
	 * Chooses the layout in onDraw: 0 puts the image above the text and scales by width, 1 puts
	 * image and text on one row, and 2 puts the image above the text and scales by height. Any
	 * other value paints only the background.
	 */
	private int m_nButtonType = 0;
	private int m_nTextColor = 0;
	private boolean m_bSelected = false;
	private final int BACKGROUND_COLOR = 0xFFCCCCCC;
	private final int SEL_BACKGROUND_COLOR = 0xFF63BFE2;
	/**
	 * Set from ACTION_DOWN until ACTION_UP. The delayed 0x200 message highlights only while this
	 * is still true.
	 */
	private boolean m_bTouch = false;
	private boolean bTouchDown = false;
	private int m_nButtonID;

	private int beforeX;
	private int beforeY;
	private int afterX;
	private int afterY;
	private VelocityTracker vTracker = null;
	/**
	 * Minimum horizontal fling speed in pixels per second, compared with the velocity computed
	 * over a 1000 ms unit on ACTION_UP.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000;

	private int mTouchSlop;

	private TimerTask StartDrawSelect_task;
	private TimerTask ClearDrawSelect_task;
	private Handler handler;

	public ImageButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_fDensity = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		setFocusableInTouchMode(true);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs 400 ms after ACTION_DOWN and highlights only if the finger is still down
				// and has stayed inside the touch slop on both axes.
				if (msg.what == 0x0200) {
					if (m_bTouch == true
							&& Math.abs(afterX - beforeX) < mTouchSlop
							&& Math.abs(afterY - beforeY) < mTouchSlop) {
						if (m_bSelected == false) {
							m_bSelected = true;
							invalidate();
						}
					}
				} else if (msg.what == 0x202) {
					if (m_bSelected == true) {
						m_bSelected = false;
						invalidate();
						mCommand.OnCommand(1, m_nButtonID, true);
					}
				}
				super.handleMessage(msg);
			}
		};

	}

	public void SetButtonTitle(int nButtonID, String sTitle, int color,
			int nImageSourceID, int nBackgroundType) {
		m_nButtonID = nButtonID;
		m_sTitleString = sTitle;
		m_nTextColor = color;
		m_sImageSourceID = nImageSourceID;
		m_nButtonType = nBackgroundType;
	}

	/**
	 * Converts dp to pixels, rounding to the nearest integer for positive input; for example, 3 dp
	 * at density 1.5 gives 4.5 + 0.5 = 5 px.
	 */
	private int dip2px(float dpValue) {
		return (int) (dpValue * m_fDensity + 0.5);
	}

	/**
	 * Closes the stream in finally whether decoding succeeds or throws, ignoring an IOException
	 * from close. The caller owns the returned bitmap and recycles it.
	 */
	private Bitmap decodeImage() {
		InputStream is = getResources().openRawResource(m_sImageSourceID);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int h = getHeight();
		int w = getWidth();

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		if (m_bSelected == true) {
			paint.setColor(SEL_BACKGROUND_COLOR);
		} else {
			paint.setColor(BACKGROUND_COLOR);
		}
		RectF rect = new RectF(0, 0, w, h);
		canvas.drawRoundRect(rect, 5 * m_fDensity, 5 * m_fDensity, paint);

		// 按钮为上图下文的方式
		if (m_nButtonType == 0) {
			int nImageLength = dip2px(56);
			int nSpaceY = dip2px(2);
			int TitleFontSize = dip2px(22);

			// Narrow buttons shrink image, gap and font by w / 80 dp. For example, density 2 and w
			// = 120 px give 0.75, so the image becomes 84 px, the gap 3 px and the font 33 px. The
			// whole block is then centred vertically.
			if (w <= dip2px(80)) {
				float multiple = (float) w / dip2px(80);
				nImageLength = (int) (dip2px(56) * multiple + 0.5);
				nSpaceY = (int) (dip2px(2) * multiple + 0.5);
				TitleFontSize = (int) (dip2px(22) * multiple + 0.5);
			}

			int nX = (w - nImageLength) / 2;
			int nY = (h - (nImageLength + TitleFontSize + nSpaceY)) / 2;

			Bitmap bitmap = decodeImage();
			canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight()),
					new Rect(nX, nY, nX + nImageLength, nY + nImageLength),
					paint);

			paint.setTextSize(TitleFontSize);
			int x = (w - (int) paint.measureText(m_sTitleString)) / 2;
			paint.setColor(m_nTextColor);
			canvas.drawText(m_sTitleString, x,
					nY + nImageLength + TitleFontSize + nSpaceY, paint);

			bitmap.recycle();
		} else if (m_nButtonType == 1) { // 图和字同排的样式
			int TitleFontSize = 22;
			paint.setTextSize(dip2px(TitleFontSize));
			int TextLength = (int) paint.measureText(m_sTitleString);

			int nImageLength = dip2px(36);
			int nInterval = dip2px(10);
			// Two fifths of the spare width go to the left of the image-and-text row. For example,
			// w = 300, image 36, text 100 and gap 10 give x = 154 * 2 / 5 = 61.
			int x = (w - nImageLength - TextLength - nInterval) * 2 / 5;
			int y = (h - dip2px(36)) / 2;

			Bitmap bitmap = decodeImage();
			canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight()), new Rect(x, y, x + dip2px(36), y
					+ dip2px(36)), paint);

			x += dip2px(36) + dip2px(10);
			// Sets the text baseline to the top of a font-high box centred in h, plus the font
			// size, raised by 2 dp.
			y = (h - dip2px(TitleFontSize)) / 2 + dip2px(TitleFontSize)
					- dip2px(2);

			paint.setColor(m_nTextColor);
			canvas.drawText(m_sTitleString, x, y, paint);
			bitmap.recycle();
		}

		// 按钮为上图下文的方式，高度不足时按比例缩放
		else if (m_nButtonType == 2) {
			int nImageWidth = dip2px(52);
			int nImageHeight = dip2px(52);
			int nSpaceY = dip2px(1);
			int TitleFontSize = dip2px(18);

			// Short buttons start from a 1.2 times wider image, a 50 dp height and a 20 dp font,
			// then scale everything by h / 84 dp. For example, at density 1 and h = 63, the width
			// goes from 62 to 47, the height to 38, the font to 15, and the gap stays 1.
			if (h < dip2px(84)) {
				float multiple_a = 1.2f;
				nImageWidth = (int) (dip2px(52) * multiple_a);
				nImageHeight = dip2px(50);
				nSpaceY = dip2px(1);
				TitleFontSize = dip2px(20);

				float multiple = (float) h / dip2px(84);
				nImageWidth = (int) (nImageWidth * multiple + 0.5);
				nImageHeight = (int) (nImageHeight * multiple + 0.5);
				nSpaceY = (int) (nSpaceY * multiple + 0.5);
				TitleFontSize = (int) (TitleFontSize * multiple + 0.5);
			}

			int nX = (w - nImageWidth) / 2;
			int nY = (h - (nImageHeight + TitleFontSize + nSpaceY)) / 2;

			Bitmap bitmap = decodeImage();
			canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight()),
					new Rect(nX, nY, nX + nImageWidth, nY + nImageHeight),
					paint);

			paint.setTextSize(TitleFontSize);
			int x = (w - (int) paint.measureText(m_sTitleString)) / 2;
			paint.setColor(m_nTextColor);
			canvas.drawText(m_sTitleString, x,
					nY + nImageHeight + TitleFontSize + nSpaceY, paint);

			bitmap.recycle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) // 对touch事件的处理
		{
			beforeX = (int) event.getX();
			beforeY = (int) event.getY();
			afterX = beforeX;
			afterY = beforeY;
			m_bTouch = true;
			m_bSelected = false;
			if (vTracker == null) {
				vTracker = VelocityTracker.obtain();
			} else {
				vTracker.clear();
			}
			vTracker.addMovement(event);

			// The TimerTask is only posted as a Runnable on the handler. Its run executes after
			// 400 ms and comes back through message 0x200.
			StartDrawSelect_task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 0x200;
					handler.sendMessage(message);
				}
			};
			handler.postDelayed(StartDrawSelect_task, 400);
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) // 对touch事件的处理
		{
			if (m_bTouch == true) {
				afterX = (int) event.getX();
				afterY = (int) event.getY();
				vTracker.addMovement(event);
				if (Math.abs(afterX - beforeX) >= mTouchSlop
						|| Math.abs(afterY - beforeY) >= mTouchSlop) {
					// 1.7321 is about the square root of 3, so the movement counts as horizontal
					// when it is within 30 degrees of the x axis. Either way, leaving the slop
					// drops the highlight.
					if (Math.abs(afterX - beforeX) > 1.7321
							* Math.abs(afterY - beforeY)) {
						if (m_bSelected == true) {
							m_bSelected = false;
							invalidate();
						}
						return true;
					} else {
						if (m_bSelected == true) {
							m_bSelected = false;
							invalidate();
						}
					}
				}
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) // 对touch事件的处理
		{
			if (m_bTouch == true) {
				m_bTouch = false;
				afterX = (int) event.getX();
				afterY = (int) event.getY();
				vTracker.addMovement(event);
				vTracker.computeCurrentVelocity(1000);
				// A release inside the slop is a tap. If the 400 ms check already highlighted the
				// button, the command fires at once; otherwise the highlight is shown and the
				// command waits for message 0x202.
				if (Math.abs(afterX - beforeX) < mTouchSlop
						&& Math.abs(afterY - beforeY) < mTouchSlop) {
					if (m_bSelected == true) {
						m_bSelected = false;
						invalidate();
						mCommand.OnCommand(1, m_nButtonID, true);
					} else {
						m_bSelected = true;
						invalidate();
						ClearDrawSelect_task = new TimerTask() {
							@Override
							public void run() {
								Message message = new Message();
								message.what = 0x202;
								handler.sendMessage(message);
							}
						};
						handler.postDelayed(ClearDrawSelect_task, 100);
					}
				} else {
					// A fling needs a mostly horizontal path, more than three slop widths of x
					// travel, and x velocity above MIN_MOUSEMOVE_SPEED. Any other drag only clears
					// the highlight.
					if (Math.abs(afterX - beforeX) > 1.7321
							* Math.abs(afterY - beforeY)
							&& Math.abs(afterX - beforeX) > 3 * mTouchSlop && Math.abs(vTracker.getXVelocity())> MIN_MOUSEMOVE_SPEED) {
						if(afterX>beforeX)	
							mCommand.OnCommand(-1, m_nButtonID, true);
						else
							mCommand.OnCommand(-1, m_nButtonID, false);
						return true;
					}
					else
					{
						if (m_bSelected == true) {
							m_bSelected = false;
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
