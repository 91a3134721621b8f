/*
 * Draws a floating info panel within this view's area and lets the user move, resize and dismiss
 * it by touch. The panel sits at m_fStartX, m_fStartY and measures m_fWidth by m_fHeight dp times
 * m_fScale. Its left section shows a flag bitmap, and once SetDistanceAngle has been called its
 * right section shows distance and bearing text. One finger drags the panel, a fast, mostly
 * horizontal swipe slides the view out, two taps within a second close it, and a second finger
 * pinch-zooms it around the fingers' midpoint. Position and scale are reported through
 * OnCommandListener, with command 0 after a drag or zoom and -1 on closing, so a listener must be
 * set before those gestures finish.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class DestinationView extends View {
	private View m_view;	
	private OnCommandListener mCommand = null;
	public interface OnCommandListener {
	      void OnCommand(int command, View view, float fScale,float fStartX,float fStartY); 
	}
	public void setOnCommandListener(OnCommandListener listener) {
		mCommand = listener;
	}
	
	/**
	 * Default panel scale and top-left corner in pixels, used until SetScaleAndXY or MoveToXY
	 * changes them.
	 */
	private float m_fScale = 1.25f;
	private float m_fStartX = 100;
	private float m_fStartY = 100;
	/**
	 * Panel size in dp before scaling; dip2px turns it into pixels.
	 */
	private float m_fWidth = 154;
	private float m_fHeight = 40; 
	/**
	 * Scale and corner saved when a pinch starts; each zoom move is computed from them.
	 */
	private float m_fOldScale;
	private float m_fOldStartX;
	private float m_fOldStartY;
	private float m_centerX;
	private float m_centerY;	//用于缩放开窗双指的中心
	/**
	 * True during a pinch, so onDraw skips its fitting and clamping and the panel can follow the
	 * fingers; the clamping runs at pointer up instead.
	 */
	private boolean m_bTestForZoom = false;
	private float m_PenWidth = 1.2f;
	
	private final int m_framePenColor = 0xFF000080;
	private final int m_textColor = 0xFF606060;
    private final int BACKGROUND_COLOR = 0xF0F0F0F0;

	private Bitmap bmpFlag;

	public DestinationView(Context context) {
		super(context);
		
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		
		m_fDensity = context.getResources().getDisplayMetrics().density;
		bmpFlag = BmpProcess.getBitmap(context, -1, "R.drawable.ic_destination2");
	}
	
	void setView(View view){
		m_view = view;
	}
	
	public int[] GetStartXY(){
		int[] nXY = new int[2];
		nXY[0] = (int)m_fStartX;
		nXY[1] = (int)m_fStartY;
		return nXY;
	}
	
	public void MoveToXY(int posX,int posY){
		m_fStartX = posX;
		m_fStartY = posY;
		invalidate();
	}
	
	/**
	 * Unlike MoveToXY, this does not call invalidate, so the caller must trigger a redraw.
	 */
	public void SetScaleAndXY(float fScale,int posX,int posY){
		m_fScale = fScale;
		m_fStartX = posX;
		m_fStartY = posY;
	}
	private float m_fDensity;//屏幕密度
	/**
	 * Every panel size passes through here, so changing m_fScale resizes the whole panel; e.g.
	 * density 2 and scale 1.25 turn the 154 dp width into 385 px.
	 */
	private int dip2px(float dpValue) {
	     return (int) (dpValue * m_fDensity * m_fScale+0.5);
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//保证开窗的大小不会超过view的宽高
		if(!m_bTestForZoom){ 
			// Shrinks the scale until the panel fits the view, taking the smaller of the width and
			// height ratios when both overflow; e.g. a 300 px wide view at density 2 gives
			// 300/2/154, about 0.97. This fit does not apply the 0.768 minimum used by pinch zoom.
			if(dip2px(m_fWidth)>getWidth()){ 
				float fScale1 = getWidth()/m_fDensity/m_fWidth;
				if(dip2px(m_fHeight)>getHeight()){
					float fScale2 = getHeight()/m_fDensity/m_fHeight;
					if(fScale1 < fScale2)
						m_fScale = fScale1;
					else
						m_fScale = fScale2;
				}else{ 
					m_fScale = fScale1; 
				} 
			}else if(dip2px(m_fHeight)>getHeight()){
				m_fScale = getHeight()/m_fDensity/m_fHeight;
			}
			
			// Then moves the corner back inside the view, left and top first, then right and
			// bottom.
			if(m_fStartX < 0){
				m_fStartX = 0;
			}
			if(m_fStartY < 0){
				m_fStartY = 0;
			} 
			if(m_fStartX + dip2px(m_fWidth) > getWidth()){
				m_fStartX = getWidth()-dip2px(m_fWidth); 
			} 
			if(m_fStartY + dip2px(m_fHeight) > getHeight()){
				m_fStartY = getHeight()-dip2px(m_fHeight);
			}
		}
		
		
		Paint mPaint = new Paint();
		int x1,y1,x2,y2;
		x1 = (int) m_fStartX;
		y1 = (int) m_fStartY;
		x2 = x1 + dip2px(m_fWidth);
		y2 = y1 + dip2px(m_fHeight);
		mPaint.setStyle(Paint.Style.FILL);
	    mPaint.setColor(BACKGROUND_COLOR);
	    RectF r = new RectF();
	    r.set(x1, y1, x2, y2);
	    canvas.drawRect(r, mPaint);
		
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(dip2px(m_PenWidth));
		mPaint.setColor(m_framePenColor);
		canvas.drawRect(r, mPaint);
		
		// The divider sits 0.8 times the panel height from the left edge, separating the flag
		// section from the text section.
		float fLinePos = m_fHeight*0.8f;
		float fHeight = m_fHeight;
		
		// dip2px returns an int, so the divider pen is two thirds of the frame pen, rounded down;
		// e.g. 3 px gives 2 px.
		mPaint.setStrokeWidth(dip2px(m_PenWidth)*2/3);
		canvas.drawLine(x1+dip2px(fLinePos), y1, x1+dip2px(fLinePos), y2, mPaint);
		
		int w, h;
		Rect    rcSrc,rcDest;//源矩形目标矩形  
         
		//画旗
		rcSrc = new Rect();
		rcDest = new Rect();
	    int iOldFlagWidth = bmpFlag.getWidth();
		int iOldFlagHeight = bmpFlag.getHeight();
        rcSrc.set(0,0,iOldFlagWidth,iOldFlagHeight);//设置源矩形  
        float fFlagScale = 0.6f*dip2px(m_fHeight);  //旗高为窗高的0.6倍
        // Dividing by the bitmap height gives one factor for both sides, keeping the flag's aspect
        // ratio.
        fFlagScale /= iOldFlagHeight;
        w = (int)(iOldFlagWidth*fFlagScale+0.5);
        h = (int)(iOldFlagHeight*fFlagScale+0.5);
       
        // Centres the flag in the left section: half the divider offset across and half the panel
        // height down.
        rcDest.set(x1+dip2px(fLinePos)/2-w/2,y1+dip2px(fHeight)/2-h/2,x1+dip2px(fLinePos)/2+w/2,y1+dip2px(fHeight)/2+h/2);
        canvas.drawBitmap(bmpFlag, rcSrc, rcDest, mPaint);
        
		// Until the first SetDistanceAngle call, only the frame, divider and flag are drawn.
		if( !m_bCreatedFirst )return;
		
		x1 = (int)(m_fStartX+dip2px(fLinePos+2)+0.5);
		float fTextTop = m_fStartY+dip2px(1);
		
		mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(m_textColor);

        float textSize = dip2px(16);
        mPaint.setTextSize(textSize);
    	
		// Without a ship position, a single message line is drawn near the panel's vertical middle
		// instead of two lines.
		if( !m_bGPSokFlag ){
			canvas.drawText("没有当前船位!",x1, (y1+y2)/2+textSize/2-dip2px(4), mPaint);
		}else if( (int)(m_fDistance*1852+0.5) < 999 ){
			// m_fDistance is in nautical miles, so multiplying by 1852 gives metres; below 999 m
			// the distance is shown in metres, e.g. 0.5 gives 926. Bearings are rounded and
			// zero-padded to three digits.
			canvas.drawText(String.format("%d米/%03d度",(int)(m_fDistance*1852+0.5),(int)(m_fBearing+0.5)),x1, fTextTop+textSize, mPaint);
			canvas.drawText(String.format("船方位：%03d度",(int)(m_fLocalBearing+0.5)),x1, fTextTop+textSize*2+dip2px(1), mPaint);
		}else{
			String strDistance;
			
			// Larger distances get fewer decimals: two below 10, one below 100 and none from 100
			// up.
			if( m_fDistance < 10 ){
				strDistance = String.format("%4.2f海里/%03d度",m_fDistance,(int)(m_fBearing+0.5));
			}else if( m_fDistance < 100 ){
				strDistance = String.format("%4.1f海里/%03d度",m_fDistance,(int)(m_fBearing+0.5));
			}else{
				strDistance = String.format("%d海里/%03d度",(int)(m_fDistance+0.5),(int)(m_fBearing+0.5));
			}
			canvas.drawText(strDistance,x1, fTextTop+textSize, mPaint);
			canvas.drawText(String.format("船方位：%03d度",(int)(m_fLocalBearing+0.5)),x1, fTextTop+textSize*2+dip2px(1), mPaint);
		}
	}
	
	
	/**
	 * Reports closing with command -1 but, unlike the swipe path, does not hide the view itself.
	 */
	void CloseView(){
		mCommand.OnCommand(-1, m_view,m_fScale,m_fStartX,m_fStartY);
	}
	
	private Animation translateAnimation=null;
	/**
	 * Slides the whole view by its own width to the right or left over 300 ms; only when the
	 * animation ends is -1 reported and the view hidden.
	 */
	private void DoCancelMoveWnd(boolean bRight){
		if(bRight)
			translateAnimation= new TranslateAnimation(0f,getWidth() , 0f, 0f);
		else
			translateAnimation= new TranslateAnimation(0f,-getWidth() , 0f, 0f);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            	mCommand.OnCommand(-1, m_view,m_fScale,m_fStartX,m_fStartY);
            	setVisibility(View.INVISIBLE); 
            }
        });
		startAnimation(translateAnimation);
	}

	boolean m_bGPSokFlag = false;
	boolean m_bCreatedFirst = false;
	float m_fDistance = 0;//单位 海里
	float m_fBearing = 0;
	float m_fLocalBearing = 0;
	void SetDistanceAngle(boolean bGPSokFlag,float fDistance,float fBearing,float fLocalBearing){
		m_bGPSokFlag = bGPSokFlag;
		m_fDistance = fDistance;
		m_fBearing = fBearing;
		m_fLocalBearing = fLocalBearing;
		m_bCreatedFirst = true;
		invalidate();
	}
		
	private float beforeLenght; //两触点距离
	private float afterLenght; //两触点距离
	private float beforeWndX; //窗口相对屏幕x,y
	private float beforeWndY;
	private int beforeX;   //按下时的坐标
	private int beforeY;
	private int afterX;   //移动或抬起时的坐标
	private int afterY;
	
	private boolean bTouchDown = false;
	private boolean bTouchZoomDown = false;
	/**
	 * Time of the last tap, compared with the next tap to detect a double tap.
	 */
	private long afterTime = 0;
	private VelocityTracker vTracker = null;
	private final float MIN_MOUSEMOVE_SPEED = 1600;//真正的快速滑动速度
	private int mTouchSlop;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float fScaleNew;
		Rect rcMoveHit = new Rect();
		// The hit rectangle is rebuilt on every event from the current corner and scale.
		rcMoveHit.set((int)m_fStartX, (int)m_fStartY, (int)(m_fStartX+dip2px(m_fWidth)+0.5), (int)(m_fStartY+dip2px(m_fHeight)+0.5));
		float fPosition_x,fPosition_y;
		
		int iAction = event.getAction();  
		int iX = (int)(event.getX()+0.5);
		int iY = (int)(event.getY()+0.5);
        if(event.getPointerCount()==1){  
            if(event.getAction()==MotionEvent.ACTION_DOWN){  
            	// A press outside the panel returns false, so the event goes to whatever lies
            	// below.
            	if( !rcMoveHit.contains(iX, iY) )
            		return false;
        		
            	beforeX = iX;
        		beforeY = iY;
        		beforeWndX = m_fStartX;
        		beforeWndY = m_fStartY;
        		if(vTracker == null)
        			vTracker = VelocityTracker.obtain();
        		else 
        			vTracker.clear();
				vTracker.addMovement(event);
				
				bTouchDown = true;
        		return true;
            }else if(event.getAction()==MotionEvent.ACTION_MOVE){  
            	if(bTouchDown){
            		
            		afterX = iX;
            		afterY = iY;
            		vTracker.addMovement(event);
            		
            		float fMoveX = afterX - beforeX;
            		float fMoveY = afterY - beforeY;

            		// The corner is the position at press time plus the total finger offset since
            		// then, not a sum of small steps.
            		m_fStartX = beforeWndX + fMoveX;
            		m_fStartY = beforeWndY + fMoveY;
            		if(m_fStartX < 0){
            			m_fStartX = 0;
            		}
            		if(m_fStartY < 0){
            			m_fStartY = 0;
            		} 
            		if(m_fStartX + dip2px(m_fWidth) > getRight()){
            			m_fStartX = getWidth()-dip2px(m_fWidth); 
            		} 
            		if(m_fStartY + dip2px(m_fHeight) > getBottom()){
            			m_fStartY = getHeight()-dip2px(m_fHeight);
            		}  
            		// A drag only redraws; the listener learns the new position at release.
            		invalidate();
            		
            		return true;
            	}
            	else
            		return false;
            }else if(event.getAction()==MotionEvent.ACTION_UP){  
            	if(bTouchDown){
					vTracker.addMovement(event);
                    vTracker.computeCurrentVelocity(1000);
                    
                    bTouchDown = false;
                    
            		afterX = iX;
            		afterY = iY;
            		float fMoveX = afterX - beforeX;
            		float fMoveY = afterY - beforeY;
            		// Movement under the touch slop on both axes counts as a tap.
            		if(Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop){
            			//双击关闭窗口
            			long nowTime = System.currentTimeMillis();
                    	// Two taps less than 1000 ms apart close the panel; afterTime starts at 0,
                    	// so the first tap can never match.
                    	if(nowTime-afterTime < 1000){
                    		CloseView();
                    		return true;
                    	}
                    	// Records this tap; a single tap then restores the corner from the press,
                    	// discarding the small movement.
                    	afterTime = nowTime;
                    	
            			//no move
                    	m_fStartX = beforeWndX;
                    	m_fStartY = beforeWndY;
                		invalidate();
                    	return true;
            		}
            		//快速横向滑动则移出并关闭窗口
            		int moveSpeedX = Math.abs(afterX-beforeX);
        			int moveSpeedY = Math.abs(afterY-beforeY);
        			// 1.7321 is about the square root of 3, so the swipe must be within 30 degrees
        			// of horizontal, longer than three slops and faster than 1600 px/s
        			// horizontally; e.g. 120 px across and 40 px down passes the angle test, since
        			// 120 > 69.3.
        			if(moveSpeedX > 1.7321*moveSpeedY
        					 && moveSpeedX > 3*mTouchSlop
        					 && Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED){

            			if(afterX>beforeX){
            				DoCancelMoveWnd(true);
            			}else{
            				DoCancelMoveWnd(false);
            			}
        				return true;
        			}
            		// An ordinary drag end: set the final corner, clamp it into the view, then
            		// report command 0.
            		m_fStartX = beforeWndX + fMoveX;
            		m_fStartY = beforeWndY + fMoveY;
            		if(m_fStartX < 0){
            			m_fStartX = 0;
            		}
            		if(m_fStartY < 0){
            			m_fStartY = 0;
            		} 
            		if(m_fStartX + dip2px(m_fWidth) > getWidth()){
            			m_fStartX = getWidth()-dip2px(m_fWidth); 
            		} 
            		if(m_fStartY + dip2px(m_fHeight) > getHeight()){
            			m_fStartY = getHeight()-dip2px(m_fHeight);
            		}
            		mCommand.OnCommand(0, m_view,m_fScale,m_fStartX,m_fStartY);
            		
            		invalidate();                    
                }else{
                    return false; 
                }
                return true; 
            }    
            return false; 
        }else if(event.getPointerCount()==2){  
            //双指缩放
        	
        	float x1 = event.getX(0);  
            float y1 = event.getY(0);  
            float x2 = event.getX(1);  
            float y2 = event.getY(1);  
            float deltaX = x2-x1;  
            float deltaY = y2-y1;  
           
            // ACTION_POINTER_2_DOWN is the pointer-down action for pointer index 1, compared here
            // against the raw action; zooming starts only if the first finger began a drag on the
            // panel.
            if(iAction==MotionEvent.ACTION_POINTER_2_DOWN){
            	if(bTouchDown){
            		bTouchZoomDown = true; 
            		// Clearing bTouchDown means the finger left after the zoom no longer drags the
            		// panel.
            		bTouchDown = false; 
	            	beforeLenght = (float) Math.sqrt( deltaX*deltaX + deltaY*deltaY );//获取两点的长度  
	            	m_centerX = (x1 + x2) / 2;  //获取两点连成直线的中点  
	                m_centerY = (y1 + y2) / 2;  
	                
	                m_fOldScale = m_fScale;
	                m_fOldStartX = m_fStartX; 
	                m_fOldStartY = m_fStartY; 
	                m_bTestForZoom = true;
	            	return true;
            	}else
            		return false;
            }else if(iAction==MotionEvent.ACTION_MOVE) {
            	if(bTouchZoomDown){
	            	afterLenght = (float) Math.sqrt( deltaX*deltaX + deltaY*deltaY );//获取两点的长度  
	            	// The new scale follows the change in finger distance since the pinch began;
	            	// e.g. fingers going from 200 to 300 px apart take scale 1.25 to 1.875. The
	            	// scale is raised to at least 0.768, then fitted to the view as in onDraw,
	            	// which can lower it again.
	            	fScaleNew = m_fOldScale * (afterLenght / beforeLenght);//准备放大的倍数  
	            	if(fScaleNew < 0.768)
	            		fScaleNew = 0.768f;
	            	
	            	if(m_fWidth*fScaleNew*m_fDensity > getWidth()){
	            		float fScale1 = getWidth()/m_fWidth/m_fDensity;
						if(m_fHeight*fScaleNew*m_fDensity > getHeight()){
							float fScale2 = getHeight()/m_fHeight/m_fDensity;
							if(fScale1 < fScale2)
								fScaleNew = fScale1;
							else
								fScaleNew = fScale2;
						}else{
							fScaleNew = fScale1;
						}
					}else if(m_fHeight*fScaleNew*m_fDensity > getHeight()){
						fScaleNew = getHeight()/m_fHeight/m_fDensity;
					}
					
					// Keeps the panel point under the pinch midpoint fixed by scaling its offset
					// from the midpoint by new over old scale, so the density terms cancel; e.g.
					// midpoint 400, old corner 300, scale 1.25 to 1.875 gives a corner of 250.
					fPosition_x =  m_centerX - ((m_centerX - m_fOldStartX)/m_fOldScale/m_fDensity)*fScaleNew*m_fDensity ;
		        	fPosition_y =  m_centerY - ((m_centerY - m_fOldStartY)/m_fOldScale/m_fDensity)*fScaleNew*m_fDensity ;
		        	 
		        	m_fStartX = fPosition_x;
		        	m_fStartY = fPosition_y;
		        	m_fScale = fScaleNew;
	            
		        	invalidate();
		        	return true;
            	}else
            		return false;
            }else if(iAction==MotionEvent.ACTION_POINTER_UP||iAction==MotionEvent.ACTION_POINTER_2_UP||iAction==MotionEvent.ACTION_CANCEL) {
            	// Pointer up or cancel ends the zoom: the corner is clamped into the view, command
            	// 0 is reported, and onDraw's fitting is turned back on.
            	if(bTouchZoomDown)
            	{
            		bTouchZoomDown = false;
            		if(m_fStartX < 0){
            			m_fStartX = 0;
            		}
            		if(m_fStartY < 0){
            			m_fStartY = 0;
            		} 
            		if(m_fStartX + dip2px(m_fWidth) > getWidth()){
            			m_fStartX = getWidth()-dip2px(m_fWidth); 
            		} 
            		if(m_fStartY + dip2px(m_fHeight) > getHeight()){
            			m_fStartY = getHeight()-dip2px(m_fHeight);
            		}
					
                	mCommand.OnCommand(0, m_view,m_fScale,m_fStartX,m_fStartY);
                    m_bTestForZoom = false;
                    invalidate();
                    return true;
                }else
                    return false;
            }     
        }  
        return false; 
	}	
}
