/*
 * Draws alarm ships as tinted flag bitmaps, with type 9 blinking. It also hit-tests taps against
 * them, expires old entries and cycles through type-9 ships, while native methods hold the ship
 * list itself. DrawAlarmShipMark reads a flat int array of screen positions. For each ship it
 * draws an icon via DrawWarningShip or DrawNormalShip, plus a vector line via DrawLocalShipVectot.
 * The icon rectangle is computed the same way in both draw methods and in GetAlarmShipRect, so
 * CheckInAlarmShipList hits what was drawn. bWarnLight and startTime hold the shared blink state
 * that CheckFreshTime advances.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;

public class AlarmShip {
	private float m_fDensity;
	private Bitmap bmpShipWarning;
	private Bitmap bmpShipNormal;
	/**
	 * Icon scale factor, kept in step with the native side by SetAlarmShipScaleZoom.
	 */
	private float m_fAlarmShipScaleZoom = 1.0f;
	Paint mBitPaint;
    private Xfermode mPorterDuffXfermode;
	private PorterDuff.Mode mPorterDuffMode;
	/**
	 * Blink state, in milliseconds: on for openlight ms after startTime, then off until openlight
	 * + closelight ms have passed.
	 */
	private boolean bWarnLight = true;
    private long startTime = 0;
    private long openlight = 1000;
    private long closelight = 500;
	/**
	 * Index in the native list of the type-9 ship last returned by FindNextWarnShipLatLong. -1
	 * means none, so the next search starts from index 0.
	 */
	private int m_CurWarnShipNo=-1;

	public AlarmShip(Context context){
		m_fDensity = context.getResources().getDisplayMetrics().density;
		
        Resources res = context.getResources();  
		bmpShipWarning = BitmapFactory.decodeResource(res, R.drawable.ic_shipflag2a);
		bmpShipNormal = BitmapFactory.decodeResource(res, R.drawable.ic_shipflag1a);

        mBitPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
        mBitPaint.setFilterBitmap(true);  
        mBitPaint.setDither(true);  

        // SRC_IN keeps the source color only where the layer already has alpha. Filling the rect
        // after the bitmap therefore tints the bitmap's shape with the paint color.
        mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    }

	/**
	 * Stores the zoom locally for icon sizing and forwards it to the native setAlarmShipScaleZoom,
	 * so both sides use the same scale.
	 */
	void SetAlarmShipScaleZoom(float fAlarmShipScaleZoom){
		m_fAlarmShipScaleZoom = fAlarmShipScaleZoom;
		setAlarmShipScaleZoom(m_fAlarmShipScaleZoom);
	}
	
	/**
	 * Advances the blink cycle and returns true only when bWarnLight flips. With 1000/500 ms, the
	 * light turns off once more than 1000 ms have passed since startTime. It turns back on after
	 * 1500 ms, which restarts the cycle. Because startTime starts at 0, the first call turns the
	 * light off.
	 */
	boolean CheckFreshTime(){
		long curtime = System.currentTimeMillis();
	    if(bWarnLight){
	        long closetime = curtime - startTime;
	        if (closetime > openlight ){
	        	bWarnLight = false;
	    		return true;
	        }
	    }else{
	        long curcalltime = curtime - startTime;
	        if (curcalltime > openlight + closelight) {
	    		bWarnLight = true;     
	    		startTime = curtime;
	    		return true;
	        }
	    }
	    return false;
	}
    
    public boolean CheckAlarmShipTimeOut(){
    	// Times here are seconds since the epoch, compared against alarmshipinfo[2].
    	int curtime = (int)(System.currentTimeMillis() / 1000); 
    	
    	boolean deletelist;
    	int num = GetAlarmShipListCount();
    	if(num<=0) return false;
    	
    	
    	int k=0;
    	String[] IMSIList = new String[num]; 
    	for(int i=0;i<num;i++){
    		
    		String IMSIString = GetAlarmShipIMSIfromList(i);
    		
    		int[] alarmshipinfo = GetAlarmShipTypeTime(IMSIString);
    		
    		deletelist = false;
    		// Only entries with a positive first value are checked. Type 9 expires after 24 hours
    		// (86400 s) and any other type after 1 hour.
    		if(alarmshipinfo[0]>0){
	    		if(alarmshipinfo[1]==9){ 
	    			if(curtime-alarmshipinfo[2]>24*3600) deletelist=true;
	    		}else{ 
	    			if(curtime-alarmshipinfo[2]>3600) deletelist=true;
	    		}
	    		if(deletelist){
	        		IMSIList[k++] = IMSIString;
	    		}
    		}
    	}
		// Removal waits until the scan ends, so the indices read through GetAlarmShipIMSIfromList
		// refer to the list as it was counted. The method returns true if anything was removed.
		if(k>0){
			for(int i=0;i<k;i++){
				RemoveAlarmShipByIMSI(IMSIList[i]);
			}
		}
		return k>0;
    	
    }
    
    
	void DrawAlarmShipMark(Canvas canvas){
        int posArray[],pos,posx,posy,posox,posoy;  
		int ShipType,UpdateTime;
		posArray = GetAlarmShipPointList();
		
		// Each ship takes 6 ints: type, update time, x, y, and the vector end point's x and y.
		int num = posArray.length / 6;    
		
		// Called once per frame so that all type-9 ships blink together.
		CheckFreshTime();
		
		for (int i = 0; i < num; i++) {
			pos = i * 6;
			ShipType = posArray[pos];
			UpdateTime = posArray[pos + 1];
			posx = posArray[pos + 2];
			posy = posArray[pos + 3];
			posox = posArray[pos + 4];
			posoy = posArray[pos + 5];
			// Type-9 ships are drawn only during the on phase, which makes them blink; other types
			// are drawn every frame.
			if (ShipType==9){
				if(bWarnLight){
					DrawWarningShip(canvas,UpdateTime,posx,posy);
					DrawLocalShipVectot(canvas,9,posx,posy,posox,posoy);
				}
			}else{
				DrawNormalShip(canvas,UpdateTime,posx,posy);
				DrawLocalShipVectot(canvas,1,posx,posy,posox,posoy);
			}
		}
	}
	
	void DrawWarningShip(Canvas canvas,int UpdateTime,int posx,int posy){

		// Icon scale: at zoom 1.0, a bitmap 161 px wide is drawn 64 px wide.
		float scaleW = 64.0f/161.0f*m_fAlarmShipScaleZoom;

		int shiptime = ((int)(System.currentTimeMillis()/1000)) - UpdateTime;
		if(shiptime>=3600 && shiptime<=43200){
			int FadeCnt = (shiptime-3600)/(43200-3600);
		} 
		
        Bitmap bmpShip = bmpShipWarning;
        mBitPaint.setARGB(255, 255, 32, 32);
    	Rect srcRect = new Rect(0,0, bmpShip.getWidth(),bmpShip.getHeight());
    	int catwidth = (int)(bmpShip.getWidth()*scaleW);
    	int catheight = (int)(bmpShip.getHeight()*scaleW);
    	// The rect is centered horizontally on posx, with its bottom edge 4 px below posy because
    	// posy+catheight-catheight+4 reduces to posy+4. GetAlarmShipRect must match this.
    	Rect dstRect = new Rect(posx-catwidth/2, posy-catheight+4,
                                posx+catwidth-catwidth/2 , posy+catheight-catheight+4);
    	
    	// The offscreen layer confines the SRC_IN fill to this icon, so pixels already on the
    	// canvas are not tinted.
    	final int sc = canvas.saveLayer(dstRect.left,dstRect.top, dstRect.right, dstRect.bottom, mBitPaint, Canvas.MATRIX_SAVE_FLAG |  
                Canvas.CLIP_SAVE_FLAG |Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |  
                 Canvas.FULL_COLOR_LAYER_SAVE_FLAG |Canvas.CLIP_TO_LAYER_SAVE_FLAG  
                ); 
        
    	canvas.drawBitmap(bmpShip, srcRect, dstRect, mBitPaint);  
    	
    	
    	mBitPaint.setXfermode(mPorterDuffXfermode);  
    	canvas.drawRect(dstRect, mBitPaint);
    	
        // Clears the xfermode before restoring, since mBitPaint is shared and the next bitmap draw
        // needs normal blending.
        mBitPaint.setXfermode( null );  
        canvas.restoreToCount(sc); 
	}
	
	void DrawNormalShip(Canvas canvas,int UpdateTime,int posx,int posy){

		float scaleW = 64.0f/161.0f*m_fAlarmShipScaleZoom;

		int shiptime = ((int)(System.currentTimeMillis()/1000)) - UpdateTime;
		if(shiptime>=3600 && shiptime<=43200){
			int FadeCnt = (shiptime-3600)/(43200-3600);
		} 
		
        Bitmap bmpShip = bmpShipNormal;
        
        mBitPaint.setARGB(255, 32, 32, 255);
    	Rect srcRect = new Rect(0,0, bmpShip.getWidth(),bmpShip.getHeight());
    	int catwidth = (int)(bmpShip.getWidth()*scaleW);
    	int catheight = (int)(bmpShip.getHeight()*scaleW);
    	Rect dstRect = new Rect(posx-catwidth/2, posy-catheight+4,
                  				posx+catwidth-catwidth/2, posy+catheight-catheight+4);

    	final int sc = canvas.saveLayer(dstRect.left,dstRect.top, dstRect.right, dstRect.bottom, mBitPaint, Canvas.MATRIX_SAVE_FLAG |  
                Canvas.CLIP_SAVE_FLAG |Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |  
                 Canvas.FULL_COLOR_LAYER_SAVE_FLAG |Canvas.CLIP_TO_LAYER_SAVE_FLAG  
                ); 
        
    	canvas.drawBitmap(bmpShip, srcRect, dstRect, mBitPaint);  
    	
    	
    	mBitPaint.setXfermode(mPorterDuffXfermode);  
    	canvas.drawRect(dstRect, mBitPaint);
    	
        mBitPaint.setXfermode( null );  
        canvas.restoreToCount(sc); 
	}
	
    /**
     * Returns the IMSI of the first ship, in list order, whose icon rect contains (nX, nY), or an
     * empty string if none does.
     */
    public String CheckInAlarmShipList(int nX,int nY){
        String IMSIString;
    	int num = GetAlarmShipListCount();
    	
    	for(int i=0;i<num;i++){
    		IMSIString = GetAlarmShipIMSIfromList(i);
    		
    		GetAlarmShipCallNumberfromList(IMSIString);
    		float[] Infobuf = GetAlarmShipLatLongitude(IMSIString); 
    		int[] alarmshipinfo = GetAlarmShipTypeTime(IMSIString);
    		
    		// Infobuf[1] and Infobuf[2] are passed as latitude and longitude to get the screen
    		// point.
    		int[] pos = GeoDegree2Point(Infobuf[1], Infobuf[2]);

	        Rect rect = GetAlarmShipRect(alarmshipinfo[1],pos[0],pos[1]);
	
	        if(rect.contains(nX, nY)){
	            return IMSIString;
	        }
    	}           
    	return "";
    }
    public Rect GetAlarmShipRect(int Flag,int posx,int posy){
		float scaleW = 64.0f/161.0f*m_fAlarmShipScaleZoom;
        Bitmap bmpShip;
		if(Flag==9){
			bmpShip = bmpShipWarning;
		}else{
	        bmpShip = bmpShipNormal;
		}

    	int catwidth = (int)(bmpShip.getWidth()*scaleW);
    	int catheight = (int)(bmpShip.getHeight()*scaleW);
        return new Rect(posx-catwidth/2,posy-catheight+4,posx+catwidth-catwidth/2,posy+catheight-catheight+4);  
  
    } 

	/**
	 * Cycles through type-9 ships: first the next one after m_CurWarnShipNo, then a wrap to the
	 * first. For example, with type-9 ships at 2 and 5 and current 5, the first loop finds none
	 * and the second returns 2. With no type-9 ship, it resets to -1 and returns a 3-float array
	 * whose first value is -1.
	 */
	float[] FindNextWarnShipLatLong(){
		int iSelShipIndex=-1;
		int num = GetAlarmShipListCount();

		for(int i=0;i<num;i++){
    		String IMSIString = GetAlarmShipIMSIfromList(i);
    		
    		int[] alarmshipinfo = GetAlarmShipTypeTime(IMSIString);
    		if(alarmshipinfo[1]==9){
    			if(i>m_CurWarnShipNo){
    				iSelShipIndex = i;
	    			break;
    			} 
    		}
		}
		if(iSelShipIndex<0){
			for(int i=0;i<num;i++){
	    		String IMSIString = GetAlarmShipIMSIfromList(i);
	    		
	    		int[] alarmshipinfo = GetAlarmShipTypeTime(IMSIString);
	    		if(alarmshipinfo[1]==9){
	    			iSelShipIndex = i;
	    			break; 
	    		}
			}
		}

		if(iSelShipIndex<0){
			m_CurWarnShipNo = -1;
			float[] falseresult = new float[3];
			falseresult[0] = -1;			
			return falseresult;
		}
		m_CurWarnShipNo = iSelShipIndex;
		String IMSIString = GetAlarmShipIMSIfromList(m_CurWarnShipNo);
		
		float[] Longitude = GetAlarmShipLatLongitude(IMSIString); 
		return Longitude;
	}
	
	/**
	 * Unlike AisShip and ArpaShip, no zoom factor is applied here, so pen widths depend only on
	 * density.
	 */
	private float dip2px(float dpValue) { 
        return dpValue * m_fDensity; 
    } 
	
	void DrawLocalShipVectot(Canvas canvas,int ShipType,int posx,int posy,int posox,int posoy){

		// Adding 0.5 before the cast rounds to the nearest pixel; for example, 1 dp at density 1.5
		// gives 2 px.
		int PenWidth = (int)(dip2px(1)+0.5);
		int CircleDis = (int)(dip2px(2)+0.5);
    	
        Paint paint = new Paint(); 
        paint.setStyle(Paint.Style.FILL);

        // Dark red for type 9 and dark blue for other types, matching the red and blue icon tints.
        if (ShipType==9){
        	paint.setColor(0xff800000);  
		}else{
			paint.setColor(0xff000080);
		}
        
        
        // Draws a dot at the vector end point, then a line from the ship position to it.
        canvas.drawCircle(posox, posoy,  CircleDis, paint);  

  		paint.setStyle(Paint.Style.STROKE);  
    	paint.setStrokeWidth(PenWidth);  
    	  
        canvas.drawLine(posx, posy, posox,posoy, paint);
	}

    public native void setAlarmShipScaleZoom(float fAlarmShipScaleZoom);
    public native void AppendAlarmShip(
			String AlarmCallNumber,
			String AlarmIMSI,
			int ShipType,
			int TimeStamp,
			float Longitude,
			float Latitude,
			float Speed,
			float Cog);
public native void RemoveAllAlarmShip();
public native int GetAlarmShipListCount(); 
public native String GetAlarmShipIMSIfromList(int pos); 
public native String GetAlarmShipCallNumberfromList(String strIMSI); 
public native void RemoveAlarmShipByIMSI(String strIMSI); 
public native float[] GetAlarmShipLatLongitude(String IMSI);
public native int[] GetAlarmShipPointList();  
public native int[] GetAlarmShipTypeTime(String IMSI);
public native int[] GeoDegree2Point(float latitude,float longitude);
}
