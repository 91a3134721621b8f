/*
 * A rounded-rectangle button drawn with Paint: a light or highlighted fill depending on whether it
 * is pressed, a gray border, and a centered title whose color shows whether the button is enabled.
 * Touch follows a press pattern: down selects the button when it is enabled, moving past the touch
 * slop cancels the selection, and an up within the slop while still selected calls the listener
 * directly with command 1 and 0.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ButtonView extends View 
{
	private OnCommandListener mCommand = null;
	private int beforeX;
	private int beforeY;
	private int afterX;
	private int afterY;
    private String m_sTitleString = null;
    private boolean m_bSelected = false;
    float m_fDensity = 3;	//屏幕密度
    boolean  m_bEnableButton = true;
    private int m_TextSize = 23;
    
    private final int TEXTITEM_COLOR = 0xff000000;
	private final int DISABLETEXT_COLOR = 0xffc0c0c0;
	private final int LINE_COLOR = 0xffc7c7c7;
	private final int TITLE_COLOR = 0xff0a9dcc;
	private final int NOSEL_BACKGROUND_COLOR = 0xfff0f0f0;
	private final int SEL_BACKGROUND_COLOR = 0xff63bfe2;

	
	public interface OnCommandListener
	{
		void OnCommand(int command,int nCnt);
	};	
	

	public void setOnCommandListener(OnCommandListener onCommandListener)
	{
		mCommand = onCommandListener;
	}

	public ButtonView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
    	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    	m_fDensity = metrics.density;

        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		this.setFocusableInTouchMode(true);
	}
	
	private int dip2px(float fDpValue) 
	{
        return (int) (m_fDensity * fDpValue + 0.5);
    }
	
	
	private	int mTouchSlop;

	
	/**
	 * Does not redraw; a new title or text size shows on the next invalidate.
	 */
	void SetTitle(String str)
	{
		m_sTitleString= str;
	}

	void SetEnable(boolean bEnable)
	{
		m_bEnableButton = bEnable;
		invalidate();
	}
	
	
	public void SetTextSize(int nSize)
	{
		m_TextSize = nSize;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);          		

		int nHeight = 0;		
		int nWidth = 0;

		nWidth = this.getWidth();
		nHeight = this.getHeight();


		// The rectangle is inset by nRadius/2 pixels, half the border stroke width rounded down,
		// because a stroke is drawn centered on the rectangle's edge.
		int nRadius = dip2px(1);
		
		//画背景
		Rect rect1 = new Rect(nRadius/2,nRadius/2,nWidth - nRadius/2,nHeight - nRadius/2);
		
	   Paint p = new Paint(); 
	   p.setAntiAlias(true);
	   p.setStyle(Paint.Style.FILL);
	
	   if(m_bSelected== true)
		   p.setColor(SEL_BACKGROUND_COLOR);
	   else
		   p.setColor(NOSEL_BACKGROUND_COLOR);

	   // Fill and border share the same rectangle and 4 dp corner radius, so the border traces the
	   // edge of the fill.
	   int radius = dip2px(4);
	   RectF rectf1 = new RectF(rect1);
       canvas.drawRoundRect(rectf1, radius, radius, p);    

       //画框
	   p.setStyle(Paint.Style.STROKE);
	   p.setColor(LINE_COLOR);
	   p.setStrokeWidth(dip2px(1));

       canvas.drawRoundRect(rectf1, radius, radius, p);    

	   
	   if(m_sTitleString!= null)
	   {
		   if(m_bEnableButton==true)
			   p.setColor(TEXTITEM_COLOR);
		   else
			   p.setColor(DISABLETEXT_COLOR);
	   
		   p.setStyle(Paint.Style.FILL);
	
		   int nFontSize = dip2px(m_TextSize);
		   p.setTextSize(nFontSize);

		   //根据长度重新计算位置
		   
		   int nX = 0;
		   int nY = 0;
		   int nTestWidth = (int)p.measureText(m_sTitleString);
		   nX = rect1.left+(rect1.right-rect1.left - nTestWidth)/2;
		   // The baseline sits at the bottom of a font-sized box centered in the rectangle, raised
		   // 4 dp; at density 3, size 23 gives font 69, and height 150 gives inset 1, bottom 149,
		   // (148 - 69)/2 = 39, so 149 - 39 - 12 = 98.
		   nY = rect1.bottom-(rect1.bottom -rect1.top - nFontSize)/2-dip2px(4);

		   canvas.drawText(m_sTitleString, nX, nY, p);
	   }
		
	}

	private boolean 	m_bTouch = false;

	public boolean onTouchEvent(MotionEvent event) 
	{

		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			beforeX = (int) event.getX();
			beforeY = (int) event.getY();

			afterX = beforeX;
			afterY = beforeY;
			
			m_bTouch = true;
			// Disabled buttons are never selected, so they draw no highlight and never fire.
			m_bSelected = false;
			if(m_bEnableButton == true)
				m_bSelected = true;
			invalidate();
			return true;
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if(m_bTouch == false)
				return false;

			if(m_bEnableButton == false)
				return true;

			afterX = (int) event.getX();
			afterY = (int) event.getY();

			
			// Moving past the slop cancels the press; moving back within it does not reselect the
			// button.
			if(Math.abs(afterX - beforeX) >= mTouchSlop  || Math.abs(afterY - beforeY) >= mTouchSlop ) 
			{
				if(m_bSelected == true)
				{
					m_bSelected = false;
					invalidate();
				}
			}
			return true;
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if(m_bTouch == true)
			{
				m_bTouch = false;
				
				if(m_bEnableButton == false)
					return true;

				
				afterX = (int) event.getX();
				afterY = (int) event.getY();

				// Fires only when the release is within the slop of the down position and the
				// button is still selected.
				if (Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop) 
				{
					if(m_bSelected == true)
					{
						m_bSelected = false;
						invalidate();
						
						mCommand.OnCommand(1, 0);
					}
				}
				else
				{
					if(m_bSelected == true)
					{
						m_bSelected = false;
						invalidate();
					}
				}
				return true;
			}
		}
		return false;
	}
	
};
