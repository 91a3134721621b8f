/*
 * Shows a movable, resizable measurement panel drawn inside a full-size view, with a dark title
 * strip, a light body, an icon button at the left of the body and distance/bearing text that
 * depends on the measure mode. Callers place it with SetScaleAndXY, feed results through the two
 * SetValue overloads and receive commands through OnCommandListener. onDraw shrinks the scale and
 * clamps the position so the panel fits the view, except while a pinch is in progress.
 * onTouchEvent handles drags, taps on the button to switch mode, a double tap to close, horizontal
 * flings that slide the view away, and two-finger pinches. The listener must be set before any
 * touch, close or back key, because it is called directly.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

public class MeasureInfoView extends View{

	/**
	 * Command IDs sent: -1 when closing (after the slide-out or a double tap), 1 when switching to
	 * two-point mode, and 0 when switching back to point-to-ship mode (scale and position passed
	 * as 0) or after a pinch ends (current scale and start passed).
	 */
	public interface OnCommandListener {
        public void OnCommand( int nCommandID, View Caller,float fScale,float x,float y);
    }
    private OnCommandListener mCommand = null;
    
    public void setOnCommandListener( OnCommandListener event ) {
        mCommand = event;
    }
    private View  m_view;
    
    /**
     * Multiplies the density in dip2px, so it scales the whole panel; onDraw and the pinch code
     * lower it when the panel would not fit.
     */
    private float m_fScale=1.0f;
	private float m_fStartX=0.0f;
	private float m_fStartY=0.0f;
	private float m_buttonWidth=34;
	/**
	 * Panel size in dp before scaling: 166 wide including the 34-dp button column, 64 high, with a
	 * 24-dp title strip at the top.
	 */
	private float m_fWidth=132.0f+m_buttonWidth;
	private float m_fHeight=64;
	private float m_fTitleHeight=24;
	float m_longitude;
	float m_latitude;
	int   m_nDotnumber=0;

	private Paint mpaint;
	private float m_fDensity ;
	/**
	 * Stays true until the GPS overload of SetValue runs; while true, point-to-ship mode draws
	 * only the title and icon.
	 */
	boolean m_bFirstFlag=true;
	boolean m_bGPSokFlag=false;
	int     m_nMeasureType=0;                                  //0:点到船位距离 1:两点距离
	float   m_fDistance=0.0f;
	float   m_fBearing=0.0f;
    float   m_fLocalBearing=0.0f;
    /**
     * True between the second finger going down and a finger lifting, so onDraw skips its
     * fit-and-clamp and uses the pinch's scale and start as they are.
     */
    private boolean m_bTestForZoom=false;
    
    private int mTouchSlop;// 用来判断是否算移动的一个距离
    int   m_nDotType=0;   //0:不显示 1:显示第一点 2:显示两点
    Bitmap bmpOneDot,bmpTwoDot;
    private Animation translateAnimation = null;
    /**
     * Time of the last tap outside the button; a second such tap less than 1000 ms later closes
     * the panel.
     */
    private long afterTime=0;   
    
    /**
     * Touch slop and density are read once here and used by every hit test and size; the two icons
     * are the button images for the two modes.
     */
    public MeasureInfoView(Context context) {
	  super(context);
	  mTouchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
	  DisplayMetrics dm = context.getResources().getDisplayMetrics();
	  m_fDensity   = dm.density;
	  mpaint = new Paint();
	  bmpOneDot= BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_measure);
	  bmpTwoDot= BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_ruler);

   }

	
	/**
	 * Stores the view handed back to the listener and resets the first-value flag; taking focus
	 * lets onKeyUp receive the back key.
	 */
	void OpenMeasureInfoWnd(View view,int nLeft,int nBottom) {
		
    	m_view=view;
        m_bFirstFlag=true;
    	setFocusableInTouchMode(true);
    	requestFocus();
    }
	/**
	 * Converts dp to pixels including the panel scale, e.g. density 2 and scale 1.5 turn the 34-dp
	 * button column into 102 px.
	 */
	float dip2px(float fNum){
		return fNum*m_fDensity*m_fScale;
	}
	
	/**
	 * Both values may be overridden by the next onDraw if the panel would not fit the view.
	 */
	void  SetScaleAndXY(float fScale,int nStartX,int nStartY) {
	   m_fScale=fScale;
	   m_fStartX=nStartX;
	   m_fStartY=nStartY;
	}	
	void  SetMeasureType(int nType){
		m_nMeasureType=nType;
	}
	
	int GetMeasureType(){
		return m_nMeasureType;
	}
	
	/**
	 * Result for point-to-ship mode; clearing m_bFirstFlag lets the body text appear, and
	 * bGPSokFlag false makes the body show the no-position message.
	 */
	void  SetValue(boolean bGPSokFlag,float fDistance,float fBearing,float fLocaBearing){
		m_bFirstFlag=false;
		m_bGPSokFlag=bGPSokFlag;
    	m_fDistance=fDistance;
    	m_fBearing=fBearing;
    	m_fLocalBearing=fLocaBearing;
    	invalidate();
	}
	/**
	 * Result for two-point mode: nDotType 1 prompts for the second point, 2 shows the distance and
	 * bearing.
	 */
	void  SetValue(int nDotType,float fDistance,float fBearing){
    	m_nDotType=nDotType;
    	m_fDistance=fDistance;
    	m_fBearing=fBearing;
    	invalidate();
	}
    @Override  
    protected void onDraw(Canvas canvas) {  
       super.onDraw(canvas);
       
       // When the scaled panel is wider or taller than the view, the scale becomes the largest one
       // that fits, using the smaller ratio when both overflow. Example: density 2, view 300 px
       // wide, scale 1 gives 332 px; the new scale is 300/2/166 ≈ 0.904.
       if(m_bTestForZoom==false){
       if(dip2px(m_fWidth)>getWidth()){
    	   float fNewScale1=getWidth()/m_fDensity/ m_fWidth;
    	   if(dip2px(m_fHeight)>getHeight()){
    		   float fNewScale2=getHeight()/m_fDensity/ m_fHeight;
    		   if(fNewScale1<fNewScale2){
    			   m_fScale=fNewScale1;
    		   }else{
    			   m_fScale=fNewScale2;
    		   }
    	   }else{
    		   m_fScale=fNewScale1;
    	   }
       }else{
    	   if(dip2px(m_fHeight)>getHeight()){
    		   float fNewScale2=getHeight()/m_fDensity/ m_fHeight;
    		   m_fScale=fNewScale2;
    	   }
       }
       
       // Clamps the start so the panel stays inside the view; the right and bottom checks run
       // last, so they win over the zero limits.
       if(m_fStartX<0){
    	   m_fStartX=0;
       }
       if(m_fStartY<0){
    	   m_fStartY=0;
       }
       if(m_fStartX+dip2px(m_fWidth)>getWidth()){
    	   m_fStartX=getWidth()-dip2px(m_fWidth);
       }
       if(m_fStartY+dip2px(m_fHeight)>getHeight()){
    	   m_fStartY=getHeight()-dip2px(m_fHeight);
       }
       
       
       }
       float fInterval=5;
       fInterval=dip2px(fInterval);
       float fTitleHeight=dip2px(m_fTitleHeight);
       float left=m_fStartX;
       float right=m_fStartX+dip2px(m_fWidth);
       float top=m_fStartY;
       float bottom=m_fStartY+dip2px(m_fHeight);
       RectF rectf = new RectF();
       // Drawn in three passes: title strip, translucent white body, then a black outline over
       // both.
       rectf.set( left,top,  right,top+fTitleHeight);
       mpaint.setStyle(Style.FILL);
       mpaint.setARGB(192, 64, 64, 64); //背景颜色 
       canvas.drawRect(rectf, mpaint);
       
       rectf.set( left,top+fTitleHeight,  right,bottom);
       mpaint.setStyle(Style.FILL);
       mpaint.setARGB(192, 255, 255, 255); //背景颜色 
       canvas.drawRect(rectf, mpaint);
              
       rectf.set( left,top,  right,bottom);
 	   mpaint.setStyle(Style.STROKE);
 	   mpaint.setStrokeWidth(dip2px(1));
 	   mpaint.setARGB(192, 0, 0, 0);
       canvas.drawRect(rectf, mpaint);
       // Vertical divider marking the right edge of the button column that clickRect1 in
       // onTouchEvent treats as the button.
       canvas.drawLine(left+dip2px(m_buttonWidth), top+fTitleHeight, left+dip2px(m_buttonWidth), bottom, mpaint);
       
       Rect destRect = new Rect();
       // Icon is square, the button width minus 2 dp on each side, centred vertically in the body
       // below the title.
       int nIconWidth=(int)(dip2px(m_buttonWidth)-dip2px(4));
       destRect.set(   (int)(left+dip2px(2)), 
     		           (int)(top+fTitleHeight+(bottom-top-fTitleHeight-nIconWidth)/2.0f),
     		           (int)(left+dip2px(m_buttonWidth)-dip2px(2)), 
                       (int)(top+fTitleHeight+(bottom-top-fTitleHeight-nIconWidth)/2.0f+nIconWidth));
 	   
 	  mpaint.setStyle(Style.FILL);
 	   
       mpaint.setTextSize(dip2px(16));
  	   mpaint.setARGB(255, 255, 255, 255);
       if(m_nMeasureType==1){
    	   canvas.drawText("测量两点距离", left+dip2px(6), top+dip2px(18), mpaint);
    	   Rect src1=new Rect(0,0,bmpTwoDot.getWidth(),bmpTwoDot.getHeight());
    	   canvas.drawBitmap(bmpTwoDot, src1, destRect, mpaint);
    	   // nDotType 0 leaves the body empty apart from the icon.
    	   if(m_nDotType==0){
    		   
    	   }else if(m_nDotType==1){
    		   mpaint.setTextSize(dip2px(16));
        	   mpaint.setARGB(255, 0, 0, 0);
    		   DrawTwoDotInfo(canvas,1,left,top+fTitleHeight,mpaint);
    	   }else if(m_nDotType==2){
    		   mpaint.setTextSize(dip2px(16));
        	   mpaint.setARGB(255, 0, 0, 0);
    		   DrawTwoDotInfo(canvas,2,left,top+fTitleHeight,mpaint);
    	   }
       }else{
    	   canvas.drawText("测量点到船位距离", left+dip2px(6), top+dip2px(18), mpaint);
    	   Rect src1=new Rect(0,0,bmpOneDot.getWidth(),bmpOneDot.getHeight());
    	   canvas.drawBitmap(bmpOneDot, src1, destRect, mpaint);
    	   // Returning early keeps the body blank until the first SetValue result arrives.
    	   if(m_bFirstFlag==true){
    		   return;
    	   }else{
    		   mpaint.setTextSize(dip2px(16));
    	       mpaint.setARGB(255, 0, 0, 0);
    		   DrawOneDotInfo(canvas,left,top+fTitleHeight,mpaint);
    	   }
        }
       
}
    
    /**
     * Distance is in nautical miles with fewer decimals as it grows, and in metres (1852 per mile)
     * below about 1 mile; bearing is rounded and padded to three digits. Example: 0.5 and 5.6 give
     * "926米/006度", 1234.4 gives "1234海里/…".
     */
    void DrawOneDotInfo(Canvas canvas,float left,float top,Paint paint){
    	   if(m_bGPSokFlag==false){
    		   canvas.drawText("没有当前船位！", left+dip2px(m_buttonWidth)+dip2px(6), top+dip2px(24), paint);
    		   return;
    	   }
    	   String sLine1="";
 		   if(m_fDistance>999.9){  
               sLine1=String.format("%d海里/%03d度", (int)(m_fDistance+0.5), (int)(m_fBearing+0.5));
 		   }else if(m_fDistance>99.99){
 			   sLine1=String.format("%5.1f海里/%03d度", m_fDistance, (int)(m_fBearing+0.5)); 
 		   }else if(m_fDistance>9.999){
 			   sLine1=String.format("%5.2f海里/%03d度", m_fDistance, (int)(m_fBearing+0.5));
 		   }else if(m_fDistance>0.999){
 			   sLine1=String.format("%5.3f海里/%03d度", m_fDistance, (int)(m_fBearing+0.5));
 		   }else{
 			   sLine1=String.format("%d米/%03d度", (int)(m_fDistance*1852+0.5), (int)(m_fBearing+0.5));
 		   }
 			
 		  canvas.drawText(sLine1, left+dip2px(m_buttonWidth)+dip2px(6), top+dip2px(16), paint);
          String sLine2="";
          // Second line shows m_fLocalBearing rounded to whole degrees, 19 dp below the first.
          sLine2=String.format("船方位：%d度", (int)(m_fLocalBearing+0.5));
   		  canvas.drawText(sLine2, left+dip2px(m_buttonWidth)+dip2px(6), top+dip2px(35), paint);
   		 
    }
    
    /**
     * A count of 1 prints the prompt for the second point; any other value prints the
     * distance/bearing line formatted with the same rules as DrawOneDotInfo.
     */
    void DrawTwoDotInfo(Canvas canvas,int nDotTontal,float left,float top,Paint paint){
    	float fRightPos=left+dip2px(m_buttonWidth)+dip2px(6);
    	float fTopPos=top+dip2px(24);
 	   if(nDotTontal==1){
 		   String sLine1="图上指定第二点。";
 		   canvas.drawText(sLine1, fRightPos, fTopPos, paint);
 	   }else{
 		  String sLine1="";
 		   if(m_fDistance>999.9){  
               sLine1=String.format("%d海里/%03d度", (int)(m_fDistance+0.5), (int)(m_fBearing+0.5));
 		   }else if(m_fDistance>99.99){
 			   sLine1=String.format("%5.1f海里/%03d度", m_fDistance, (int)(m_fBearing+0.5)); 
 		   }else if(m_fDistance>9.999){
 			   sLine1=String.format("%5.2f海里/%03d度", m_fDistance, (int)(m_fBearing+0.5));
 		   }else if(m_fDistance>0.999){
 			   sLine1=String.format("%5.3f海里/%03d度", m_fDistance, (int)(m_fBearing+0.5));
 		   }else{
 			   sLine1=String.format("%d米/%03d度", (int)(m_fDistance*1852+0.5), (int)(m_fBearing+0.5));
 		   }
 		   canvas.drawText(sLine1, fRightPos, fTopPos, paint);
 		   
 	   }
    }
    
    /**
     * Sends -1 with the current scale and start so the caller can reuse them when it reopens the
     * panel.
     */
    void  CloseView( ){
    	mCommand.OnCommand( -1,  m_view,m_fScale,m_fStartX,m_fStartY );
    }
    /**
     * Slides the whole view one view-width right or left over 300 ms; only when the animation ends
     * is -1 sent and the view made invisible (4).
     */
    private  void DoCancelMoveWnd(boolean bRight){
    	 if(bRight){
    		 
    	     translateAnimation = new TranslateAnimation(0, getWidth() , 0, 0);
    	 }else{
    		 translateAnimation = new TranslateAnimation(0, -getWidth() , 0, 0);
    	 }
 	     translateAnimation.setDuration(300);
 	     translateAnimation.setAnimationListener(new AnimationListener(){

 		   public void onAnimationEnd(Animation animation) {
 				mCommand.OnCommand( -1,  m_view,m_fScale,m_fStartX,m_fStartY );
 				setVisibility(4);
 		   }
 		   public void onAnimationRepeat(Animation animation) { }
 		   public void onAnimationStart(Animation animation) { }
 				  
 		 });
 	     startAnimation(translateAnimation);
    }
	/**
	 * Finger and panel positions recorded on down; drags add the finger offset to beforeWndX/Y,
	 * and taps restore the panel to them.
	 */
	private float beforeWndX,beforeWndY;
	private int beforeX, beforeY;
	private int afterX, afterY;
	private float beforeLenght;// 两触点距离  
	private float afterLenght;// 两触点距离  
	private float m_centerX,m_centerY;
	private float m_fOldScale,m_fOldStartX,m_fOldStartY;
	/**
	 * Set only by a single-finger down inside the panel; move, up and pinch start are all ignored
	 * unless it is set.
	 */
	private boolean bTouchDown=false;
	private boolean bTouchZoomDown=false;
    @Override  
    public boolean onTouchEvent(MotionEvent event) {
    	
    	// touchRect covers the whole panel; clickRect1 covers the button column below the title.
    	Rect touchRect = new Rect();  
        touchRect.set((int)m_fStartX,(int)m_fStartY, 
        		(int)(m_fStartX+dip2px(m_fWidth)+0.5), 
        		(int)(m_fStartY+dip2px(m_fHeight)+0.5));  

        Rect clickRect1= new Rect();       
        clickRect1.set((int)m_fStartX,(int)m_fStartY+(int)dip2px(m_fTitleHeight),
        		(int)(m_fStartX+dip2px(m_buttonWidth)+0.5), 
        		(int)(m_fStartY+dip2px(m_fHeight)+0.5));
        
    	int nEventX=(int)(event.getX()+0.5);
    	int nEventY=(int)(event.getY()+0.5);
    	
    	if(event.getPointerCount()==1){
			 if (event.getAction() == MotionEvent.ACTION_DOWN) {  
	    		 // A down outside the panel falls through to return false, so this view gets no
	    		 // further events of that gesture and touches reach what lies beneath.
	    		 if(touchRect.contains(nEventX, nEventY)==true){
	                 beforeX = nEventX;  
	                 beforeY = nEventY;  
	                 beforeWndX=m_fStartX;
	                 beforeWndY=m_fStartY;
	                 
	                 if (vTracker == null) {
	    					// 用户检测MotionEvent的速度，在一些自定义控件中会涉及到，android自带了这个类，我们用起来就好了  
	    					vTracker = VelocityTracker.obtain();
	    			 } else {
	    					vTracker.clear();
	    			 }
	    			 vTracker.addMovement(event);
	                 bTouchDown=true;
	                 return true;
	    		 }
		      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
		    	 // Panel follows the finger offset from the down point, clamped to the view edges.
		    	 if(bTouchDown ==true){
	    		    afterX = nEventX;  
	    		    afterY = nEventY;  
	    		    vTracker.addMovement(event);
	    		    float fDisX=afterX-beforeX;
				    float fDisY=afterY-beforeY;
				    m_fStartX=beforeWndX+fDisX;
				    m_fStartY=beforeWndY+fDisY;
	    		    if(m_fStartX<0){
		    			 m_fStartX=0;
		    		 }
		    		 if(m_fStartY<0){
		    			 m_fStartY=0;
		    		 } 
		    		 if(m_fStartX+dip2px(m_fWidth)>getRight()){
		    			 m_fStartX=getWidth()-dip2px(m_fWidth);
		    		 }
		    		 if(m_fStartY+dip2px(m_fHeight)>getBottom()){
		    			 m_fStartY=getHeight()-dip2px(m_fHeight);
		    		 } 
	     	        invalidate();  
	     	        
	     	        return true;
	    	 }
	      } else if (event.getAction() == MotionEvent.ACTION_UP) {  
	    	  if(bTouchDown ==true){
	    		 vTracker.addMovement(event);
	    		 // Velocity in pixels per second, compared against MIN_MOUSEMOVE_SPEED in the
	    		 // fling test.
	    		 vTracker.computeCurrentVelocity(1000);// 计算速度,单位为像素/秒  
	 			 bTouchDown =false;
	    		 afterX = nEventX;  
	    		 afterY = nEventY;
	    		 float fDisX=afterX-beforeX;
				 float fDisY=afterY-beforeY;
				 long afterTime1=System.currentTimeMillis();
	    		 // Movement within the touch slop on both axes counts as a tap; a tap on the
	    		 // button toggles the mode and puts the panel back where it was on down.
	    		 if(Math.abs(afterX-beforeX)<mTouchSlop && Math.abs(afterY-beforeY)<mTouchSlop){
	    			 if(clickRect1.contains(afterX, afterY) == true){
		 	        	  if(m_nMeasureType==0){              //measure ->select dot
		 	        		    m_nMeasureType=1;
		 	        	        m_nDotType=0;
		 	        		    mCommand.OnCommand( 1,  m_view,0,0,0 );
		 	        	  }else{
		 	        		    m_nMeasureType=0;
		 	        		    m_bFirstFlag=true;
		 	        		    mCommand.OnCommand( 0,  m_view,0,0,0 );
		 	        	  }
		 	        	  m_fStartX=beforeWndX;
					      m_fStartY=beforeWndY;
		 	        	  invalidate();
		 	               return true;
				    }
		    		// Tap outside the button: a second one within 1000 ms closes, otherwise the
		    		// time is recorded and the position restored.
		    		if(afterTime1-afterTime<1000){
		    			 CloseView();
		    			 return true;
		    		}else{
		    			 afterTime=afterTime1;
		    			 m_fStartX=beforeWndX;
					     m_fStartY=beforeWndY; 
					     invalidate();
					     return true;
		    		}
				    
	    		 }else{
	    			 // A fling slides the panel away in the drag direction; e.g. with a slop of 16
	    			 // the drag must exceed 48 px and be faster than 1600 px/s.
	    			 if( Math.abs(afterX-beforeX)>Math.abs(afterY-beforeY)*1.7321            //与水平方向夹角小于30度
	    			 &&   Math.abs(afterX-beforeX)>mTouchSlop*3                          //根据不同机型不同调
	    			 &&   Math.abs(vTracker.getXVelocity())>MIN_MOUSEMOVE_SPEED ){     //在允许移动的情况下移动
	    				 if(afterX>beforeX){
	    					 DoCancelMoveWnd(true);
	    				 }else{
	    					 DoCancelMoveWnd(false);
	    				 }
	    	        	  
	    				 return true;
	    			 }else{
	    				 // Any other drag ends with the panel at the dropped position, clamped to
	    				 // the view.
	    				 m_fStartX=beforeWndX+fDisX;
			             m_fStartY=beforeWndY+fDisY;
			    		 if(m_fStartX<0){
			    			 m_fStartX=0;
			    		 }
			    		 if(m_fStartY<0){
			    			 m_fStartY=0;
			    		 } 
			    		
			    		 if(m_fStartX+dip2px(m_fWidth)>getWidth()){
			    			 m_fStartX=getWidth()-dip2px(m_fWidth);
			    		 }
			    		 if(m_fStartY+dip2px(m_fHeight)>getHeight()){
			    			 m_fStartY=getHeight()-dip2px(m_fHeight);
			    		 } 
			    		 invalidate();
			    		 return true;
	    			 }
	    		 }
	    	  }
	      }
    	}else if(event.getPointerCount()==2){
		       //2点触摸  
		       float x0 = event.getX(0);  
		       float y0 = event.getY(0);  
		       float x1 = event.getX(1);  
		       float y1 = event.getY(1);  
		       float x = x1-x0;  
		       float y = y1-y0;  
		       switch(event.getAction()){
		        // A second finger starts a pinch only during a single-finger drag inside the
		        // panel; it records the finger distance, midpoint and old scale and start that
		        // each pinch move works from.
		        case MotionEvent.ACTION_POINTER_2_DOWN:
		        	if(bTouchDown == true){
		        		bTouchZoomDown=true;
		        		bTouchDown =false;
		        		beforeLenght=(float)Math.sqrt(x*x+y*y);
		        		m_centerX=(x0+x1)/2;
		        		m_centerY=(y0+y1)/2;
		        		m_fOldScale=m_fScale;
		        		m_fOldStartX=m_fStartX;
		        		m_fOldStartY=m_fStartY;
		        		m_bTestForZoom=true;
		        		return true;
		        	}
		        	break;
		            
		        // Either finger lifting ends the pinch, reports the final scale and start with
		        // command 0 and lets onDraw fit and clamp again.
		        case MotionEvent.ACTION_POINTER_UP://一个手指离开屏幕  
		        case MotionEvent.ACTION_POINTER_2_UP:
		        	if(bTouchZoomDown == true){
		        		bTouchZoomDown=false;
		        		mCommand.OnCommand(0,  m_view,m_fScale,m_fStartX,m_fStartY);
		        		m_bTestForZoom=false;
		        		invalidate();
		        		return true;
		            }
		        	break;
		        case MotionEvent.ACTION_MOVE://检测到两点触摸时移动事件  
		            if(bTouchZoomDown){  
		                // New scale is the old scale times the ratio of finger distances, floored
		                // at 0.768 and then capped to fit like onDraw, e.g. fingers going from 100
		                // to 150 px apart at scale 1 give 1.5.
		                afterLenght = (float)Math.sqrt(x*x+y*y);  
		                float  fNewScale=m_fOldScale* (afterLenght/beforeLenght);
		                if(fNewScale<0.768){
		                	fNewScale=0.768f;
		                }
		               
		                if(m_fWidth*fNewScale*m_fDensity>getWidth()){
			    			 float fNewScale1=getWidth()/m_fWidth/m_fDensity;
			    			 if(m_fHeight*fNewScale*m_fDensity>getHeight()){
				    			  float fNewScale2=getHeight()/m_fHeight/m_fDensity;
				    			  if(fNewScale1<fNewScale2){
				    				   fNewScale=fNewScale1;
				    			  }else{
				    				   fNewScale=fNewScale2;
				    			  }
			    			 }else{
			    				  fNewScale=fNewScale1;
			    			 }
		                }else{
			    			 if(m_fHeight*fNewScale*m_fDensity>getHeight()){
				    			  float fNewScale2=getHeight()/m_fHeight/m_fDensity;
				    			  fNewScale=fNewScale2;
			    			 }
		                }
		                
		                float fNewStartX=0;
		                float fNewStartY=0;
		                
		                // Keeps the point under the pinch midpoint fixed: the midpoint-to-start
		                // offset is scaled by new/old scale (density cancels), e.g. midpoint 200,
		                // old start 100, scale 1 to 1.5 gives 200-100×1.5 = 50.
		                fNewStartX=m_centerX-(m_centerX-m_fOldStartX)/m_fOldScale/m_fDensity*fNewScale*m_fDensity;
		        		fNewStartY=m_centerY-(m_centerY-m_fOldStartY)/m_fOldScale/m_fDensity*fNewScale*m_fDensity;  		
		                
		                m_fStartX=fNewStartX;
		                m_fStartY=fNewStartY;
		                m_fScale=fNewScale;
		                invalidate();
		                return true;
		            }  
		        }
    	}
        
        return false;
    }  
    @Override  
    public boolean onKeyUp(int keyCode,KeyEvent event) {  
        // Back slides the panel out to the right, and the animation end sends -1.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            DoCancelMoveWnd(true);
            return true;  
        }  
        return super.onKeyUp(keyCode, event);
   }
	/**
	 * Obtained on the first touch down inside the panel and cleared on later ones, so one tracker
	 * is reused for every drag.
	 */
	private VelocityTracker vTracker = null;
	/**
	 * Minimum horizontal speed in pixels per second for a drag to count as a fling.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1600;
}
