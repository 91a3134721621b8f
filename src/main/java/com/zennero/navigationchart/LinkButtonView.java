/*
 * Draws an underlined text link on a flat background and reports a tap as OnCommand(1, 0).
 * Pressing an enabled link highlights it, and dragging past the touch slop removes the highlight.
 * Releasing inside the slop while still highlighted fires the command. SetEnable greys the text;
 * while disabled, touches are consumed without highlighting or reporting.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class LinkButtonView extends View {
	// 定义回调接口
	public interface OnCommandListener {
		void OnCommand(int CommandType, int CommandValue);
	}

	private OnCommandListener mCommand = null;

	public void setOnCommandListener(OnCommandListener listener) {
		mCommand = listener;
	}
	private final int TEXTITEM_COLOR = 0xFF0000C0;
	private final int DISABLETEXT_COLOR = 0xFFC0C0C0;
	private final int LINE_COLOR = 0xFFC7C7C7;
	private final int TITLE_COLOR = 0xFF0A9DCC;
	private final int NOSEL_BACKGROUND_COLOR = 0xFFF0F0F0;
	private final int SEL_BACKGROUND_COLOR = 0xFF63BFE2;

	private String m_sTitleString = null;
	
	private boolean m_bSelected = false;
	/**
	 * Overwritten in the constructor with the display density, which dip2px uses to round dp *
	 * density to the nearest pixel.
	 */
	float m_fDensity = 3;
	
	private int beforeX;
	private int beforeY;
	private int afterX;
	private int afterY;
	
	boolean m_bEnableButton = true;	//按钮是否激活

	private boolean m_bTouch = false;
	private int mTouchSlop;
	
	public LinkButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_fDensity = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		setFocusableInTouchMode(true);
	}
	private int dip2px(float dpValue) {
		return (int) (dpValue * m_fDensity + 0.5);
	}
	
	//设置按钮文字
	void SetTitle(String sTitle){
		m_sTitleString = sTitle;
	}
	//设置按钮是否激活
	void SetEnable(boolean bEnable){
		m_bEnableButton = bEnable;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int nThinkness = dip2px(1);
		// Insets the background rectangle by half the 1 dp line thickness on each side. With
		// integer division that half is 0 at density 1 and 1 at density 3.
		Rect rect = new Rect(nThinkness / 2, nThinkness / 2, width - nThinkness / 2, height
				- nThinkness / 2);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		if (m_bSelected == true) {
			paint.setColor(SEL_BACKGROUND_COLOR);
		} else {
			paint.setColor(NOSEL_BACKGROUND_COLOR);
		}
		canvas.drawRect(rect, paint);
		
		//画出文字
		if (m_sTitleString != null) {
			if (m_bEnableButton==true)
				paint.setColor(TEXTITEM_COLOR);
			else
				paint.setColor(DISABLETEXT_COLOR);
			
			paint.setStyle(Paint.Style.FILL);
			
			int nFontSize = 14;
			int sizeTextTitle = dip2px(nFontSize);
			paint.setTextSize(sizeTextTitle);
			int lengthTitle = (int) paint.measureText(m_sTitleString);
			int widthTitle = sizeTextTitle;
			int x = rect.left + (rect.right - rect.left - lengthTitle) / 2;
			// Centres a font-high box in the rectangle and lifts the baseline 4 dp, leaving room
			// for the underline 2 dp below it. For example, a height of 40 px and a 14 px font at
			// density 1 give y = 40 - 13 - 4 = 23.
			int y = rect.bottom - (rect.bottom - rect.top - widthTitle) / 2 - dip2px(4);
			canvas.drawText(m_sTitleString, x, y,paint);
			
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dip2px(1));		
			canvas.drawLine(x, y + dip2px(2),x + lengthTitle,y + dip2px(2), paint);	//画下划线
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
			// A disabled link still claims the gesture by returning true but is never highlighted,
			// so its ACTION_UP cannot fire.
			if(m_bEnableButton==true)
			{
				m_bSelected = true;
			}
			invalidate();
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) // 对touch事件的处理
		{
			if (m_bTouch == true) {
				if(m_bEnableButton==false)
					return true;
				
				afterX = (int) event.getX();
				afterY = (int) event.getY();
				if (Math.abs(afterX - beforeX) >= mTouchSlop
						|| Math.abs(afterY - beforeY) >= mTouchSlop) {
					if (m_bSelected == true) {
						m_bSelected = false;
						invalidate();
					}
				}
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) // 对touch事件的处理
		{
			if (m_bTouch == true) {
				m_bTouch = false;
				if(m_bEnableButton==false)
					return true;
				afterX = (int) event.getX();
				afterY = (int) event.getY();
				// The command fires only when the release is within the slop and the highlight
				// survived every move. A drag out and back still counts as moved, because
				// ACTION_MOVE already cleared m_bSelected.
				if (Math.abs(afterX - beforeX) < mTouchSlop
						&& Math.abs(afterY - beforeY) < mTouchSlop) {
					if (m_bSelected == true) {
						m_bSelected = false;
						invalidate();
						mCommand.OnCommand(1, 0);	//发射点击事件
					}
				} else {
					if (m_bSelected == true) {
						m_bSelected = false;
						invalidate();
					}
				}
				return true;
			}
		}
		return false;
	}
}
