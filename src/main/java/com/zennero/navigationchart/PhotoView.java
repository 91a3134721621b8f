/*
 * Shows a bitmap decoded from a file and lets the user pan it with one finger, pinch-zoom it with
 * two, or step the zoom by fixed factors from outside. m_zoom and m_startX/m_startY are the shared
 * view state: a bitmap pixel (x, y) is drawn at (m_startX + x*m_zoom, m_startY + y*m_zoom).
 * ZoomPhoto and MovePhoto change that state and invalidate, and onTouchEvent routes gestures to
 * them. A negative m_zoom means the image has not been fitted yet, so the zoom limits only exist
 * after the first onDraw. A fast horizontal swipe is passed to the registered listener.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.File;

public class PhotoView extends View {

	public interface OnCommandListener {
		void OnCommand(int command, int param);
	}

	private OnCommandListener mCommand = null;

	public void setOnCommandListener(OnCommandListener l) {
		mCommand = l;
	}

	float m_fDensity = 3.0f;

	/**
	 * Rounds to the nearest pixel, e.g. 10 dip at density 3.0 gives 30.5, truncated to 30.
	 */
	private int dip2px(float dip) {
		return (int) (dip * m_fDensity + 0.5);
	}

	private Bitmap m_srcbmp = null;
	private final int BACKUPCOLOR = 0xFFF7F7F7;
	private String m_sFileName;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_fDensity = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		setFocusableInTouchMode(true);
	}

	/**
	 * If the file is missing or is not a regular file, the name is still stored but the previous
	 * bitmap and zoom stay in place.
	 */
	void setFileName(String sfilename) {
		m_sFileName = sfilename;
		File f0 = new File(m_sFileName);
		if (!f0.exists() || !f0.isFile()) {
			return;
		}
		m_srcbmp = BitmapFactory.decodeFile(m_sFileName);
		// Resetting to a negative zoom makes the next onDraw fit and center the new bitmap.
		m_zoom = -1.0f;
	}

	private float m_zoom = -1.0f;
	private float m_maxzoom;
	private float m_minzoom;
	private float m_startX = 0.0f;
	private float m_startY = 0.0f;
	private VelocityTracker vTracker = null;
	private boolean m_bTouchDown = false;
	private boolean m_bTouchZoomDown = false;

	@Override
	protected void onDraw(Canvas acanvas) {
		super.onDraw(acanvas);
		acanvas.drawColor(0xFF202020);

		if (m_srcbmp == null)
			return;

		float w = getWidth();
		float h = getHeight();

		// first draw: fit the whole bitmap into the view and center it
		if (m_zoom < 0) {
			// The smaller of the two ratios fits the whole image, e.g. a 1080x1920 view and a
			// 2000x1000 bitmap give 0.54, so the image is 1080x540 with m_startY = 690.
			float z0 = w / m_srcbmp.getWidth();
			float z1 = h / m_srcbmp.getHeight();
			m_zoom = z0;
			if (z1 < m_zoom)
				m_zoom = z1;
			m_minzoom = m_zoom;
			// The fit scale is the smallest allowed, and ten times it is the largest.
			m_maxzoom = 10 * m_zoom;
			m_startX = (w - m_zoom * m_srcbmp.getWidth()) / 2;
			m_startY = (h - m_zoom * m_srcbmp.getHeight()) / 2;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(m_zoom, m_zoom);
		matrix.postTranslate(m_startX, m_startY);
		Paint paint = new Paint();
		acanvas.drawBitmap(m_srcbmp, matrix, paint);

	}

	/**
	 * Enlarges by 4/3 about the view center, clamped by ZoomPhoto.
	 */
	void zoomOut() {
		float midx = getWidth() / 2;
		float midy = getHeight() / 2;
		float newscale = m_zoom * 1.3333334f;
		ZoomPhoto(newscale, midx, midy);
	}

	/**
	 * Shrinks to three quarters about the view center, never below the fit scale.
	 */
	void zoomIn() {
		float midx = getWidth() / 2;
		float midy = getHeight() / 2;
		float newscale = 0.75f;
		newscale = m_zoom * newscale;
		ZoomPhoto(newscale, midx, midy);
	}

	float GetCurZoom() {
		return m_zoom;
	}

	void ZoomPhoto(float newzoom, float fZoomCenterPixelX,
			float fZoomCenterPixelY) {
		if (newzoom < m_minzoom)
			newzoom = m_minzoom;
		if (newzoom > m_maxzoom)
			newzoom = m_maxzoom;
		{
			// keep the bitmap point under the zoom center fixed on screen
			float inmapx = (fZoomCenterPixelX - m_startX) / m_zoom;
			float inmapy = (fZoomCenterPixelY - m_startY) / m_zoom;
			m_startX = fZoomCenterPixelX - inmapx * newzoom;
			m_startY = fZoomCenterPixelY - inmapy * newzoom;
		}
		m_zoom = newzoom;
		invalidate();
	}

	private float firstX, firstY;
	private float beforeX, beforeY, afterX, afterY;
	private float beforeLenght;
	private float afterLenght;
	private float m_fOldScale;
	private float centerX;
	private float centerY;
	private float m_minX;
	private float m_minY;
	private float m_maxX;
	private float m_maxY;

	/**
	 * moveX/moveY are the total drag since touch down, added to the origin saved then in
	 * firstX/firstY rather than to the current origin.
	 */
	void MovePhoto(float moveX, float moveY) {
		if (m_srcbmp == null)
			return;
		float w = getWidth();
		float h = getHeight();
		{
			float right = m_srcbmp.getWidth() * m_zoom;
			float bottom = m_srcbmp.getHeight() * m_zoom;
			float tempx = firstX;
			tempx += moveX;
			// A bitmap narrower than the view cannot be dragged past either view edge; a wider one
			// cannot expose background at the edge it is moving away from.
			if (right < w) {
				if (moveX > 0) {
					if (tempx + right > w) {
						tempx = w - right;
					}
				} else {
					if (tempx < 0) {
						tempx = 0;
					}
				}
			} else {
				if (moveX > 0) {
					if (tempx > 0) {
						tempx = 0;
					}
				} else {
					if (tempx + right < w) {
						tempx = w - right;
					}
				}
			}

			float tempy = firstY;
			tempy += moveY;
			if (bottom < h) {
				if (moveY > 0) {
					if (tempy + bottom > h)
						tempy = h - bottom;
				} else {
					if (tempy < 0)
						tempy = 0;
				}
			} else {
				if (moveY > 0) {
					if (tempy > 0)
						tempy = 0;
				} else {
					if (tempy + bottom < h)
						tempy = h - bottom;
				}
			}
			m_startX = tempx;
			m_startY = tempy;
			invalidate();
		}
	}

	private int mTouchSlop;
	private final int MIN_MOUSEZOOM_DISTANCE = 50;
	private final float MIN_MOUSEMOVE_SPEED = 1000.f;
	private boolean m_bTestForZoom = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() == 1) {
			float xpos = event.getX();
			float ypos = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				beforeX = xpos;
				beforeY = ypos;
				firstX = m_startX;
				firstY = m_startY;
				if (vTracker == null) {
					vTracker = VelocityTracker.obtain();
				} else {
					vTracker.clear();
				}
				vTracker.addMovement(event);
				m_bTouchDown = true;
				return true;
			case MotionEvent.ACTION_MOVE:
				afterX = xpos;
				afterY = ypos;
				if (m_bTouchDown) {
					vTracker.addMovement(event);
					// Moves inside the touch slop are ignored so a tap does not shift the image.
					if (Math.abs(afterX - beforeX) < mTouchSlop
							&& Math.abs(afterY - beforeY) < mTouchSlop)
						return true;
					MovePhoto(afterX - beforeX, afterY - beforeY);
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
				afterX = xpos;
				afterY = ypos;
				if (m_bTouchDown) {
					m_bTouchDown = false;
					vTracker.addMovement(event);
					// Velocity is computed in pixels per second.
					vTracker.computeCurrentVelocity(1000);
					if (Math.abs(afterX - beforeX) < mTouchSlop
							&& Math.abs(afterY - beforeY) < mTouchSlop) {
						MovePhoto(afterX - beforeX, afterY - beforeY);
						return true;
					}
					float distanceX = Math.abs(afterX - beforeX);
					float distanceY = Math.abs(afterY - beforeY);
					// a fast, mostly horizontal fling is reported to the listener with its direction
					if (distanceX > 1.7321 * distanceY
							&& distanceX > 3 * mTouchSlop
							&& Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) {
						if (afterX > beforeX) {
							// Command -1 with param 1 means a swipe to the right, param 0 a swipe
							// to the left.
							mCommand.OnCommand(-1, 1);
						} else {
							mCommand.OnCommand(-1, 0);
						}
					}
					return true;
				}
				return false;
			default:
				break;
			}
			return false;
		}
		if (event.getPointerCount() == 2) {
			float x1 = event.getX(0);
			float y1 = event.getY(0);
			float x0 = event.getX(1);
			float y0 = event.getY(1);
			float xs = x0 - x1;
			float ys = y0 - y1;
			switch (event.getAction()) {
			case MotionEvent.ACTION_POINTER_2_DOWN:
				// Clearing the one-finger state stops the remaining finger from panning after the
				// pinch ends until a new touch down.
				m_bTouchDown = false;
				m_bTouchZoomDown = true;
				beforeLenght = (float) Math.sqrt((xs * xs + ys * ys));
				centerX = (x0 + x1) / 2;
				centerY = (y0 + y1) / 2;
				m_fOldScale = GetCurZoom();
				m_bTestForZoom = true;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (m_bTouchZoomDown) {
					afterLenght = (float) Math.sqrt((xs * xs + ys * ys));
					// Scale follows the finger spread against the start, e.g. 200 px apart growing
					// to 300 px at old scale 1 gives 1.5, anchored at the starting midpoint.
					float gapLenght = afterLenght / beforeLenght;
					float newscale = gapLenght * m_fOldScale;
					ZoomPhoto(newscale, centerX, centerY);
					return true;
				}
				return false;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
				if (m_bTouchZoomDown) {
					m_bTouchZoomDown = false;
					m_bTestForZoom = false;
					return true;
				}
				return false;
			default:
				break;
			}
		}
		return false;
	}
}
