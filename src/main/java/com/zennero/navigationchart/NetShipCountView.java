/*
 * Draws a floating statistics panel inside this view: a title bar, a three-column header row,
 * twelve category rows and a totals row filled from two parallel 13-element count arrays. When
 * display is switched off, it draws a shorter panel with a single notice instead. Drawing and
 * touch handling share the panel's top-left corner (m_fStartX/m_fStartY, in pixels) and its scale
 * m_fScale: onDraw fits and clamps them to the view, a one-finger drag moves the panel, a
 * two-finger pinch rescales it about the fingers' midpoint, and a fast horizontal fling slides the
 * view out. Results go to an OnCommandListener as command codes: 4 after the first draw, 0 or 1
 * when a tap on the title area toggles the type, 3 after a move or zoom ends, and -1 when the
 * panel closes. The listener must be set before the first draw, because onDraw calls it without a
 * check.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

public class NetShipCountView extends View {
	/**
	 * Callback for the panel's commands; fScale, fStartX and fStartY carry the panel's scale and
	 * pixel position only for codes 3 and -1, while the other codes pass zeros.
	 */
	public interface OnCommandListener {
		public void OnCommand(int nCommand, View wndView, float fScale, float fStartX, float fStartY);
	}
	private OnCommandListener mCommand = null;
	public void setOnCommandListener(OnCommandListener command) {
		mCommand = command;
	}

	/**
	 * Touch slop and display density are read once here; the panel starts in the full-height shown
	 * mode, and counts are marked not ready so no numbers are drawn until SetcountValue runs.
	 */
	public NetShipCountView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		m_fDensity = context.getResources().getDisplayMetrics().density;
		m_fHeight = m_fHeight1;
		m_bShowNetShip = true;
		m_nType = 0;
		// Thirteen entries each: indexes 0–11 are the twelve rows, and index 12 is the totals row.
		m_countValue1 = new int[13];
		m_countValue2 = new int[13];
		m_bCountValueOK = false;
		bInitFlag = false;
		mpaint = new Paint();
	}

	/**
	 * Makes the command 4 notification fire exactly once, on the first onDraw.
	 */
	private boolean bInitFlag = false;
	private int m_nType = 0;					// 0:当前 1:全部
	private boolean m_bCountValueOK = false;
	private int []m_countValue1;				// 船数列
	private int []m_countValue2;				// 活动列
	public int GetType() {
		return m_nType;
	}
	public void SetShowNetShip(boolean bShow) {
		m_bShowNetShip = bShow;
		if (m_bShowNetShip) {
			m_fHeight = m_fHeight1;
		} else {
			m_fHeight = m_fHeight2;
		}
		invalidate();
	}
	
	/**
	 * Any non-zero input normalizes to 1, so m_nType stays 0 or 1; no invalidate is issued, so the
	 * title changes on the next redraw.
	 */
	public void SetNetShipCountType(int nType) {
		m_nType = 0;
		if (nType != 0) {
			m_nType = 1;
		}
	}

	/**
	 * Copies the first 13 values of each array into this view's own arrays, so a caller array
	 * shorter than 13 throws ArrayIndexOutOfBoundsException before the ready flag is set.
	 */
	public void SetcountValue(int[] countValue1, int[] countValue2) {
		for (int i=0; i<13; i++) {
			m_countValue1[i] = countValue1[i];
			m_countValue2[i] = countValue2[i];
		}
		m_bCountValueOK = true;
		invalidate();
	}

	public boolean GetShowNetShip() {
		return m_bShowNetShip;
	}
	
	/**
	 * The list is cleared first, so any size other than 12 leaves no row descriptors and returns
	 * without invalidate. DrawValueList then draws nothing, and DrawFram1 stops after the headers.
	 */
	void SetNetShipColorSetList(ArrayList<NetShipColorSet> netShipColorSetList) {	
		m_NetShipColorSetList.clear();
		if (netShipColorSetList.size() != 12) {
			return;
		}
		for (int i=0; i<netShipColorSetList.size(); i++) {
			NetShipColorSet cs = netShipColorSetList.get(i);
			m_NetShipColorSetList.add(cs);
		}
		invalidate();
	}

	/**
	 * ARGB colors; an alpha of 0xc0 or 0xa0 leaves the fills partly see-through over whatever lies
	 * beneath the view.
	 */
	private final int BACKGROUND_COLOR = 0xc0ffffff;
	private final int TITLEBAR_COLOR = 0xc0404040;
	private final int SUBTITLEBAR_COLOR = 0xc0c0c0c0;
	private final int LASTBAR_COLOR = 0xa0c0c0c0;
	private final int TITLETEXT_COLOR = 0xffffffff;
	private final int PENLINE_COLOR = 0xc0000000;
	private final int TEXT_COLOR = 0xff000000;
	private final int GRAYTEXT_COLOR = 0xffa0a0a0;
	
	private float m_fDensity;
	private float m_fScale = 1.0f;
	private float m_fStartX = 0.0f;
	private float m_fStartY = 0.0f;
	/**
	 * Sizes are in dp and become pixels only through dip2px, which also applies m_fScale.
	 */
	private float m_fWidth = 132.0f;
	private float m_fTitleHeight = 24.0f;
	private float m_fSubTitleHeight = 18.0f;
	private float m_fSubHeight = 20.0f;
	private float m_fHeight;
	/**
	 * Full height is 24 + 18 + 12×20 + 20 = 302 dp: title, header, twelve rows and a totals row.
	 */
	private float m_fHeight1 = m_fTitleHeight + m_fSubTitleHeight + 12*m_fSubHeight + m_fSubHeight;		// 显示船位
	/**
	 * Collapsed height is 24 + 18 + 2×20 = 82 dp: title, header and two rows of space for the
	 * notice.
	 */
	private float m_fHeight2 = m_fTitleHeight + m_fSubTitleHeight + 2*m_fSubHeight;							// 不显示船位
	/**
	 * Passed back unchanged as the view argument of every listener callback.
	 */
	private View m_view;
	private boolean m_bShowNetShip;
	/**
	 * True while a pinch is active, so onDraw skips its fit and clamp and the pinch's computed
	 * scale and position stand.
	 */
	private boolean m_bTestForZoom = false;
	
	void setView(View v) {
		m_view = v;
	}

	/**
	 * Converts dp to pixels at the current scale, rounding by adding 0.5 before truncating; for
	 * example, 132 dp at density 2 and scale 1 gives 264.5, which truncates to 264.
	 */
	private int dip2px(float dip) {
		return (int)(dip * m_fDensity * m_fScale + 0.5);
	}
	/**
	 * Left offset that centers str within fMaxWidth at the paint's current text size, so
	 * setTextSize must come first; the result is negative when the text is wider than the box.
	 */
	private float centerX(String str, float fMaxWidth) {
		return (fMaxWidth - mpaint.measureText(str))/2;
	}
	
	/**
	 * Left offset that puts the end of str on the right edge of fMaxWidth, using the current text
	 * size.
	 */
	private float rightX(String str, float fMaxWidth) {
		return (fMaxWidth - mpaint.measureText(str));
	}
	
	/**
	 * Position is in pixels; onDraw may still shrink the scale and pull the position back inside
	 * the view.
	 */
	public void SetScaleAndXY(float fScale, int x, int y) {
		m_fScale = fScale;
		m_fStartX = (float)x;
		m_fStartY = (float)y;
		this.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// When the panel overflows the view, the scale drops to the largest value that fits,
		// taking the smaller ratio if both axes overflow; it is never raised here. Example: a 200
		// px wide view at density 2 and scale 1 gives 264 px > 200, so the scale becomes 200/2/132
		// ≈ 0.758.
		if (!m_bTestForZoom) {
			if (dip2px(m_fWidth) > this.getWidth()) {
				float fxScale = ((float) this.getWidth() / m_fDensity) / m_fWidth;
				if (dip2px(m_fHeight) > this.getHeight()) {
					float fyScale = ((float) this.getHeight() / m_fDensity) / m_fHeight;
					if (fxScale < fyScale) {
						m_fScale = fxScale;
					} else {
						m_fScale = fyScale;
					}
				} else {
					m_fScale = fxScale;
				}
			} else {
				if (dip2px(m_fHeight) > this.getHeight()) {
					m_fScale = ((float) this.getHeight() / m_fDensity) / m_fHeight;
				}
			}
			// Clamps in two steps: negative coordinates go to 0, then a far edge past the view
			// pulls the corner back so the panel ends at the view's edge.
			if (m_fStartX < 0.0f) {
				m_fStartX = 0.0f;
			}
			if (m_fStartY < 0.0f) {
				m_fStartY = 0.0f;
			}
			if ((m_fStartX + dip2px(m_fWidth)) > this.getWidth()) {
				m_fStartX = this.getWidth() - dip2px(m_fWidth);
			}
			if ((m_fStartY + dip2px(m_fHeight)) > this.getHeight()) {
				m_fStartY = this.getHeight() - dip2px(m_fHeight);
			}
		}
		// The layout follows m_bShowNetShip, and count values are drawn only after SetcountValue
		// has supplied them.
		if (!m_bShowNetShip) {
			this.DrawFram2(canvas);
		}else{
			this.DrawFram1(canvas);
			if (m_bCountValueOK) {
				this.DrawValueList(canvas);
			}
		}	
		// Requires a listener to be set by now, since mCommand is called without a null check.
		if (!bInitFlag) {
			mCommand.OnCommand(4, m_view, 0f, 0f, 0f);
			bInitFlag = true;
		}
	}
	
	/**
	 * Row descriptor i applies to count index i; each descriptor's m_bShowCheck picks black or
	 * grey text.
	 */
	private ArrayList<NetShipColorSet> m_NetShipColorSetList = new ArrayList<NetShipColorSet>();
	/**
	 * Right-aligns each count inside the 40 dp ship-count column (52–92 dp) and the activity
	 * column (92–132 dp), 4 dp in from each column's right edge. The text baseline sits 15 dp
	 * below the row top.
	 */
	void DrawValueList(Canvas canvas) {
		if (m_NetShipColorSetList.size() != 12) {
			return;
		}
		float rulerTitleHeight = dip2px(m_fTitleHeight);
		float rulerWidth1 = m_fStartX;
		float rulerWidth2 = m_fStartX;
		rulerWidth2 += dip2px(m_fWidth);
		float rulerWidth3 = m_fStartY;
		rulerWidth3 += rulerTitleHeight;
		float rulerWidth4 = m_fStartY;
		rulerWidth4 += dip2px(m_fHeight);
		float rulerSubHeight = dip2px(m_fSubHeight);
		float ruleSubTitleHeight = dip2px(m_fSubTitleHeight);
		// X position of the first column divider, 52 dp from the panel's left edge.
		float rulerLargeWidth = rulerWidth1 + dip2px(52.0f);
		float rulerSmallWidth = dip2px(40.0f);
		float vGap = dip2px(15.0f);
		
		mpaint.setStyle(Style.FILL);
		mpaint.setTextSize(dip2px(13.0f));
		float fStartYTemp = rulerWidth3 + ruleSubTitleHeight;
		for (int i=0; i<12; i++) {
			NetShipColorSet cs = m_NetShipColorSetList.get(i);
			if (cs.m_bShowCheck) {
				mpaint.setColor(TEXT_COLOR);
			}else {
				mpaint.setColor(GRAYTEXT_COLOR);
			}
			String str1, str2;
			str1 = String.format("%d", m_countValue1[i]);
			str2 = String.format("%d", m_countValue2[i]);
			canvas.drawText(str1, rulerLargeWidth - dip2px(4.0f) + rightX(str1, rulerSmallWidth), fStartYTemp + vGap, mpaint);
			canvas.drawText(str2, rulerLargeWidth + rulerSmallWidth - dip2px(4.0f) + rightX(str2, rulerSmallWidth), fStartYTemp + vGap, mpaint);
			fStartYTemp += rulerSubHeight;
		}
		// The totals row always uses black text, whatever the row descriptors say.
		String str1=null, str2=null;
		str1 = String.format("%d", m_countValue1[12]);
		str2 = String.format("%d", m_countValue2[12]);
		mpaint.setColor(TEXT_COLOR);
		canvas.drawText(str1, rulerLargeWidth - dip2px(4.0f) + rightX(str1, rulerSmallWidth), fStartYTemp + vGap, mpaint);
		canvas.drawText(str2, rulerLargeWidth + rulerSmallWidth - dip2px(4.0f) + rightX(str2, rulerSmallWidth), fStartYTemp + vGap, mpaint);
	}
	
	private Paint mpaint;
	/**
	 * Fills the bands from top to bottom (title, header, twelve-row body, totals), then draws the
	 * outline, row lines and the two column dividers at 52 and 92 dp. It finishes with the title,
	 * the header labels and the first-column row labels.
	 */
	void DrawFram1(Canvas canvas) {
		
		float rulerTitleHeight = dip2px(m_fTitleHeight);
		float rulerWidth1 = m_fStartX;
		float rulerWidth2 = m_fStartX + dip2px(m_fWidth);
		float rulerWidth3 = m_fStartY + rulerTitleHeight;
		float rulerWidth4 = m_fStartY + dip2px(m_fHeight);
		float rulerSubHeight = dip2px(m_fSubHeight);
		float ruleSubTitleHeight = dip2px(m_fSubTitleHeight);
		
		RectF bgRect = new RectF();
		bgRect.set(rulerWidth1, m_fStartY, rulerWidth2, rulerWidth3);
		mpaint.setStyle(Style.FILL);
		mpaint.setColor(TITLEBAR_COLOR);
		canvas.drawRect(bgRect, mpaint);
		
		float fStartYTemp = rulerWidth3;
		bgRect.set(rulerWidth1, fStartYTemp, rulerWidth2, fStartYTemp + ruleSubTitleHeight);
		mpaint.setStyle(Style.FILL);
		mpaint.setColor(SUBTITLEBAR_COLOR);
		canvas.drawRect(bgRect, mpaint);
		fStartYTemp += ruleSubTitleHeight;
		bgRect.set(rulerWidth1, fStartYTemp, rulerWidth2, fStartYTemp + 12*rulerSubHeight);
		mpaint.setStyle(Style.FILL);
		mpaint.setColor(BACKGROUND_COLOR);
		canvas.drawRect(bgRect, mpaint);
		fStartYTemp += 12*rulerSubHeight;
		bgRect.set(rulerWidth1, fStartYTemp, rulerWidth2, rulerWidth4);
		mpaint.setStyle(Style.FILL);
		mpaint.setColor(LASTBAR_COLOR);
		canvas.drawRect(bgRect, mpaint);
		
		bgRect.set(rulerWidth1, m_fStartY, rulerWidth2, m_fStartY + dip2px(m_fHeight));
		mpaint.setStyle(Style.STROKE);
		mpaint.setStrokeWidth(dip2px(1.0f));
		mpaint.setColor(PENLINE_COLOR);
		canvas.drawRect(bgRect, mpaint);
		
		
		// The line under the header comes first; the loop then draws a line under each of the
		// twelve rows, and the last of these separates the totals row.
		canvas.drawLine(rulerWidth1, rulerWidth3 + ruleSubTitleHeight, rulerWidth2, rulerWidth3 + ruleSubTitleHeight, mpaint); 
		fStartYTemp = rulerWidth3 + ruleSubTitleHeight + rulerSubHeight;
		for (int i=0; i<12; i++) {
			canvas.drawLine(rulerWidth1, fStartYTemp, rulerWidth2, fStartYTemp, mpaint); 
			fStartYTemp += rulerSubHeight;
		}
		canvas.drawLine(rulerWidth1 + dip2px(52.0f), rulerWidth3, rulerWidth1 + dip2px(52.0f), rulerWidth4, mpaint);
		canvas.drawLine(rulerWidth1 + dip2px(52.0f) + dip2px(40.0f), rulerWidth3, rulerWidth1 + dip2px(52.0f) + dip2px(40.0f), rulerWidth4, mpaint);;
		
		// 标题
		mpaint.setStyle(Style.FILL);
		mpaint.setTextSize(dip2px(16.0f));
		mpaint.setColor(TITLETEXT_COLOR);
		String str;
		// The title text depends on m_nType: 0 and 1 each select their own fixed title.
		if (m_nType == 0) {
			str = "当屏船位统计";	
		}else {
			str = "全部船位统计";
		}
		
		canvas.drawText(str, m_fStartX + centerX(str, dip2px(m_fWidth)), m_fStartY + dip2px(18.0f), mpaint);
		mpaint.setColor(TEXT_COLOR);
		mpaint.setTextSize(dip2px(12.0f));
		// 子标题
		canvas.drawText("时间/前", rulerWidth1 + centerX("时间/前",dip2px(52.0f)), rulerWidth3 + dip2px(14.0f), mpaint); 
		canvas.drawText("船数", rulerWidth1 + dip2px(52.0f) + centerX("船数",dip2px(40.0f)), rulerWidth3 + dip2px(14.0f), mpaint);
		canvas.drawText("活动", rulerWidth1 + dip2px(92.0f) + centerX("活动",dip2px(40.0f)), rulerWidth3 + dip2px(14.0f), mpaint);
		// Row labels need the descriptors, so without exactly 12 of them only the frame and
		// headers appear.
		if (m_NetShipColorSetList.size() != 12) {
			return;
		}
		// 内容
		mpaint.setTextSize(dip2px(13.0f));
		fStartYTemp = rulerWidth3 + ruleSubTitleHeight;
		int nHours;
		String str1;
		str1 = new String();
		for (int i=0; i<m_NetShipColorSetList.size(); i++) {
			NetShipColorSet cs = m_NetShipColorSetList.get(i);
			// Rows 0–4 show m_nBeforeHours as hours, with a one-character unit above 99 so wide
			// numbers fit. Rows 5–10 show whole days by integer division (168 h gives 7) and drop
			// the unit above 999. Row 11 shows a fixed label.
			if (i<=4) {
				if (cs.m_nBeforeHours > 99) {	
					str1 = String.format("%d时", cs.m_nBeforeHours);			
				}else{
					str1 = String.format("%d小时", cs.m_nBeforeHours);	
				}
			}else if (i<11){
				nHours = cs.m_nBeforeHours / 24;
				if (nHours > 999) {
					str1 = String.format("%d", nHours);
				}else {
					str1 = String.format("%d天", nHours);				
				}
			}else if (i == 11) {
				str1 = "其余";
			}
			if (cs.m_bShowCheck) {
				mpaint.setColor(TEXT_COLOR);
			}else {
				mpaint.setColor(GRAYTEXT_COLOR);
			}
			// Row labels are right-aligned in the 52 dp first column, 4 dp in from its edge, with
			// the baseline 16 dp below the row top.
			canvas.drawText(str1, m_fStartX - dip2px(4.0f) + rightX(str1, dip2px(52.0f)), fStartYTemp + dip2px(16.0f), mpaint);
			fStartYTemp += rulerSubHeight;
		}
		mpaint.setColor(TEXT_COLOR);
		// The totals label is centered in the first column, shifted 4 dp left like the row labels.
		canvas.drawText("总计", m_fStartX - dip2px(4.0f) + centerX("总计", dip2px(52.0f)), fStartYTemp + dip2px(16.0f), mpaint);
	}
	
	/**
	 * Draws the same title and header bands as DrawFram1, then a body two rows tall holding one
	 * centered notice; here the column dividers span only the header.
	 */
	void DrawFram2(Canvas canvas) {
		float rulerTitleHeight = dip2px(m_fTitleHeight);
		float rulerWidth1 = m_fStartX;
		float rulerWidth2 = m_fStartX + dip2px(m_fWidth);
		float rulerWidth3 = m_fStartY + rulerTitleHeight;
		float rulerWidth4 = m_fStartY + dip2px(m_fHeight);
		float rulerSubHeight = dip2px(m_fSubHeight);
		float ruleSubTitleHeight = dip2px(m_fSubTitleHeight);
		
		RectF bgRect = new RectF();
		bgRect.set(rulerWidth1, m_fStartY, rulerWidth2, rulerWidth3);
		mpaint.setStyle(Style.FILL);
		mpaint.setColor(TITLEBAR_COLOR);
		canvas.drawRect(bgRect, mpaint);
		
		float fStartYTemp = rulerWidth3;
		bgRect.set(rulerWidth1, fStartYTemp, rulerWidth2, fStartYTemp + ruleSubTitleHeight);
		mpaint.setStyle(Style.FILL);
		mpaint.setColor(SUBTITLEBAR_COLOR);
		canvas.drawRect(bgRect, mpaint);
		
		bgRect.set(rulerWidth1, fStartYTemp + ruleSubTitleHeight, rulerWidth2, rulerWidth4);
		mpaint.setStyle(Style.FILL);
		mpaint.setColor(BACKGROUND_COLOR);
		canvas.drawRect(bgRect, mpaint);
		
		bgRect.set(rulerWidth1, m_fStartY, rulerWidth2, m_fStartY + dip2px(m_fHeight));
		mpaint.setStyle(Style.STROKE);
		mpaint.setStrokeWidth(dip2px(1.0f));
		mpaint.setColor(PENLINE_COLOR);
		canvas.drawRect(bgRect, mpaint);
		
		
		canvas.drawLine(rulerWidth1, rulerWidth3 + ruleSubTitleHeight, rulerWidth2, rulerWidth3 + ruleSubTitleHeight, mpaint); 
		canvas.drawLine(rulerWidth1 + dip2px(52.0f), rulerWidth3, rulerWidth1 + dip2px(52.0f), rulerWidth3 + ruleSubTitleHeight, mpaint);
		canvas.drawLine(rulerWidth1 + dip2px(52.0f) + dip2px(40.0f), rulerWidth3, rulerWidth1 + dip2px(52.0f) + dip2px(40.0f), rulerWidth3 + ruleSubTitleHeight, mpaint);;
		
		// 标题
		mpaint.setStyle(Style.FILL);
		mpaint.setTextSize(dip2px(16.0f));
		mpaint.setColor(TITLETEXT_COLOR);
		String str;
		if (m_nType == 0) {
			str = "当屏船位统计";	
		}else {
			str = "全部船位统计";
		}
		
		canvas.drawText(str, m_fStartX + centerX(str, dip2px(m_fWidth)), m_fStartY + dip2px(18.0f), mpaint);
		mpaint.setColor(TEXT_COLOR);
		mpaint.setTextSize(dip2px(12.0f));
		// 子标题
		canvas.drawText("时间/前", rulerWidth1 + centerX("时间/前",dip2px(52.0f)), rulerWidth3 + dip2px(14.0f), mpaint); 
		canvas.drawText("船数", rulerWidth1 + dip2px(52.0f) + centerX("船数",dip2px(40.0f)), rulerWidth3 + dip2px(14.0f), mpaint);
		canvas.drawText("活动", rulerWidth1 + dip2px(92.0f) + centerX("活动",dip2px(40.0f)), rulerWidth3 + dip2px(14.0f), mpaint);
		// 内容
		mpaint.setTextSize(dip2px(14.0f));
		// Offset from the header's top edge: skip the header, then center the 14 dp text in the 40
		// dp body, giving 18 + (40 − 14)/2 + 14 = 45 dp at scale 1, up to pixel rounding.
		fStartYTemp = ruleSubTitleHeight + (2*rulerSubHeight - dip2px(14.0f))/2 + dip2px(14.0f);
		canvas.drawText("未打开监控船位显示", rulerWidth1 + centerX("未打开监控船位显示", dip2px(m_fWidth)), rulerWidth3 + fStartYTemp, mpaint);
	}
	
	/**
	 * Reports -1 with the current scale and position; the view itself is not hidden here.
	 */
	void CloseView() {
		mCommand.OnCommand(-1, m_view, m_fScale, m_fStartX, m_fStartY);
	}
	
	private Animation translateAnimation = null;
	/**
	 * Slides the view by its own width to the right or left over 300 ms. When the slide ends, it
	 * reports -1 and makes the view invisible.
	 */
	private void DoCancelMoveWnd(boolean bRight) {
		if (bRight) {
			translateAnimation = new TranslateAnimation(0f, getWidth(), 0f, 0f);
		}else {
			translateAnimation = new TranslateAnimation(0f, -getWidth(), 0f, 0f);
		}
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new AnimationListener() {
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
		startAnimation(translateAnimation);
	}
	/**
	 * bTouchDown marks a one-finger drag that began inside the panel, and bTouchZoomDown marks a
	 * pinch; the before* fields record the finger and panel positions at touch-down.
	 */
	private boolean bTouchDown = false;
	private boolean bTouchZoomDown = false;
	private int beforeX;
	private int beforeY;
	private float beforeWndX;
	private float beforeWndY;
	private int afterX;
	private int afterY;
	private float beforeLenght;
	private float afterLenght;
	
	/**
	 * A snapshot taken when the pinch starts: the midpoint of the two fingers, plus the scale and
	 * position the zoom is computed from.
	 */
	private float m_centerX;
	private float m_centerY;
	private float m_fOldScale;
	private float m_fOldStartX;
	private float m_fOldStartY;
	/**
	 * Time of the last tap on the panel body, used to detect a second tap within 1000 ms.
	 */
	private long afterTime = 0;
	
	private VelocityTracker vTracker = null;
	/**
	 * Horizontal fling threshold in pixels per second, matching computeCurrentVelocity(1000).
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1600f;
	private int mTouchSlop;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hit areas come from the current position and scale; titleRect covers the title bar plus
		// the header row, 42 dp in total.
		Rect bgRect = new Rect();
		bgRect.set((int)m_fStartX, (int)m_fStartY, (int)(m_fStartX+dip2px(m_fWidth)+0.5), (int)(m_fStartY+dip2px(m_fHeight)+0.5));
		Rect titleRect = new Rect();
		titleRect.set((int)m_fStartX, (int)m_fStartY, (int)(m_fStartX+dip2px(m_fWidth)+0.5), (int)(m_fStartY+dip2px(m_fTitleHeight+m_fSubTitleHeight)+0.5));
		int x = (int)(event.getX() + 0.5);
		int y = (int)(event.getY() + 0.5);
		if (event.getPointerCount() == 1) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Only a touch that starts inside the panel begins a drag; touches outside return
				// false so other views can handle them.
				if(bgRect.contains(x, y)){
					beforeX = x;
					beforeY = y;
					beforeWndX = m_fStartX;
					beforeWndY = m_fStartY;
					if (vTracker == null) {
						vTracker = VelocityTracker.obtain();
					}else{
						vTracker.clear();
					}
					vTracker.addMovement(event);
					bTouchDown = true;
					return true;
				}
			}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (bTouchDown) {
					afterX = x;	
					afterY = y;	
					vTracker.addMovement(event);
					float dx = afterX-beforeX;
					float dy = afterY-beforeY;
					// The position is the start corner plus the total finger delta rather than a
					// running sum, so clamping at an edge never builds up drift.
					m_fStartX = beforeWndX + dx;
					m_fStartY = beforeWndY + dy;

					if (m_fStartX < 0.0f) {
						m_fStartX = 0.0f;
					}
					if (m_fStartY < 0.0f) {
						m_fStartY = 0.0f;
					}
					if ((m_fStartX + dip2px(m_fWidth)) > getWidth()) {					
						m_fStartX = getWidth() - dip2px(m_fWidth);
					}
					if ((m_fStartY + dip2px(m_fHeight)) > getHeight()) {					
						m_fStartY = getHeight() - dip2px(m_fHeight);
					}
				
					invalidate();
					return true;
				}
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (bTouchDown) {
					vTracker.addMovement(event);
					//控制1000为1秒之内的速度
					vTracker.computeCurrentVelocity(1000);
					
					bTouchDown = false;
					afterX = x;
					afterY = y;
					float dx = afterX-beforeX;
					float dy = afterY-beforeY;
					long nowTime = System.currentTimeMillis();
					// Movement under the touch slop on both axes counts as a tap. A tap on the
					// title area toggles the type and reports the new value (1 or 0). On the body,
					// a second tap within 1000 ms of the last one closes the panel; otherwise the
					// tap time is recorded and the start position restored.
					if (Math.abs(afterX-beforeX)<mTouchSlop && Math.abs(afterY-beforeY)<mTouchSlop) {
						if (titleRect.contains(afterX, afterY)) {
							if (m_nType == 0) {
								m_nType = 1;
								mCommand.OnCommand(1, m_view, 0f, 0f, 0f);							
							}else{								
								m_nType = 0;
								mCommand.OnCommand(0, m_view, 0f, 0f, 0f);
							}
							m_fStartX = beforeWndX;
							m_fStartY = beforeWndY;
							invalidate();
							return true;
						}else{
							if (nowTime-afterTime < 1000) {					
								CloseView();	
								return true;
							}else{
								afterTime = nowTime;
								m_fStartX = beforeWndX;
								m_fStartY = beforeWndY;
								invalidate();
								return true;
							}
						}
					}else if (Math.abs(afterX-beforeX) > 1.7321*Math.abs(afterY-beforeY) 
							&& Math.abs(afterX-beforeX) > 3*mTouchSlop
							&& Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) {
						// A fling needs horizontal travel greater than √3 times the vertical
						// travel (within 30° of horizontal), more than three slops, and a
						// horizontal speed over 1600 px/s; the sign of dx picks the slide
						// direction.
						if (afterX > beforeX) {
							DoCancelMoveWnd(true);
						}else {
							DoCancelMoveWnd(false);
						}
						return true;
					}	
					// Any other release ends a drag: the final position is clamped as in onDraw
					// and reported with code 3.
					m_fStartX = beforeWndX + dx;
					m_fStartY = beforeWndY + dy;

					if (m_fStartX < 0.0f) {
						m_fStartX = 0.0f;
					}
					if (m_fStartY < 0.0f) {
						m_fStartY = 0.0f;
					}
					if ((m_fStartX + dip2px(m_fWidth)) > getWidth()) {					
						m_fStartX = getWidth() - dip2px(m_fWidth);
					}
					if ((m_fStartY + dip2px(m_fHeight)) > getHeight()) {					
						m_fStartY = getHeight() - dip2px(m_fHeight);
					}
					mCommand.OnCommand(3, m_view, m_fScale, m_fStartX, m_fStartY);
					invalidate();
					return true;
				}
			}	
		}else if (event.getPointerCount() == 2) {
			float fx = event.getX(0);
			float fy = event.getY(0);
			float sx = event.getX(1);
			float sy = event.getY(1);
			float xx = sx - fx;
			float yy = sy - fy;
			switch (event.getAction()) {
			case MotionEvent.ACTION_POINTER_2_DOWN:	
				// A pinch starts only if a one-finger drag already began inside the panel. The
				// drag is switched off, and the starting distance, midpoint, scale and position
				// are saved; onDraw's auto-fit is suspended for the duration.
				if (bTouchDown) {
					bTouchZoomDown = true;
					bTouchDown = false;
					beforeLenght = (float) Math.sqrt(xx*xx + yy*yy);
					m_centerX = (fx + sx)/2.0f;
					m_centerY = (fy + sy)/2.0f;
					m_fOldScale = m_fScale;
					m_fOldStartX = m_fStartX;
					m_fOldStartY = m_fStartY;
					m_bTestForZoom = true;
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (bTouchZoomDown) {				
					afterLenght = (float) Math.sqrt(xx*xx + yy*yy);
					// The new scale is the old scale times the ratio of finger distances (100 →
					// 150 px at scale 1 gives 1.5). It is floored at 0.64 and then capped so the
					// panel fits the view, by the same rule as onDraw but using unrounded sizes.
					float f = afterLenght / beforeLenght;
					float m = f * m_fOldScale;
					if (m < 0.64) {
						m = 0.64f;
					}
					if ((m_fWidth * m * m_fDensity) > (float) this.getWidth()) {
						float fxScale = (float) this.getWidth() / m_fWidth / m_fDensity;
						if ((m_fHeight * m * m_fDensity) > (float) this.getHeight()) {
							float fyScale = (float) this.getHeight() / m_fHeight / m_fDensity;
							if (fxScale < fyScale) {
								m = fxScale;
							} else {
								m = fyScale;
							}
						} else {
							m = fxScale;
						}
					} else {
						if ((m_fHeight * m * m_fDensity) > (float) this.getHeight()) {
							float fyScale = (float) this.getHeight() / m_fHeight / m_fDensity;
							m = fyScale;
						}
					}
					// Keeps the point under the pinch midpoint fixed: the corner's offset from the
					// midpoint is taken back to dp at the old scale and re-expanded at the new
					// one. Example: midpoint 300, old start 100 and scale 1 → 1.5 gives 300 −
					// 200×1.5 = 0.
					m_fStartX = m_centerX - ((m_centerX - m_fOldStartX) / m_fOldScale / m_fDensity) * m * m_fDensity;
					m_fStartY = m_centerY - ((m_centerY - m_fOldStartY) / m_fOldScale / m_fDensity) * m * m_fDensity;
					m_fScale = m;
					invalidate();
					return true;
				}	
				return false;
			case MotionEvent.ACTION_POINTER_2_UP:
			case MotionEvent.ACTION_POINTER_UP:	
				// Ending the pinch reports the scale and position with code 3 before onDraw's fit
				// and clamp run again on the invalidate that follows.
				if (bTouchZoomDown) {
					bTouchZoomDown = false;
					mCommand.OnCommand(3, m_view, m_fScale, m_fStartX, m_fStartY);
					m_bTestForZoom = false;
					invalidate();
					return true;
				}
				return false;
			default:
				return false;
			}
		}
		// Any event not handled above is left for other handlers by returning false.
		return false;
	}
}
