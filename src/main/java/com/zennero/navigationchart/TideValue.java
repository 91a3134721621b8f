/*
 * Draws tide-port markers onto a canvas supplied by the caller and holds the selected port, date
 * and time. Marker positions, the port count and hit testing come from native methods. The two
 * marker bitmaps are decoded once in the constructor, and DrawTideIndex uses the second one for
 * the index set through SetSelPortIndex.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class TideValue 
{
	    
	public TideValue(Context context)
	{
		m_fDensity = context.getResources().getDisplayMetrics().density;
		nowcontext = context;
		bmpTide = decodeRaw(context, R.raw.ic_tide);
		bmpSelTide = decodeRaw(context, R.raw.ic_tide2);
		
		m_tideDate = Calendar.getInstance();
		m_tideTime = Calendar.getInstance();
	}
	private Bitmap bmpSelTide;
	private float m_fDensity;
    boolean m_bDrawTideIndex = false;
    int m_SelectPortIndex = -1;
	private Context nowcontext;
	private Bitmap bmpTide;
	private Calendar m_tideDate;
	private Calendar m_tideTime;
	/**
	 * Unlike the view classes, this returns the unrounded float, and callers truncate it.
	 */
	private float dip2px(float value)
    {
    	return value*m_fDensity;    	
    }
	private static Bitmap decodeRaw(Context context, int id)
	{
		// The finally block closes the stream whether or not decoding succeeds; a failure to close
		// is ignored.
		InputStream is = context.getResources().openRawResource(id);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try { is.close(); } catch (IOException e) { }
		}
	}
    void SetDrawTideIndex(boolean bIndex)
    {
    	m_bDrawTideIndex = bIndex;
    }
    Calendar GetTideDate()
    {
    	return m_tideDate;
    }
    void SetTideDate(Calendar date)
    {
    	m_tideDate.setTime(date.getTime());
    }
    Calendar GetTideTime()
    {
    	return m_tideTime;
    }
    void SetTideTime(Calendar date)
    {
    	m_tideTime.setTime(date.getTime());
    }
    void DrawTideIndex(Canvas cavas)
    {
    	int count = GetPortNameIndexCount();
    	int index;
    	int buttonWidth,x,y;
		Rect srcRect = new Rect(0,0,bmpTide.getWidth(),  
				bmpTide.getHeight());
    	Paint paint = new Paint();
    	buttonWidth = (int)dip2px(13.0f);
    	int pos[];
    	for(int i=0;i<count;i++)
    	{
    		index = i;
    		pos =  GetTidePortByIndex(index); 
    		// A negative first element marks a port to skip; elements 1 and 2 are the marker
    		// centre in pixels.
    		if(pos[0]<0)
    		{
    			continue;
    		}
    		x = (int)pos[1];      
    		y = (int)pos[2];
    		// Each marker is scaled into a 26 dp square centred on the port.
    		Rect destRect = new Rect(x-buttonWidth, 
    				y-buttonWidth, x+buttonWidth, 
    				y+buttonWidth);   
    		if(m_SelectPortIndex==index)
    		{	
    			cavas.drawBitmap(bmpSelTide, srcRect, destRect, paint);
    		}
    		
    		else
    			cavas.drawBitmap(bmpTide, srcRect, destRect, paint);
    	}  
    }

    void SetSelPortIndex(int index)
    {
    	m_SelectPortIndex =index;
    }
    
    int checkInTidePort(int x,int y)
    {
    	// Passes 20 dp, converted to pixels, as the native overload's third argument.
    	return checkInTidePort(x, y, dip2px(20.0f)); 
    }
    
    
	public native String GetPortNameByIndex(int index);
	public native int GetPortNameIndexCount();
	public native int[]GetTidePortByIndex(int index);
	public native int checkInTidePort(int x,int y,float service);
}
