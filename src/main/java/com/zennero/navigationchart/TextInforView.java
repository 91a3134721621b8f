package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TextInforView extends View 
{
	private String		  m_sInfo = new String();
	private int           m_nTextColor = 0xff4962f3;

	public TextInforView(Context context,AttributeSet attrs)
	{
		super(context,attrs);           
	}   
	public void  SetInfoString(String s_text)
	{
		m_sInfo = s_text;
		invalidate();
	}
	public void setTextColor(int color)
	{
		m_nTextColor = color;
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) 
	{
		int nWidth,nHeight;
		nHeight = getHeight();
		nWidth = getWidth();
		int  btn_h;
		// Text size is two thirds of the view height and the baseline sits at five sixths of it.
		// For example, a 60 px tall view gets 40 px text with its baseline at y = 50.
		btn_h = nHeight*2/3;
		
		Paint paint = new Paint();
		paint.setStyle (Paint.Style.FILL );
		paint.setTextSize(btn_h);
		paint.setColor(m_nTextColor);

		int infX=0, infY=0;

		// Truncate the text and append "..." until it fits the view width
		String sDraw = m_sInfo;
		int n_text_len = (int)paint.measureText(m_sInfo);	
		if(n_text_len > nWidth )
		{
			// Drops one trailing character per pass and stops when the shortened text plus
			// "..." fits or nothing is left. m_sInfo keeps the full text for later draws.
			while(true)
			{
				int count = sDraw.length();
				if(count == 0)
					break;
				sDraw = sDraw.substring(0, count-1);
				n_text_len = (int)paint.measureText(sDraw);
				if(n_text_len <= nWidth)
				{
					String test = sDraw+"...";
					n_text_len = (int)paint.measureText(test);
					if(n_text_len <= nWidth)
					{
						sDraw = test;
						break;
					}
										
				}
			}		
		}
		infX = 0;
		infY = nHeight*5/6+infY;
		canvas.drawText(sDraw, infX, infY,paint);
	}
	  
	 
	 
}
