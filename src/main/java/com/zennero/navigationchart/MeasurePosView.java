/*
 * Draws a floating box with a dark title bar and a white body that shows a latitude and longitude
 * in degrees and decimal minutes, and lets the user drag it, pinch-resize it or fling it away.
 * OpenMeasureInfoWnd takes focus and hides the coordinates until SetValue supplies a position.
 * Drags and pinches change m_fStartX, m_fStartY and m_fScale, which onDraw clamps to the view
 * except during a pinch. A finished move or pinch reports them through OnCommandListener with
 * command 0, and closing by double tap, fling or Back sends -1, so a listener must be set before
 * any of these run.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

public class MeasurePosView extends View {

	private Paint mpaint;
	private float m_fDensity;		// 显示密度，调整显示字体及间距，不随m_fScale变化。
	private float m_fScale=1.0f;//缩放百分比	
	
	private float m_fStartX=0;	//坐标零点位置，包括标题区
	private float m_fStartY=0;
	private float m_fWidth=132; //64*2+4
	private float m_fHeight=64;
	/**
	 * Height in dp of the dark title strip at the top of the box; the coordinates are drawn in the
	 * body below it.
	 */
	private float m_fTitleHeight=24;

	/**
	 * Gets 0 after a drag or pinch ends and -1 when the box closes, with the view given to
	 * OpenMeasureInfoWnd and the current scale and top-left corner in pixels.
	 */
	public interface OnCommandListener {
		void OnCommand(int nCommandId,View aview,
					   float afScale,float afLeft,float afTop);
	}
	
	private OnCommandListener mCommand = null;

	public MeasurePosView(Context context){
		super(context);

	    final ViewConfiguration configuration = ViewConfiguration.get(getContext());
    	mTouchSlop = configuration.getScaledTouchSlop();
    	
		m_fDensity = context.getResources().getDisplayMetrics().density;
		mpaint=new Paint();
	}

	public void setOnCommandListener(OnCommandListener a_OnCommandListener) {
		this.mCommand = a_OnCommandListener;
	}

	private View m_view;	

	/**
	 * Position in decimal degrees; a negative latitude is drawn as S and a negative longitude as
	 * W.
	 */
	float	m_latitude,m_longitude;
	/**
	 * While true, onDraw stops after the title bar; OpenMeasureInfoWnd sets it and SetValue clears
	 * it.
	 */
	boolean m_bFirstFlag=true;
	float   m_fDistance=0,m_fBearing=0,m_fLocalBearing=0;

	/**
	 * Keeps the view that each listener call hands back; touch-mode focus is needed for onKeyUp to
	 * receive the Back key.
	 */
	void OpenMeasureInfoWnd(View aview,int anCanvasWidth,int anCanvasHeight){
		m_view=aview;
		m_bFirstFlag=true;

		setFocusableInTouchMode(true);//可以 获得焦点， 获得 KEY 事件          
		requestFocus();
	}

	/**
	 * Includes the current zoom, so with density 2 and scale 1.5 the 132 dp width becomes 396 px.
	 */
	float dip2px(float dipValue) {
		return dipValue * m_fDensity * m_fScale;
	}

	/**
	 * Restores a saved scale and corner, such as values from an earlier OnCommand; onDraw still
	 * clamps them on the next draw.
	 */
	void SetScaleAndXY(float afScale,int anStartX,int anStartY){
		m_fScale=afScale;		
		m_fStartX=anStartX;
		m_fStartY=anStartY;
	}

	void SetValue(float afLatitude,float afLongitude){
		m_bFirstFlag=false;
		m_latitude=afLatitude;
		m_longitude=afLongitude;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Only shrinks the scale, taking the smaller of the width and height ratios when both
		// overflow; e.g. a 200 px wide view at density 2 needs 264 px for 132 dp, so the scale
		// becomes 200/2/132, about 0.758.
		if(!m_bTestForZoom){//测试检查范围。
			if(dip2px(m_fWidth)>getWidth()){
				float m_fScaleX=getWidth()/m_fDensity/m_fWidth;
				if(dip2px(m_fHeight)>getHeight()){
					float m_fScaleY=getHeight()/m_fDensity/m_fHeight;
					if(m_fScaleX<m_fScaleY){
						m_fScale=m_fScaleX;
					}else{
						m_fScale=m_fScaleY;					
					}
				}else{
					m_fScale=m_fScaleX;
				}
			}else{
				if(dip2px(m_fHeight)>getHeight()){
					m_fScale=getHeight()/m_fDensity/m_fHeight;
				}
			}
			// Clamping runs after the fit, so the box, now no larger than the view, ends up wholly
			// inside it.
			if(m_fStartX<0)m_fStartX=0;
			if(m_fStartY<0)m_fStartY=0;
			if(m_fStartX+dip2px(m_fWidth)>getWidth()){
				m_fStartX=getWidth()-dip2px(m_fWidth);
			}
			if(m_fStartY+dip2px(m_fHeight)>getHeight()){
				m_fStartY=getHeight()-dip2px(m_fHeight);
			}
		}

		float side=dip2px(5);
		float dush=dip2px(m_fTitleHeight);
		
		float l=m_fStartX;
		float t=m_fStartY;
		float r=m_fStartX+dip2px(m_fWidth);
		float b=m_fStartY+dip2px(m_fHeight);
		String textdraw_s;
		
		RectF rc=new RectF();
		
		// The title strip and the body are filled with translucent gray and white, then a 1 dp
		// black outline is drawn around both.
		rc.set(l,t,r,t+dush);
		mpaint.setStyle(Style.FILL);
		mpaint.setARGB(192,64,64,64);
		canvas.drawRect(rc, mpaint);
		rc.set(l,t+dush,r,b);
		mpaint.setStyle(Style.FILL);
		mpaint.setARGB(192,255,255,255);
		canvas.drawRect(rc, mpaint);

		rc.set(l,t,r,b);
		mpaint.setStyle(Style.STROKE);
		mpaint.setStrokeWidth(dip2px(1));
		mpaint.setARGB(192,0,0,0);
		canvas.drawRect(rc, mpaint);
		
		mpaint.setStyle(Style.FILL);
		mpaint.setTextSize(dip2px(16));
		mpaint.setARGB(255, 255, 255, 255);
		canvas.drawText("图上经纬度", l+dip2px(6), t+dip2px(18), mpaint);

		// Before SetValue, only the frame and the title are drawn.
		if(m_bFirstFlag)return;
		
		mpaint.setTextSize(dip2px(16));
		mpaint.setARGB(255, 0, 0, 0);

		int itmp,nSign;
		float ftmp;

		if(m_latitude<0.0){
			nSign=0;//S
		}else{
			nSign=1;//N
		}
		// Splits the value into whole degrees and minutes; e.g. -31.5 gives 31 and 30.000, drawn
		// as 31°30.000S, while longitude 121.25 uses three degree digits and gives 121°15.000E.
		ftmp=Math.abs(m_latitude);
		itmp=(int)(ftmp);
		ftmp=(ftmp-itmp)*60;
		textdraw_s=String.format("%02d°%06.3f", itmp,ftmp);
		if(nSign!=0)
			textdraw_s+="N";
		else
			textdraw_s+="S";

		if(m_longitude<0.0){
			nSign=0;//W
		}else{
			nSign=1;//E
		}
		ftmp=Math.abs(m_longitude);
		itmp=(int)(ftmp);
		ftmp=(ftmp-itmp)*60;

		String textdraw_s1;
		
		textdraw_s1=String.format("%03d°%06.3f", itmp,ftmp);
		if(nSign!=0)
			textdraw_s1+="E";
		else
			textdraw_s1+="W";

		canvas.drawText(textdraw_s, l+dip2px(21),t+dush+dip2px(16), mpaint);
		canvas.drawText(textdraw_s1, l+dip2px(12),t+dush+dip2px(35), mpaint);
	}

	/**
	 * Closes at once, with no animation, reporting the current geometry as command -1.
	 */
	void CloseView(){
		mCommand.OnCommand(-1, m_view, 
				m_fScale,m_fStartX,m_fStartY);
	}

	//////////////////////////////////////////////////////////////////////////////
	private Animation translateAnimation = null;
	/**
	 * Time of the last short tap; a second tap within 1000 ms of it closes the box.
	 */
	private long afterTime = 0;
	private int beforeX,beforeY,afterX,afterY;
	private boolean bTouchDown=false;
	private float beforeWndX,beforeWndY;
	private boolean bTouchZoomDown=false;
	private int mTouchSlop;	
	
	/**
	 * Pinch baseline taken when the second finger goes down: finger distance, their midpoint, and
	 * the scale and corner at that moment.
	 */
	private float beforeLenght, afterLenght,m_centerX,m_centerY,m_fOldScale,m_fOldStartX,m_fOldStartY;

	private boolean m_bTestForZoom=false;//缩放操作中，跳过onDraw的范围检查。

    private VelocityTracker vTracker = null;
    /**
     * Compared with the X velocity from computeCurrentVelocity(1000), so the unit is pixels per
     * second.
     */
    private final float MIN_MOUSEMOVE_SPEED=1600.0f;

	/////////////////////////////////////////////
	//左右划动复位操作。
	private void DoCancelMoveWnd(boolean bSlideRight){//true 加速向右划动。
		// Slides the view its full width to one side over 300 ms; only when the animation ends is
		// -1 reported and the view hidden.
		if(bSlideRight){
			translateAnimation = new TranslateAnimation(0,getWidth(),
					0, 0);
		}else{
			translateAnimation = new TranslateAnimation(0,-getWidth(),
					0, 0);
		}
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				mCommand.OnCommand(-1, 
						m_view,
						m_fScale,
						m_fStartX,m_fStartY);	
				setVisibility(View.INVISIBLE);				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		startAnimation(translateAnimation);
	}
	//////////
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Hit area of the box; a press outside it returns false so the touch goes to views
		// underneath.
		Rect rc=new Rect();
		rc.set((int)m_fStartX, (int)m_fStartY, 
				(int)(m_fStartX+dip2px(m_fWidth)+0.5),(int)(m_fStartY+dip2px(m_fHeight)+0.5));
		
		int x=(int)(event.getX()+0.5);//这里可能超出0-宽度范围，需测试。
		int y=(int)(event.getY()+0.5);

		float dx,dy;

		if(event.getPointerCount()==1){//操作画面移动。

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if(rc.contains(x, y)){
					beforeX=x;
					beforeY=y;
					// Every move offset is applied to the corner saved at press time rather than
					// added up, so rounding does not drift.
					beforeWndX=m_fStartX;
					beforeWndY=m_fStartY;
                    
					// One tracker is reused across gestures and cleared on each new press.
					if(vTracker == null) {
                        vTracker = VelocityTracker.obtain();
                    } else {
                        vTracker.clear();
                    }

                    vTracker.addMovement(event);

					bTouchDown=true;
					return true;
				}
				return false;
			}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if(bTouchDown){
					
                    afterX = x;
                    afterY = y;

                    vTracker.addMovement(event);//handler to supervise velocity

                    dx=afterX-beforeX;
                    dy=afterY-beforeY;	
                    
					// The box follows the finger and is clamped inside the view, but the listener
					// is not told until the finger lifts.
					m_fStartX=beforeWndX+dx;
					m_fStartY=beforeWndY+dy;
					if(m_fStartX<0)m_fStartX=0;
					if(m_fStartY<0)m_fStartY=0;
					if(m_fStartX+dip2px(m_fWidth)>getRight()){
						m_fStartX=getWidth()-dip2px(m_fWidth);
					}
					if(m_fStartY+dip2px(m_fHeight)>getBottom()){
						m_fStartY=getHeight()-dip2px(m_fHeight);
					}

					invalidate();
					return true;
				}
				return false;
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				if(bTouchDown){
					/////////////////////////////////
					vTracker.addMovement(event);
                    vTracker.computeCurrentVelocity(1000);//move speed pixel/second
					/////////////////////////////////
					bTouchDown=false;
					
					afterX = x;
					afterY = y;
					dx=afterX-beforeX;
					dy=afterY-beforeY;
					// A lift within touch slop counts as a tap and puts the box back where it was
					// pressed; taps at 0 and 600 ms close it, while taps at 0 and 1500 ms only
					// record the new time.
					if(Math.abs(afterX-beforeX)<mTouchSlop&&
					   Math.abs(afterY-beforeY)<mTouchSlop){
						long ntime = System.currentTimeMillis();
						if (ntime - afterTime < 1000) {
							///////////////Close current form.
							CloseView();							
							return true;
						} else {
							afterTime = ntime;
							// 弹回原位
							m_fStartX=beforeWndX;
							m_fStartY=beforeWndY;
							invalidate();
						}
						return true;
					}
					//与水平方向夹角小于30度（tan60°=1.7321）。
					if(Math.abs(afterX-beforeX)>1.7321*Math.abs(afterY-beforeY)&&
					   Math.abs(afterX-beforeX)>3*mTouchSlop&&
					   Math.abs(vTracker.getXVelocity())>MIN_MOUSEMOVE_SPEED){//快速移动出屏幕之外。
						// A fling needs horizontal travel over 1.7321 times the vertical travel,
						// more than three slop widths, and X speed over 1600 px/s; the direction
						// follows the sign of the horizontal travel.
						if(afterX>beforeX){//向右划动
							DoCancelMoveWnd(true);								
						}else{
							DoCancelMoveWnd(false);								
						}
						return true;
					}
					/////////////////////////////////////////////////////////////////////
					//位移操作。
					m_fStartX=beforeWndX+dx;//重新位移。
					m_fStartY=beforeWndY+dy;
					if(m_fStartX<0)m_fStartX=0;
					if(m_fStartY<0)m_fStartY=0;
					if(m_fStartX+dip2px(m_fWidth)>getWidth()){
						m_fStartX=getWidth()-dip2px(m_fWidth);
					}
					if(m_fStartY+dip2px(m_fHeight)>getHeight()){
						m_fStartY=getHeight()-dip2px(m_fHeight);
					}

					// Reports the clamped new corner with command 0.
					mCommand.OnCommand(0, m_view,
									   m_fScale,m_fStartX,m_fStartY);
					
					invalidate();
					return true;
				}
				return false;
			}
		} else if(event.getPointerCount()==2){//两点时才做操作。

			float x1 = event.getX(0);
			float y1 = event.getY(0);
			float x2 = event.getX(1);
			float y2 = event.getY(1);
			float	m_fScaleX,m_fScaleY;
			dx=x2-x1;
			dy=y2-y1;
			
			switch (event.getAction()) {//不屏蔽指针索引，只在第二个手指按下时开始缩放。
			// A pinch starts only if a one-finger drag on the box is already under way; it ends
			// that drag and turns off onDraw's range check.
			case MotionEvent.ACTION_POINTER_2_DOWN:
				if(bTouchDown){
					bTouchZoomDown=true;
					bTouchDown=false;

					beforeLenght =(float)Math.sqrt(dx*dx+dy*dy);
					m_centerX=(x1+x2)/2;
					m_centerY=(y1+y2)/2;
					m_fOldScale=m_fScale;
					m_fOldStartX=m_fStartX;
					m_fOldStartY=m_fStartY;

					m_bTestForZoom=true;

					return true;
				}
				return false;
			// Either pointer-up action ends the pinch, reports the geometry and turns the range
			// check back on for the redraw.
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
				if(bTouchZoomDown){
					bTouchZoomDown=false;

					mCommand.OnCommand(0, m_view,
									   m_fScale,m_fStartX,m_fStartY);
					
					m_bTestForZoom=false;

					invalidate();
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if(bTouchZoomDown){
					afterLenght=(float)Math.sqrt(dx*dx+dy*dy);
					// Scale follows the ratio of finger distances: going from 100 px to 150 px at
					// scale 1 gives 1.5. It is kept at 0.768 or more, then shrunk so the box fits
					// the view.
					m_fScale=m_fOldScale*(afterLenght/beforeLenght);
					if(m_fScale<0.768)m_fScale=0.768f;
					//测试当m_fStarX超出界限。
					if(m_fWidth*m_fScale*m_fDensity>getWidth()){//调整大小。
						m_fScaleX=getWidth()/m_fWidth/m_fDensity;
						if(m_fHeight*m_fScale*m_fDensity>getHeight()){
							m_fScaleY=getHeight()/m_fHeight/m_fDensity;
							if(m_fScaleX<m_fScaleY){
								m_fScale=m_fScaleX;
							}else{
								m_fScale=m_fScaleY;					
							}
						}else{//高度小，取横向比例。
							m_fScale=m_fScaleX;
						}
					}else{//测试高度
						if(m_fHeight*m_fScale*m_fDensity>getHeight()){//调整大小。
							m_fScale=getHeight()/m_fHeight/m_fDensity;
						}
					}

					// Keeps the pinch midpoint still by scaling the corner's offset from it
					// (density cancels); e.g. center 300, old start 200, scale 1 to 2 gives start
					// 300-100*2=100.
					m_fStartX=m_centerX-(m_centerX-m_fOldStartX)/
							m_fOldScale/m_fDensity*m_fScale*m_fDensity;
					m_fStartY=m_centerY-(m_centerY-m_fOldStartY)/
							m_fOldScale/m_fDensity*m_fScale*m_fDensity;

					invalidate();

					return true;
				}				
				return false;
			default:
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){//捕获返回按钮。

			// Back flings the box off to the right and closes it as a swipe would.
			DoCancelMoveWnd(true);//加速向右复位。
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
