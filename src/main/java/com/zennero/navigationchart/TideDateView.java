/*
 * Draws a calendar-page tile for one date: the background bitmap stretched to the view, the month
 * at top left, the year at top right, the weekday name centred near the bottom and a large day
 * number centred between them. SetTideDate copies the given date and caches its year, 1-based
 * month, day and weekday, which onDraw reads. The day number is drawn in a different colour when
 * those fields match the current system date.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;

public class TideDateView extends View 
{
	private float m_fDensity;
	public TideDateView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		ViewConfiguration.get(getContext());
		m_fDensity = context.getResources().getDisplayMetrics().density;
		bmpback = BmpProcess.getBitmap(context, -1, "R.drawable.ic_dateback");
		m_tideDate = Calendar.getInstance();
		// Refreshed in onDraw, so the "today" highlight compares against the day of drawing.
		m_curDayDate = Calendar.getInstance();
	}  
	Bitmap bmpback = null;
	
	 /**
	  * These values are shown until SetTideDate first runs; m_month is 1-based and m_week uses
	  * Calendar's DAY_OF_WEEK numbering, where 1 is Sunday.
	  */
	 int m_year=2015,m_month=4,m_day=20,m_week=3;
	 private Calendar m_tideDate;
	 private Calendar m_curDayDate;
    private int dip2px(float value)
    {
    	// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 15 dp gives
    	// 22.5 + 0.5 = 23.
    	double fvalue =  value*m_fDensity+0.5;
    	return (int)fvalue;    	
    }

    Calendar GetTideDate()
    {
    	return m_tideDate;
    }
    /**
     * Copies the instant rather than keeping the caller's Calendar, and does not call invalidate,
     * so the new date appears on the next draw.
     */
    void SetTideDate(Calendar date)
    {
    	m_tideDate.setTime(date.getTime() );
    	m_year = m_tideDate.get(Calendar.YEAR);
    	m_month = m_tideDate.get(Calendar.MONTH)+1;
    	m_day = m_tideDate.get(Calendar.DAY_OF_MONTH);
    	m_week = m_tideDate.get(Calendar.DAY_OF_WEEK);
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Paint paint = new Paint();
        int viewWidth = getWidth();
        int viewHeight= getHeight();

        Rect destRect = new Rect(0,0,viewWidth,viewHeight);
        
        Rect srcRect = new Rect();
        srcRect.set(0,0,bmpback.getWidth(),bmpback.getHeight());
        canvas.drawBitmap(bmpback, srcRect, destRect, paint);
        
        int nFontSize;
        String sYear =String.format("%d",m_year);
        String sMonth =String.format("%d月",m_month);
        String sDay =String.format("%d",m_day);
        String sWeek="";
        
        // Maps DAY_OF_WEEK to a weekday name; any other value leaves sWeek empty, so no weekday is
        // drawn.
        switch (m_week) 
        {
		case 1:
			sWeek = "星期日";
			break;
		case 2:
			sWeek = "星期一";
			break;
		case 3:
			sWeek = "星期二";
			break;
		case 4:
			sWeek = "星期三";
			break;
		case 5:
			sWeek = "星期四";
			break;
		case 6:
			sWeek = "星期五";
			break;
		case 7:
			sWeek = "星期六";
			break;
		default:
			break;
		}
		//绘内　年月日
    
        paint.setStyle(Paint.Style.FILL);
        paint.setFakeBoldText(true);// 设置字体加粗
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        nFontSize = dip2px(15);
        paint.setTextSize(nFontSize);
        paint.setColor(0xff000000);
        // drawText takes the baseline, so adding the font size puts the top of the text about 10
        // dp below the view top.
        canvas.drawText(sMonth, dip2px(10), dip2px(10)+nFontSize, paint);
        float nStrWidth = paint.measureText(sYear);
        // Right-aligns the year with the same 10 dp margin by subtracting its measured width.
        canvas.drawText(sYear, viewWidth-(nStrWidth)-dip2px(10), dip2px(10)+nFontSize, paint);

       
    	//绘制日期下面的星期
	    nFontSize = dip2px(12);
	    paint.setTextSize(nFontSize);
	    paint.setColor(0xff000000);
	    nStrWidth = paint.measureText(sWeek);
	    canvas.drawText(sWeek, (viewWidth-nStrWidth)/2, viewHeight-dip2px(26)+nFontSize, paint);
	    
	    nFontSize = dip2px(45);
	    paint.setTextSize(nFontSize);
	    // Reads the clock on every draw, so the highlight follows the real current day, not the
	    // day the view was created.
	    m_curDayDate.setTimeInMillis(System.currentTimeMillis());
	    if((m_year==m_curDayDate.get(Calendar.YEAR))&&
	    		(m_month==(m_curDayDate.get(Calendar.MONTH)+1))&&
	    		(m_day==m_curDayDate.get(Calendar.DAY_OF_MONTH)))
	    {
	    	paint.setColor(0xffffad2f);
	    }
	    else
	    {
	    	paint.setColor(0xff51ad2f);
	    }
	    nStrWidth = paint.measureText(sDay);
	    canvas.drawText(sDay, (viewWidth-nStrWidth)/2, dip2px(22)+nFontSize, paint);
 
    }	

}
