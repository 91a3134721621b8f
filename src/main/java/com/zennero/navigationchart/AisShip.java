/*
 * Draws AIS ship targets onto a chart canvas and parses comma-separated AIS text records.
 * DrawAisShip gets a flat int array of screen positions from the native GetAisShipPointList. It
 * hands each 8-int record to DrawSingleAisShip, which rotates the canvas, draws a hull triangle
 * with heading and course lines, and then rotates back. Nothing is drawn unless
 * SetShowAisShip(true) was called. The string getters read fields by position through
 * GetSubString.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class AisShip {
	private boolean m_showAisShip = false;
	final int LINE_COLOR = 0xffaa4900;
	final int FILL_COLOR=0x60aa4900;
	final float LINE_WIDTH = 2.5f;
	final float LINE_BEARING_WIDTH =1.5f;
	private float m_fDensity;

	private float m_fZoom=1.0f;
	/**
	 * Degrees-to-radians factor (pi/180), used to turn the course offset into cos/sin.
	 */
	private final double DtoR = 0.0174532925199433;

	public AisShip(Context context){
		m_fDensity = context.getResources().getDisplayMetrics().density;
	}
	
	void SetShowAisShip(boolean showAisShip){
		m_showAisShip = showAisShip; 
	} 
	
	boolean GetShowAisShip(){
		return m_showAisShip; 
	}
	
    /**
     * Converts dp to pixels using screen density and m_fZoom. m_fZoom stays 1.0 here, so on a
     * density-2 screen 30 dp gives 60 px.
     */
    private float dip2px(float dpValue) { 
        return dpValue * m_fDensity * m_fZoom; 
    } 
	public void DrawAisShip(Canvas canvas) { 
		if(m_showAisShip == false)return;
		
		int posArray[];
		posArray = GetAisShipPointList();
		
		// Each ship takes 8 ints: id, an unread slot, x, y, course, course-line length, heading
		// and heading-line length. A trailing partial record is dropped by the integer division.
		int shipnum = posArray.length / 8;
		for (int i = 0; i < shipnum; i++) {
			int pos = i * 8;
			int id = posArray[pos];
			int posx = posArray[pos + 2];
			int posy = posArray[pos + 3];
			int degree = posArray[pos + 4];
			int cape = posArray[pos + 5];
			int Heading = posArray[pos + 6];
			int HeadLength = posArray[pos + 7];

			
			DrawSingleAisShip(canvas,posx, posy, degree, cape,Heading,HeadLength);
		}
	} 
    void DrawSingleAisShip(
			Canvas canvas,
			int posx, 
			int posy, 
			int degree, 
			int cape,
			int Heading,
			int HeadLength){
		Paint paint = new Paint();
		
		// heading 511 means the heading is not available
		int removeangle;
		int rotateangle;
		// Heading 511 means unavailable, so the hull is aimed along the course and the course line
		// lies on the hull axis. Otherwise the hull follows the heading and the course line is
		// offset by course minus heading. Subtracting 90 turns 0 degrees (north) from the canvas
		// x-axis to straight up. For example, heading 30 and course 50 give rotateangle 300 and
		// removeangle 20.
		if(Heading==511){
			removeangle = 0;
			rotateangle = degree-90;
		}else{
			removeangle = degree-Heading;
			rotateangle = Heading-90;
		}
		if(rotateangle<0) rotateangle += 360;
		canvas.rotate(rotateangle,posx,posy);

		int width = (int) dip2px(30);
		int height = (int) dip2px(20);
		Path path = new Path();  
		// Triangle with its apex 2/3 width ahead and its base 1/3 behind, so the centroid sits on
		// (posx, posy). The +x direction is the rotated heading.
		path.moveTo(posx - width/3, posy - height/2);
        path.lineTo(posx+ width*2/3, posy);  
        path.lineTo(posx - width/3, posy + height/2);  
        path.lineTo(posx - width/3, posy - height/2);
		paint.setStyle(Paint.Style.FILL); 
		paint.setColor(FILL_COLOR);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dip2px(LINE_WIDTH));
		paint.setColor(LINE_COLOR);
		canvas.drawPath(path, paint);
		paint.setStrokeWidth(dip2px(LINE_BEARING_WIDTH));
    	 
    	if(Heading!=511){
    		paint.setColor(0xff900090);
    		// Heading line of HeadLength px along the rotated +x axis.
    		canvas.drawLine(posx, posy, posx + HeadLength  , posy, paint); 
    	}
    	
    	paint.setColor(LINE_COLOR);
    	
    	canvas.drawLine(posx, posy, posx + (int)(cape * Math.cos(removeangle*DtoR)), posy + (int)(cape * Math.sin(removeangle*DtoR)), paint);
    	paint.setStyle(Paint.Style.FILL); 
    	canvas.drawCircle(posx, posy, dip2px(2.5f), paint); 

    	// Undoes the rotation so the next ship and any later drawing use an unrotated canvas.
    	canvas.rotate(-rotateangle,posx,posy);
   }
	
    /**
     * Returns the field at zero-based Index between commas; for example, Index 1 of "A,12,3.5," is
     * "12". It returns null when there are too few commas, which includes a last field without a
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

    int getHeading(String InputString){
    	// A missing heading falls back to 511, the value DrawSingleAisShip treats as unavailable.
    	// A non-numeric field still throws NumberFormatException from parseInt.
    	String str = GetSubString(6,InputString); if(str==null) return 511;
    	return Integer.parseInt(str);  
    }
       
    String getShipName(String InputString){
    	return GetSubString(7,InputString);  
    }

    String getShipType(String InputString){
    	return GetSubString(8,InputString);  
    }

    public native int GetLocalShipTime();
    public native float[] GetLocalShipPosition();

    public native int[] GetAisShipPointList();
    public native int CheckInAisShipList(int nX,int nY,float fGain);
    public native String GetAisShipStringfromList(int pos);
    public native int AppendAisText(String strtext);
    public native boolean CheckAisShipTimeOut();
    
}
