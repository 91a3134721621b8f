/*
 * Draws ARPA radar targets on a chart canvas and parses comma-separated target text records.
 * DrawArpaShip takes a flat int array from the native GetArpaShipPointList. It passes each 6-int
 * record to DrawSingleArpaShip, which draws a ringed circle, a "T<id>" label and a line to a
 * second point. Nothing is drawn unless SetShowArpaShip(true) was called, and the field getters
 * read by position via GetSubString.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ArpaShip {
	private boolean m_showArpaShip = false;
	final int LINE_COLOR = 0xff0e44cf;
	final int FILL_COLOR=0x600e44cf;
	final float LINE_WIDTH = 2.0f;
	final float LINE_BEARING_WIDTH =1.5f;
	private float m_fDensity;

	private float m_fZoom=1.0f;
	
	public ArpaShip(Context context){
		m_fDensity = context.getResources().getDisplayMetrics().density;
	}
	
	void SetShowArpaShip(boolean showArpaShip){
		m_showArpaShip = showArpaShip; 
	} 
	
	boolean GetShowArpaShip(){
		return m_showArpaShip; 
	}
	
    /**
     * Converts dp to pixels using density and m_fZoom, which stays 1.0 here.
     */
    private float dip2px(float dpValue) { 
        return dpValue * m_fDensity * m_fZoom; 
    } 
	void DrawArpaShip(Canvas canvas) { 
		if(m_showArpaShip == false)return;
		
		int posArray[];
		posArray = GetArpaShipPointList();
		
		// Each target takes 6 ints: target id, an unread slot, x, y, and the line end's x and y.
		int shipnum = posArray.length / 6;
		for (int i = 0; i < shipnum; i++) {
			int pos = i * 6;
			int targetid = posArray[pos];
			int posx = posArray[pos + 2];
			int posy = posArray[pos + 3];
			int posox = posArray[pos + 4];
			int posoy = posArray[pos + 5];

    		DrawSingleArpaShip(canvas, targetid, posx, posy, posox, posoy);

		}
	} 
    void DrawSingleArpaShip(
			Canvas canvas,
			int targetid,
			int posx,
			int posy,
			int posox,
			int posoy){
		Paint paint = new Paint(); 
		

    	// Circle radius of 10 dp. It is filled with the translucent FILL_COLOR, then outlined in
    	// LINE_COLOR so the outline stays opaque.
    	int circle_range =  (int) dip2px(10);
    	
		paint.setStyle(Paint.Style.FILL); 
    	paint.setColor(FILL_COLOR);
    	canvas.drawCircle(posx, posy, circle_range, paint); 

	    paint.setStyle(Paint.Style.STROKE); 
	    paint.setStrokeWidth(dip2px(LINE_WIDTH));
	    paint.setColor(LINE_COLOR);
	    
    	canvas.drawCircle(posx, posy, circle_range, paint); 

    	int TextSize = (int) dip2px(15);
    	paint.setStyle(Paint.Style.FILL); 
		paint.setTextSize(TextSize);
		// The label sits 2 dp right of the circle, with its baseline half the text size below the
		// center so the text roughly centers vertically. It uses LINE_COLOR, which is still set on
		// the paint.
		canvas.drawText(String.format("T%d",targetid),posx+circle_range+(int)(dip2px(2)), posy + TextSize/2, paint); 

    	paint.setStyle(Paint.Style.FILL); 
    	canvas.drawCircle(posx, posy, dip2px(2), paint); 

    	paint.setStyle(Paint.Style.STROKE); 
    	paint.setStrokeWidth(dip2px(LINE_BEARING_WIDTH));
    	// Line from the target center to the record's second point.
    	canvas.drawLine(posx, posy, posox, posoy, paint);
   }
    
    /**
     * Same positional comma splitter as in AisShip: it returns null when field Index has no
     * trailing comma.
     */
    String GetSubString(int Index,String InputString){
		int poshead1 = 0, pos = 0;
		for(int i=0;i<Index;i++){
			pos = InputString.indexOf(',',poshead1);
			if(pos<0) return null;
			poshead1 = pos + 1;
		}
		pos =  InputString.indexOf(',',poshead1); if(pos<0)return null; 
		return InputString.substring(poshead1,pos);
	}
    int getTime(String InputString){
    	String str = GetSubString(1,InputString); if(str==null) return 0;
    	return Integer.parseInt(str); 
    }
    
    float getLatitude(String InputString){
    	String str = GetSubString(2,InputString); if(str==null) return 0;
    	return Float.parseFloat(str); 
    }

    float getLongitude(String InputString){
    	String str = GetSubString(3,InputString); if(str==null) return 0;
    	return Float.parseFloat(str); 
    }

    float getSpeed(String InputString){
    	String str = GetSubString(4,InputString); if(str==null) return 0;
    	return Float.parseFloat(str); 
    }

    float getCourse(String InputString){
    	String str = GetSubString(5,InputString); if(str==null) return 0;
    	return Float.parseFloat(str); 
    }

    /**
     * DCPA and TCPA are fields 6 and 7. A missing field yields 0, which cannot be told apart from
     * a real zero.
     */
    float getDCPA(String InputString){
    	String str = GetSubString(6,InputString); if(str==null) return 0;
    	return Float.parseFloat(str); 
    }
    
    float getTCPA(String InputString){
    	String str = GetSubString(7,InputString); if(str==null) return 0;
    	return Float.parseFloat(str);  
    }
    
    public native boolean CheckArpaShipTimeOut();
    public native int AppendArpaText(String strtext); 

    public native int[] GetArpaShipPointList();
    public native int CheckInArpaShipList(int nX,int nY,float fGain);
    
    public native String GetArpaShipStringfromList(int pos);
}
