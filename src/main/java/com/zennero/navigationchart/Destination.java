/*
 * Keeps one navigation destination as latitude and longitude and draws it on a chart canvas. The
 * point is set either directly or from a screen position converted by the native Point2GeoDegree,
 * and DrawDestination converts it back with the native GeoDegree2Point on every draw.
 * IsCreatingDestination and IsCreatedDestination report false whenever work mode is off. When the
 * native ship position is valid, DrawDestination draws a line from the ship and an arrow on that
 * line, then a dot and a marker bitmap whose bottom centre sits on the point.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Destination {
	private final double RtoD = 180 / Math.PI;
	private final double DtoR = Math.PI / 180;
	private float m_fDensity;//屏幕密度
	private Context nowcontext;

	private Bitmap destination_bmp;
	private Bitmap arrow_bmp;
	
	public Destination(Context context) {
		m_fDensity = context.getResources().getDisplayMetrics().density;
		nowcontext = context;
		
		// Both bitmaps are loaded once here and reused by every draw call, which reads their sizes
		// directly.
		destination_bmp = BmpProcess.getBitmap(nowcontext, -1, "R.drawable.ic_destination2");
		arrow_bmp = BmpProcess.getBitmap(nowcontext, -1, "R.drawable.ic_arrow1");
	}
	private float dip2px(float dpValue) {
	     return dpValue * m_fDensity;
	}
	
	boolean m_bDestinationWork = false;
	boolean m_bCreatingDestination = false;
	boolean m_bCreatedDestination = false;
	/**
	 * Clears the creating and created flags whether bWork turns the mode on or off, so either
	 * change starts with no destination set.
	 */
	public void StartDestinationWork(boolean bWork){
		m_bDestinationWork = bWork;
		m_bCreatingDestination = false;
		m_bCreatedDestination = false;
	}
	/**
	 * Starting creation clears any existing destination; stopping it keeps the one already set.
	 */
	public void StartCreatingDestination(boolean bCreating){
		m_bCreatingDestination = bCreating;
		if(m_bCreatingDestination)
			m_bCreatedDestination = false;
	}
	
	public boolean IsCreatingDestination(){
		if(!m_bDestinationWork)return false;
		return m_bCreatingDestination;
	}

	public boolean IsInDestinationWork(){
		return m_bDestinationWork;
	}
	
	public boolean IsCreatedDestination(){
		if(!m_bDestinationWork)return false;
		return m_bCreatedDestination;
	}
	
	float m_DestinationLatitude;
	float m_DestinationLongitude;

	public boolean SetDestinationXY(int x,int y){
		float[] fLatLong;
		fLatLong = Point2GeoDegree(x,y);
		m_DestinationLatitude = fLatLong[0];
		m_DestinationLongitude = fLatLong[1];
		m_bCreatedDestination = true;
		return true;
	}
	
	public boolean SetDestinationLatLong(float fLat,float fLong){
		m_DestinationLatitude = fLat;
		m_DestinationLongitude = fLong;
		m_bCreatedDestination = true;
		return true;
	}

	void DrawArrow(Canvas canvas,int posX,int posY,int posShipX,int posShipY){
		Paint mPaint = new Paint();
		
		int nArrowWidth,nArrowHeight;
		int nArrowX,nArrowY;
		nArrowWidth = arrow_bmp.getWidth();
		nArrowHeight = arrow_bmp.getHeight();
   	    Rect rcSrc;//源矩形
        rcSrc = new Rect(0,0,nArrowWidth,nArrowHeight);
        Rect rcDest;//目标矩形  
        
        // The drawn arrow is 20 percent of its density-scaled size, and before rotation its
        // rectangle hangs below the destination, centred on posX.
        nArrowWidth = (int)(dip2px(arrow_bmp.getWidth())*0.2);
		nArrowHeight = (int)(dip2px(arrow_bmp.getHeight())*0.2);
		
   	  	nArrowX = posX - nArrowWidth/2;
   	  	nArrowY = posY;
   	  	rcDest = new Rect(nArrowX,nArrowY,nArrowX + nArrowWidth,nArrowY + nArrowHeight);
   	  	
   	  	int deltaX,deltaY;
   	  	deltaX = posX - posShipX;
   	  	deltaY = posY - posShipY;
	    // No arrow is drawn when ship and destination are within two arrow heights on screen; e.g.
	    // a 40 px bitmap at density 2 gives a 16 px arrow height, so the limit is 32 px.
	    if(Math.sqrt(deltaX*deltaX+deltaY*deltaY) < nArrowHeight*2)
	    	return;
   	  	//绘制箭头。
		float fAngle;
		float fLocalBearing;
		// fLocalBearing becomes the counterclockwise angle, from 0 to 360, of the
		// ship-to-destination direction measured from screen right; screen y grows downward, so
		// posShipY - posY flips it, and a destination straight below the ship gives 270.
		if(posX == posShipX){
			if(posY > posShipY){
				fLocalBearing = 270;
			}else{
				fLocalBearing = 90;
			}
		}else{
	   	  	if(posX > posShipX){
				fLocalBearing = (float) (Math.atan2(posShipY-posY, deltaX)*RtoD);
				if(fLocalBearing < 0)
					fLocalBearing += 360;
			}else{
				fLocalBearing = 180-(float) (Math.atan2(posShipY-posY, posShipX-posX)*RtoD);
			}
		}
		fAngle = fLocalBearing + 90;
		if(fAngle > 360)
			fAngle -= 360;
		// Rotating clockwise by 90 minus the bearing swings the rectangle that hung below the
		// point toward the ship; e.g. with the destination right of the ship the bearing is 0, the
		// rotation is 90, and the arrow lies left of the point. save and restore keep this
		// rotation off later drawing.
		canvas.save();
		canvas.rotate(180-fAngle,posX,posY);
		canvas.drawBitmap(arrow_bmp, rcSrc, rcDest, mPaint);
		canvas.restore();
	}	  	
		  	
	void DrawDestination(Canvas canvas){
		int nArrowWidth,nArrowHeight;
		int nArrowX,nArrowY;
   	  	int penWidth = (int) (dip2px(2)+0.5);
   	  	
   	  	int iRadius = (int) (dip2px(2)+0.5);
	    
		Paint mPaint = new Paint();//画笔
        mPaint.setColor(0xFF257B43);
        
        int[] nXY;
        
   	  	nXY = GeoDegree2Point(m_DestinationLatitude, m_DestinationLongitude);
   	  	
   	  	//先画连线
   	  	float[] fShipPos;
   	  	fShipPos = GetCurShipPosition();
		// Element 0 of the native ship position acts as a validity flag, and elements 1 and 2 act
		// as latitude and longitude. The line and arrow are drawn first, so the dot and marker
		// cover the end of the line.
		if(fShipPos[0] > 0){
			int[] nXY1;
   	  		nXY1 = GeoDegree2Point(fShipPos[1],fShipPos[2]);   	  		
   			mPaint.setStyle(Paint.Style.STROKE);
        	mPaint.setStrokeWidth(penWidth);
   			canvas.drawLine(nXY1[0],nXY1[1], nXY[0],nXY[1], mPaint);
   			DrawArrow(canvas,nXY[0],nXY[1],nXY1[0],nXY1[1]);
		}
   	  	
   		mPaint.setStyle(Paint.Style.FILL);
   		
   		if(iRadius < 1)
   			iRadius = 1;
   		canvas.drawCircle(nXY[0],nXY[1],iRadius,mPaint);
   	  	
   	  	nArrowWidth = destination_bmp.getWidth();
		nArrowHeight = destination_bmp.getHeight();
   	    Rect rcSrc;//源矩形
        rcSrc = new Rect(0,0,nArrowWidth,nArrowHeight);
        Rect rcDest;//目标矩形  
        
        float fScale;
        // The marker is 0.16 of its density-scaled size times the native zoom factor; e.g. a 100
        // by 120 bitmap at density 2 and zoom 1 draws at 32 by 38 px.
        fScale = 0.16f * getMarkScaleZoom();
        nArrowWidth = (int)(dip2px(nArrowWidth)*fScale+0.5);
		nArrowHeight = (int)(dip2px(nArrowHeight)*fScale+0.5);
		
   	  	nArrowX = nXY[0] - nArrowWidth/2;
   	  	// Subtracting the full height puts the marker's bottom edge on the point, centred
   	  	// horizontally.
   	  	nArrowY = nXY[1] - nArrowHeight;
   	  	rcDest = new Rect(nArrowX,nArrowY,nArrowX + nArrowWidth,nArrowY + nArrowHeight);
   	  	canvas.drawBitmap(destination_bmp, rcSrc, rcDest, mPaint);
	}
	
	public native float getMarkScaleZoom();
	public native float[] GetCurShipPosition();
	public native boolean IsCurrentShipPosOK();
	public native float[] GetBearDistance(float fLat1, float fLong1,float fLat2, float fLong2);
	public native float[] GetShipToDistance(float fLatitude, float fLongtitude);
	public native int[] GeoDegree2Point(float fLatitude,float fLongtitude);
	public native float[] Point2GeoDegree(int iX,int iY);
}
