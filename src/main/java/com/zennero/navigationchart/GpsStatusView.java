/*
 * An overlay panel that draws up to twelve satellite signal bars, each with a three-digit PRN
 * label, inside a box the user can drag, pinch-zoom, fling away or double-tap to close.
 * SetScaleAndXY turns drawing on and sets the scale and origin. SetGpsStatus merges fresh readings
 * into twelve fixed slots. onDraw fits and clamps the box unless a pinch is in progress, then
 * paints it. The touch handler moves or rescales the box and reports the settled geometry to the
 * OnCommandListener: command 0 after a drag or pinch ends, and -1 when the panel closes.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

public class GpsStatusView extends View {
	/**
	 * Receives the command code together with the view set through setView and the current scale
	 * and origin, so the receiver can store or restore the panel geometry.
	 */
	public interface OnCommandListener {
		public void OnCommand(int cmd, View view, float m_fScale, float m_fStartX, float m_fStartY);
	}
	private OnCommandListener mCommand = null;
	private View m_view;
	private boolean bDraw = false;
	/**
	 * Multiplied with the screen density in dip2px, so the panel's pixel width is 314 × density ×
	 * scale.
	 */
	private float m_fScale = 1.25f; // 比例
	private float m_fStartX = 0; // x initial position
	private float m_fStartY = 0; // y initial position
	/**
	 * Panel size in dp before scaling; every offset inside the panel is also given in these units.
	 */
	private float m_fWidth = 314;
	private float m_fHeight = 90;
	private float m_fDensity; // 密度
	private final int BACKGROUND_COLOR = 0x80E0E0E0;
	private int m_PenWidth = 1;
	private int m_framePenColor = 0xFF000080;
	private int m_redPenColor = 0xFFFF0000;
	private int m_whitePenColor = 0xFFFFFFFF;
	private int m_purplePenColor = 0xFFEF6FF7;
	private int m_SinglePenColor = 0x80000080;
	private int m_SingleRedColor = 0x80800000;
	/**
	 * Always holds twelve entries. An entry with bDelFlag set is an empty slot, and a slot's index
	 * fixes its column, so a satellite keeps its column across updates.
	 */
	private ArrayList<GpsStatusClass> m_GpsStatusArray;
	private Animation translateAnimation = null;
	private boolean bTouchDown = false;
	private float beforeWndX, beforeWndY;
	private int beforeX, beforeY;
	private int afterX, afterY;
	private boolean bTouchZoomDown = false;
	private long afterTime = 0;
	private VelocityTracker vTracker = null;
	/**
	 * Horizontal speed in pixels per second a release must exceed to count as a fling, because the
	 * velocity is computed over 1000 ms units.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1600.0f;
	private int mTouchSlop;
	private float beforeLenght, afterLenght;
	private float m_centerX, m_centerY;
	private float m_fOldScale, m_fOldStartX, m_fOldStartY;
	/**
	 * True while a pinch is active; it makes onDraw skip its fit-and-clamp step so the zoom result
	 * is drawn as computed.
	 */
	private boolean m_bTestForZoom = false;
	
	public GpsStatusView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		m_fDensity = metrics.density;
		
		// 构建12颗星的信息
		m_GpsStatusArray = new ArrayList<GpsStatusClass>();
		// Twelve empty placeholders let onDraw index slots 0 to 11 before any status arrives, and
		// no bars are drawn for them.
		for (int i=0; i<12; i++) {
			GpsStatusClass m_GpsStatusClass = new GpsStatusClass();
			m_GpsStatusClass.bDelFlag = true; 			
			m_GpsStatusArray.add(m_GpsStatusClass);
		}
		
		bDraw = false;
	}
	
	public void setOnCommandListener (OnCommandListener mCommand)
	{
		this.mCommand = mCommand;		
	}
	
	void setView(View v) {
		m_view = v;
	}
	
	/**
	 * Converts dp to pixels including the zoom, rounding to nearest: 20 dp at density 2 and scale
	 * 1.25 gives 20 × 2 × 1.25 + 0.5 = 50.5, which truncates to 50 px.
	 */
	private int dip2px (float dpValue) {
		return (int)(dpValue * m_fDensity * m_fScale + 0.5);		
	}
	
	public void SetScaleAndXY (float fScale, int x, int y) {
		m_fScale = fScale;
		m_fStartX = x;
		m_fStartY = y;
		bDraw = true;
		invalidate();
	}
	
	/**
	 * Works on the caller's list directly, removing entries from it when it holds more than
	 * twelve.
	 */
	public void SetGpsStatus (ArrayList<GpsStatusClass> gpsStatusArray) {
		// Drops one entry per pass until twelve remain. The first candidate is the first satellite
		// not used in the fix (index 0 if all are used), then any entry with a strictly lower
		// signal replaces it. For signals [30 used, 20 unused, 25 used] the candidate is index 1,
		// nothing is lower, so index 1 is removed.
		while (gpsStatusArray.size() > 12) {
			float fSmallestSignal = gpsStatusArray.get(0).fSignal; // 最小信号
			int nSmallestIdx = 0;
			for (int i=0; i<gpsStatusArray.size(); i++) {
				GpsStatusClass s = gpsStatusArray.get(i);
				if (!s.bUseInFix) {
					fSmallestSignal = s.fSignal;
					nSmallestIdx = i;
					break;					
				}
			}
			for (int i=0; i<gpsStatusArray.size(); i++) {
				GpsStatusClass s = gpsStatusArray.get(i);
				if (s.fSignal < fSmallestSignal) {
					fSmallestSignal = s.fSignal;
					nSmallestIdx = i;
				}
			}
			
			gpsStatusArray.remove(nSmallestIdx);
		}
		
		// First pass: each occupied slot takes the new entry with the same PRN, keeping its
		// column, or becomes empty when that PRN is no longer reported.
		for (int i=0; i<m_GpsStatusArray.size(); i++) {
			GpsStatusClass aa = m_GpsStatusArray.get (i);		
			if (!aa.bDelFlag) {
				boolean bFind = false; // 假设没有找到
				for (int n=0; n<gpsStatusArray.size(); n++) {
					GpsStatusClass cc = gpsStatusArray.get(n);
					if (cc.nSatPrn == aa.nSatPrn) {
						bFind = true; // 更新星历
						m_GpsStatusArray.set (i, cc);
						break;
					}				
				}
				if (!bFind) {
					aa.bDelFlag = true; // 找不到就删除吧
					m_GpsStatusArray.set (i, aa);
				}
			}
		}
		
		// 插入新的卫星星历
		for (int n=0; n<gpsStatusArray.size(); n++) {
			GpsStatusClass cc = gpsStatusArray.get(n);
			boolean bFind = false;
			for (int i=0; i<m_GpsStatusArray.size(); i++) {
				GpsStatusClass aa = m_GpsStatusArray.get (i);
				if (!aa.bDelFlag && aa.nSatPrn == cc.nSatPrn) {
					bFind = true;
					break;
				}
			}
			if (!bFind) {
				// 未找到，则找个空位吧！
				for (int i=0; i<m_GpsStatusArray.size(); i++) {
					GpsStatusClass aa = m_GpsStatusArray.get (i);
					if (aa.bDelFlag) {
						m_GpsStatusArray.set(i, cc);
						break;
					}
				}
			}
		}
		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Nothing is painted until SetScaleAndXY has been called.
		if (!bDraw) return;
				
		// Shrinks the scale so the panel fits the view, taking the smaller ratio when both sides
		// overflow. A 600 px wide view at density 2 overflows, since 314 × 2 × 1.25 = 785, so the
		// scale becomes 600 / 2 / 314 ≈ 0.955.
		if (!m_bTestForZoom) {
			// 判断是否缩放到最小了要
			if (dip2px(m_fWidth)>this.getWidth()) {
				float fScale = (float)this.getWidth() / m_fDensity / (float)m_fWidth;
				if (dip2px(m_fHeight)>this.getHeight()) {
					float fScale2 = (float)this.getHeight() / m_fDensity / (float)m_fHeight;
					if (fScale<fScale2) {
						m_fScale = fScale;
					} else {
						m_fScale = fScale2;
					}
				} else {
					m_fScale = fScale;
				}
			} else {
				if (dip2px(m_fHeight)>this.getHeight()) {
					m_fScale = (float)this.getHeight() / m_fDensity / (float)m_fHeight;
				}
			}
			// Keeps the box inside the view; the right and bottom checks run last, so they win
			// over the left and top checks.
			if (m_fStartX<0) m_fStartX=0;
			if (m_fStartY<0) m_fStartY=0;
			if ((m_fStartX+dip2px(m_fWidth))>this.getWidth()) m_fStartX=this.getWidth()-dip2px(m_fWidth);
			if ((m_fStartY+dip2px(m_fHeight))>this.getHeight()) m_fStartY=this.getHeight()-dip2px(m_fHeight);			
		}
		
		Rect rect = new Rect();
		rect.set((int)(m_fStartX), (int)(m_fStartY), (int)(m_fStartX+dip2px(m_fWidth)), (int)(m_fStartY+dip2px(m_fHeight)));
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(BACKGROUND_COLOR);
		RectF f = new RectF();
		f.set(rect);
		canvas.drawRect(f, paint);
		
		// The baseline sits 16 dp above the bottom edge, leaving a band for the PRN labels, and
		// the vertical line at 20 dp marks off the title strip.
		float fAddY = m_fHeight;
		fAddY -= 16; // 底边距离
		// 画下面的横线
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dip2px(1));
		paint.setColor(m_framePenColor);
		canvas.drawLine(m_fStartX+dip2px(20), m_fStartY+dip2px(fAddY), m_fStartX+dip2px(20)+dip2px(m_fWidth-20), m_fStartY+dip2px(fAddY), paint);
		canvas.drawLine(m_fStartX+dip2px(20), m_fStartY, m_fStartX+dip2px(20), m_fStartY+dip2px(m_fHeight), paint);
		
		// Title runs upward inside the 20 dp strip on the left, because DrawTitle rotates the text
		// by -90 degrees about this point.
		DrawTitle(canvas, "GPS卫星状态", m_fStartX+dip2px(16), m_fStartY+dip2px(m_fHeight-2));		

		// 画卫星状态部分
		float x = m_fStartX+dip2px(24);
		float y = m_fStartY+dip2px(6);
		int nCount = 0;
		int nFontSize = dip2px(16);
		int nSingleHeight = dip2px(16);
		boolean bJudge = false;
		Paint tmpPaint = new Paint();		
		// 缩小字号直到所有编号都放得下
		while (!bJudge) {
			tmpPaint.setTextSize(nFontSize);
			nCount = 0;
			for (int i=0; i<12; i++) {
				GpsStatusClass a = m_GpsStatusArray.get(i);
				int nSize = (int)tmpPaint.measureText(String.format("%03d", a.nSatPrn));
				if (nSize>nSingleHeight) {
					nFontSize--;
					break;
				}
				nCount++;			
			}
			if (nCount == 12) bJudge = true;
		}
		
		for (int i=0; i<12; i++) {
			GpsStatusClass a = m_GpsStatusArray.get(i);
			if (!a.bDelFlag) { // 星历存在
				// Maps signal to a step by dividing by 6 and rounding, capped at 9. A signal of 35
				// gives 5.83 + 0.5, so step 6 and seven segments; a signal of 0 still draws one
				// segment.
				int nStep = (int)((a.fSignal / 60.0 * 10.0) + 0.5);
				if (nStep>9) nStep=9;
				// Bar area height is the panel height minus the 16 dp label band, the 6 dp top
				// margin and a further 2 dp.
				DrawSingleStatus(canvas, nStep, a.bUseInFix, x, y, dip2px(20), dip2px(m_fHeight-16-6-2));
				DrawGpsNoText(canvas, a.nSatPrn, nFontSize, x, m_fStartY+dip2px(m_fHeight-16+4), dip2px(20));			
			}			
			// Advances even past empty slots, so each slot index stays in the same column.
			x += dip2px(24);
		}
	}
	
	/**
	 * Stacks ten equal segments from the bottom and draws segments 0 to nStep, so nStep + 1 in
	 * all. bRed picks the second colour; onDraw passes bUseInFix.
	 */
	void DrawSingleStatus (Canvas canvas, int nStep, boolean bRed, float x, float y, float fSize, float fHeight) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		if (!bRed)
			paint.setColor(m_SinglePenColor);
		else 
			paint.setColor(m_SingleRedColor);
		
		Rect r = new Rect();
		RectF f = new RectF();

		// Integer division truncates, e.g. 165 px gives 16 px segments, so the stack can fall
		// short of fHeight at the top while staying bottom-aligned.
		int nFragment = (int)(fHeight / 10.0f);
		int nBottom = (int)(y + fHeight);
		for (int i=0; i<10; i++) {		
			int nNowY = nBottom - i*nFragment;
			// Each segment loses 2 px at its top, leaving a gap between segments.
			r.set((int)x, nNowY-nFragment+2, (int)(x+fSize), nNowY);
			f.set(r);
			canvas.drawRect(f, paint);
			if (i==nStep) break;
		}
	}
	
	/**
	 * Centres the label in a column fSize wide; y is the top of the label band, and the baseline
	 * is moved down by the font size less 2 dp.
	 */
	void DrawGpsNoText(Canvas canvas, int nNo, int nFontSize, float x, float y, float fSize) {
		Paint paint = new Paint();
		paint.setTextSize(nFontSize);
		paint.setColor(m_framePenColor);
		String strText = String.format("%03d", nNo);
		int nPixelSize = (int)paint.measureText(strText);
		canvas.drawText(strText, x + (fSize-nPixelSize)/2.0f, y+nFontSize-dip2px(2), paint);		
	}
	
	void DrawTitle(Canvas canvas, String strTitle, float x, float y) {
		Paint paint = new Paint();
		paint.setTextSize(dip2px(14));
		paint.setColor(m_framePenColor);
		// save and restore confine the rotation to the title, so later drawing is unaffected.
		canvas.save();
		canvas.rotate(-90, x, y);
		canvas.drawText(strTitle, x, y, paint);
		canvas.restore();
	}
	
	/**
	 * Only reports -1; unlike the fling path, it does not hide the view.
	 */
	void CloseView () {		
		mCommand.OnCommand(-1, m_view, m_fScale, m_fStartX, m_fStartY);	
	}
	
	/**
	 * Slides the view one full width right when bRight is true, otherwise left, and after the 300
	 * ms animation reports -1 and hides the view.
	 */
	private void DoCancelMoveWnd (boolean bRight) { // true 右边没显示
		if (bRight)	{
			translateAnimation = new TranslateAnimation(0, this.getWidth(), 0, 0);
		} else {
			translateAnimation = new TranslateAnimation(0, -this.getWidth(), 0, 0);
		}
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mCommand.OnCommand(-1, m_view, m_fScale, m_fStartX, m_fStartY);
				setVisibility(View.INVISIBLE);				
			}
		});
		this.startAnimation(translateAnimation);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect rect = new Rect();
		rect.set((int)(m_fStartX), (int)(m_fStartY), (int)((m_fStartX+dip2px(m_fWidth))+0.5), (int)((m_fStartY+dip2px(m_fHeight))+0.5));
		if (event.getPointerCount()==1) {
			int nX = (int)(event.getX()+0.5);
			int nY = (int)(event.getY()+0.5);			
			if (event.getAction()==MotionEvent.ACTION_DOWN)	{
				// Touches outside the box return false so they are not consumed by this view.
				if (!rect.contains(nX, nY)) return false;			
				beforeX = nX;
				beforeY = nY;
				beforeWndX = m_fStartX;
				beforeWndY = m_fStartY;
				// One tracker is kept and cleared on each new press rather than obtained every
				// time.
				if (vTracker==null) {
					vTracker = VelocityTracker.obtain();
				} else {
					vTracker.clear();
				}
				vTracker.addMovement(event);
				bTouchDown = true;
				return true;			
			} else if (event.getAction()==MotionEvent.ACTION_MOVE) {
				if (!bTouchDown) return false;
				afterX = nX;
				afterY = nY;
				vTracker.addMovement(event);				
				float nMoveX = afterX - beforeX;
				float nMoveY = afterY - beforeY;
				m_fStartX = beforeWndX + nMoveX;
				m_fStartY = beforeWndY + nMoveY;
				// Dragging moves the box by the finger's offset from the press point, clamped to
				// the view.
				if (m_fStartX<0) m_fStartX=0;
				if (m_fStartY<0) m_fStartY=0;
				if ((m_fStartX + dip2px(m_fWidth))>this.getRight()) m_fStartX=this.getWidth()-dip2px(m_fWidth);
				if ((m_fStartY + dip2px(m_fHeight))>this.getBottom()) m_fStartY=this.getHeight()-dip2px(m_fHeight);
				invalidate();
				return true;			
			} else if (event.getAction()==MotionEvent.ACTION_UP) {
				if (!bTouchDown) return false;
				vTracker.addMovement(event);
				vTracker.computeCurrentVelocity(1000);
				bTouchDown = false;
				afterX = nX;
				afterY = nY;

				float nMoveX = afterX - beforeX;
				float nMoveY = afterY - beforeY;
				// A release within the touch slop on both axes counts as a tap. A second tap
				// within 1000 ms of the first closes the panel; otherwise the origin snaps back to
				// its position before the press.
				if (Math.abs(afterX-beforeX)<mTouchSlop && Math.abs(afterY-beforeY)<mTouchSlop) {
					// 判断双击
					long nTime = System.currentTimeMillis();
					if (nTime-afterTime<1000) {
						CloseView();
						return true;
					}
					afterTime = nTime;
					m_fStartX  = beforeWndX;
					m_fStartY = beforeWndY;
					invalidate();
					return true;
				} else if (Math.abs(afterX-beforeX)>(int)(1.7321*Math.abs(afterY-beforeY)) // sqrt(3)
						&& Math.abs(afterX-beforeX)>(3*mTouchSlop) 
						&& Math.abs(vTracker.getXVelocity())>MIN_MOUSEMOVE_SPEED){					
					if (afterX>beforeX) {
						DoCancelMoveWnd (true);
					} else {
						DoCancelMoveWnd (false);
					}
					return true;
				} else {
					// Any other release drops the box at the clamped position and reports it with
					// command 0.
					m_fStartX  = beforeWndX + nMoveX;
					m_fStartY = beforeWndY + nMoveY;
					if (m_fStartX<0) m_fStartX=0;
					if (m_fStartY<0) m_fStartY=0;
					if ((m_fStartX + dip2px(m_fWidth))>this.getWidth()) m_fStartX=this.getWidth()-dip2px(m_fWidth);
					if ((m_fStartY + dip2px(m_fHeight))>this.getHeight()) m_fStartY=this.getHeight()-dip2px(m_fHeight);
					mCommand.OnCommand(0, m_view, m_fScale, m_fStartX, m_fStartY);
					invalidate();
				}
				return true;
			}
		} else if (event.getPointerCount()==2) {
			float x = event.getX(0);
			float y = event.getY(0);
			float x1 = event.getX(1);
			float y1 = event.getY(1);
			float posX = x1-x;
			float posY = y1-y;
			
			switch (event.getAction()) {
			// A pinch starts only while a one-finger drag that began inside the box is active. It
			// records the finger distance, their midpoint and the scale and origin at that moment.
			case MotionEvent.ACTION_POINTER_2_DOWN:
				if (!bTouchDown) return false;
				// 应该在两个手指都落下才可以啊！
				bTouchZoomDown = true; // 进入放大缩小状态
				bTouchDown = false;
				beforeLenght = (float)Math.sqrt(posX*posX+posY*posY);
				m_centerX = (x+x1)/2.0f;
				m_centerY = (y+y1)/2.0f;
				m_fOldScale = m_fScale;
				m_fOldStartX = m_fStartX;
				m_fOldStartY = m_fStartY;
				m_bTestForZoom = true;
				return true;
			case MotionEvent.ACTION_POINTER_1_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
				// Lifting either finger ends the pinch, reports the result and lets onDraw fit and
				// clamp again.
				if (bTouchZoomDown) {
					bTouchZoomDown = false;
					mCommand.OnCommand(0, m_view, m_fScale, m_fStartX, m_fStartY);
					m_bTestForZoom = false;
					invalidate();
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:				
				if (bTouchZoomDown) {
					afterLenght = (float)Math.sqrt(posX*posX + posY*posY);
					// The new scale is the old scale times the distance ratio, e.g. 1.25 × 300 /
					// 200 = 1.875. It is floored at 0.64 and then fitted to the view as in onDraw.
					float fScale = m_fOldScale * (afterLenght / beforeLenght);
					
					// 最小比例限制为0.64
					if (fScale<0.64) {
						fScale = (float)0.64;
					}
					
					if (m_fWidth*fScale*m_fDensity>getWidth()) {
						float fScale2 = (float)getWidth() / m_fWidth / m_fDensity;
						if (m_fHeight*fScale*m_fDensity>getHeight()) {
							float fScale3 = (float)getHeight() / (float)m_fHeight / (float)m_fDensity;
							if (fScale2<fScale3) {
								fScale = fScale2;
							} else {
								fScale = fScale3;
							}
						} else {
							fScale = fScale2;
						}
					} else {
						if (m_fHeight*fScale*m_fDensity>getHeight()) {
							fScale = (float)getHeight() / m_fHeight / m_fDensity;
						}
					}
					// Keeps the point under the starting midpoint fixed, since the density terms
					// cancel. With midpoint 400, old origin 200 and scale going from 1.25 to
					// 1.875, the new origin is 400 − 200 × 1.5 = 100.
					m_fStartX = m_centerX - (m_centerX - m_fOldStartX)/m_fOldScale/m_fDensity*fScale*m_fDensity;
					m_fStartY = m_centerY - (m_centerY - m_fOldStartY)/m_fOldScale/m_fDensity*fScale*m_fDensity;
					m_fScale = fScale;
					invalidate();
					return true;
				}
				break;
			}
			// Other two-finger events, and all events with three or more pointers, are left
			// unhandled.
			return false;
		}

		return false;
	}
}
