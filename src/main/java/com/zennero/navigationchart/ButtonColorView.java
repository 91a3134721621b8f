/*
 * A touchable color swatch: onDraw fills the upper part of the view with m_nCurColor and draws a
 * centered label in the same color beneath it, and SetColor changes the color and redraws. A tap,
 * meaning a down and up within the system touch slop on both axes, calls the listener with command
 * 1 and the current color.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ButtonColorView extends View 
{
	private OnCommandListener mCommand = null;
	private int beforeX;
	private int beforeY;
	private int afterX;
	private int afterY;
   
    float m_fDensity = 3;	//屏幕密度

    int m_nCurColor = Color.RED;
    private boolean m_bTouch = false;

	public interface OnCommandListener
	{
		void OnCommand(int command,int nColor);
	};	
	

	public void setOnCommandListener(OnCommandListener onCommandListener)
	{
		mCommand = onCommandListener;
	}

	public ButtonColorView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	   	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    	m_fDensity = metrics.density;
    	
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		this.setFocusableInTouchMode(true);
	}
	

	/**
	 * Converts dp to pixels, rounding to the nearest pixel: at density 2.75, 4 dp gives 11.5,
	 * which truncates to 11.
	 */
	private int dip2px(float fDpValue) 
	{
        return (int) (m_fDensity * fDpValue + 0.5);
    }
	
	
	private	int mTouchSlop;

	
	public void SetColor(int nColor)
	{
		m_nCurColor = nColor;
		invalidate();
	}
	
	
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);          		

		int nHeight = 0;		
		int nWidth = 0;

		nWidth = this.getWidth();
		nHeight = this.getHeight();
		// Example with height 100: font size 25, top space 6, the swatch covers rows 0 to 69, and
		// the label baseline sits at 94.
		int nFontSize = nHeight/4;


	   Paint p = new Paint(); 
	   p.setColor(m_nCurColor);  
	   p.setStyle(Paint.Style.FILL);
	   
	   int nTopSpace = nFontSize/4;
	   canvas.drawRect(new Rect(0,0,nWidth,nHeight - (nFontSize+nTopSpace)), p);
	   
  
	   
	   p.setTextSize(nFontSize);
	
	   int nX = 0;
	   int nY = nHeight-nTopSpace;

	   
	   int nTestWidth = (int)p.measureText("颜色");
	   nX = (nWidth - nTestWidth)/2;

	   canvas.drawText("颜色", nX, nY, p);
      
		
	}


	public boolean onTouchEvent(MotionEvent event) 
	{

		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			beforeX = (int) event.getX();
			beforeY = (int) event.getY();

			afterX = beforeX;
			afterY = beforeY;
			
			m_bTouch = true;
			invalidate();
			return true;
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if(m_bTouch == false)
				return true;
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if(m_bTouch == true)
			{
				m_bTouch = false;
				afterX = (int) event.getX();
				afterY = (int) event.getY();

				// Only a release within the slop counts as a tap; a drag of mTouchSlop or more
				// pixels on either axis fires nothing.
				if (Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop) 
				{
					mCommand.OnCommand(1, m_nCurColor);
				}
				return true;
			}
		}
		return false;
	}
	
};
