/*
 * Draws a floating panel of route figures (bearing, course, speed, drift, cross-track offset,
 * distance and time to go) with a wide button, and lets the user drag, pinch-zoom, double-tap or
 * fling it. Sizes are given in dp and converted through dip2px, which multiplies by both screen
 * density and the current panel scale, so m_fScale and m_fStartX/m_fStartY drive all drawing and
 * hit-testing. Touch handling updates that shared state and calls invalidate. It reports results
 * through the OnCommandListener with code 0 for a new position or scale, 1 for a button tap and -1
 * when the panel is dismissed, passing the host view given to setView. Nothing is drawn until
 * SetScaleAndXY has been called.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class CourseRouteView extends View {
	
	private Handler handler;
	private Timer timer;
	private TimerTask task;
	
    /**
     * Receives the panel's commands; x and y are the panel's top-left corner in view pixels and
     * scale is the current zoom factor.
     */
    public interface OnCommandListener
    {
        public void OnCommand(int command, View parent, float scale, float x, float y);
    }	
    private OnCommandListener mCommand = null;
    /**
     * Gate for onDraw; only SetScaleAndXY sets it, so the panel stays blank until an initial scale
     * and position are given.
     */
    boolean 		bDraw  = false;
	
	/**
	 * Zoom factor that dip2px applies on top of density; onDraw and pinch handling rewrite it so
	 * the panel fits inside the view.
	 */
	private float 		m_fScale= 1.25f;
	private RouteData   m_RouteData = null;
    /**
     * Top-left corner of the panel in view pixels.
     */
    private float 		m_fStartX = 0F;
    private float 		m_fStartY = 0F;        
	/**
	 * Unscaled panel size in dp; every layout offset in the Draw methods is placed inside this 100
	 * by 154 box.
	 */
	private float 		m_fWidth = 100F;
	private float 		m_fHeight = 154F;
	/**
	 * True while a pinch is in progress, which stops onDraw from auto-fitting and clamping so the
	 * pinch math alone controls scale and position.
	 */
	private boolean		m_bTestForZoom = false; 	
	private boolean		m_bStartRoute = false;	
	private boolean		m_bPressButton  = false;
	
	private int			m_framePenColor;
	private int			m_textPenColor;
	private int			m_buttontextColor;
    private final int 	BACKGROUND_COLOR = 0xe0e0e0e0;  // background    	
    private int			m_PenWidth = 1;
    
    /**
     * Scale, corner and pinch midpoint captured when the second finger lands; each pinch move is
     * computed from these rather than from the previous move, so rounding does not build up.
     */
    private float  	m_fOldScale;
    private float  	m_fOldStartX;
    private float 	m_fOldStartY;        
    private float 	m_centerX;
    private float 	m_centerY;
    
    /**
     * Finger and panel positions at touch-down, plus finger spacing at pinch start and during the
     * pinch.
     */
    private float beforeWndX,beforeWndY,beforeLenght,afterLenght;    
    private int beforeX,beforeY,afterX,afterY;
    
    private Animation translateAnimation  = null;
    private View 	m_view;
    
    private boolean bTouchDown = false;
    private boolean bTouchZoomDown = false;
    /**
     * Time of the last accepted tap, used to recognise a second tap within 500 ms as a double tap.
     */
    private long afterTime = 0;
	private VelocityTracker vTracker = null;
	
    /**
     * Minimum horizontal fling speed in pixels per second, compared with the tracker after
     * computeCurrentVelocity(1000).
     */
    private final float MIN_MOUSEMOVE_SPEED = 1600;
    
    private int mTouchSlop;
	private float m_fDensity;    
	
	private Bitmap button1bmp1,button1bmp2;
	
	/**
	 * Screen rectangle of the button as last drawn; hit tests read it, so they follow the most
	 * recent onDraw.
	 */
	private Rect	m_RectButton;    
    
    public CourseRouteView(Context context) {
        super(context);
        
         // The view's own RouteData, which SetData copies into.
         m_RouteData = new RouteData();
         mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
         
         m_fDensity = context.getResources().getDisplayMetrics().density;   
         
         button1bmp1 = decodeRawBitmap(R.raw.ic_longbutton);	
         button1bmp2 = decodeRawBitmap(R.raw.ic_longbutton_press);
         
         m_RectButton = new Rect();
         
    	 bDraw = false;        
    }
    
    /**
     * Opens a raw resource, decodes it and closes the stream even if decoding throws; a failure to
     * close is ignored because decoding has already finished.
     */
    private Bitmap decodeRawBitmap(int id)
    {
    	InputStream is = getResources().openRawResource(id);
    	try {
    		return BitmapFactory.decodeStream(is);
    	} finally {
    		try {
    			is.close();
    		} catch (IOException e) {
    		}
    	}
    }
    
    public void setOnCommandListener(OnCommandListener commandListener)
    {
        mCommand = commandListener;
    }
    
    void setView(View v)
    {
    	m_view = v;
    }

    /**
     * Converts dp to pixels including the zoom, rounding to nearest; e.g. density 2 and scale 1.25
     * turn 100 dp into 100*2*1.25+0.5 = 250.5, truncated to 250.
     */
    private int dip2px(float a)
    {
    	return (int)(a * m_fDensity * m_fScale + 0.5);
    }
    
    /**
     * Moves the panel without touching the scale; onDraw may still clamp the new corner into the
     * view.
     */
    public void MoveToXY(int x,int y)
    {
        m_fStartX = x;
        m_fStartY = y;
        invalidate();
    }
    
    /**
     * Sets scale and corner and enables drawing; onDraw may still lower the scale or clamp the
     * corner so the panel fits.
     */
    public void SetScaleAndXY(float fScale,int x,int y)
    {
        m_fScale = fScale;
        m_fStartX = x;
        m_fStartY = y;  
        
        bDraw = true;
        invalidate();
    }    

    /**
     * Copies each field into the view's own RouteData instead of keeping the caller's object, then
     * redraws.
     */
    public void SetData(RouteData data)
    {
    	m_RouteData.m_nType 	= data.m_nType;
    	m_RouteData.m_fBearing 	= data.m_fBearing;
    	m_RouteData.m_fCourse 	= data.m_fCourse;
    	m_RouteData.m_nOffset 	= data.m_nOffset;
    	m_RouteData.m_fSpeed 	= data.m_fSpeed;
    	m_RouteData.m_fSubSpeed = data.m_fSubSpeed;
    	m_RouteData.m_fDTG 		= data.m_fDTG;
    	m_RouteData.m_nETA 		= data.m_nETA;
    	
    	invalidate();
    }    
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (!bDraw) return;
        
        // Colors are reset on each draw that passes the bDraw check.
        m_framePenColor = 0xff202020;  
        m_textPenColor = 0xff005a00;  
        m_buttontextColor = 0xa0202020;
        

        if (!m_bStartRoute) {
        	m_framePenColor = 0xff202020;
        	m_textPenColor = 0xff005a00;
        }
        
        // 自动进行缩放&位置调整
        if (!m_bTestForZoom) {
	        // Outside a pinch, lowers the scale when the panel overflows; e.g. a view 200 px wide,
	        // density 2 and width 100 dp give 200/2/100 = 1.0, a 200 px panel. When both sides
	        // overflow the smaller ratio wins; a panel that already fits keeps its scale.
	        if (dip2px(m_fWidth) > this.getWidth()) {
	        	float fScale1 = (float)this.getWidth()/m_fDensity/m_fWidth; 
	        	if (dip2px(m_fHeight) > this.getHeight()) {
	        		float fScale2 = (float)this.getHeight()/m_fDensity/m_fHeight; 
	        		
	        		// 两个缩放参数，取较小的
	        		m_fScale = (fScale1<fScale2?fScale1:fScale2);
	        	} else {
	        		m_fScale = fScale1;
	        	}
	        }
	        else {
	        	if (dip2px(m_fHeight) > this.getHeight()) {
	        		m_fScale = (float)this.getHeight()/m_fDensity/m_fHeight; 
	        	}        	
	        }
	        // Then clamps the corner so the panel lies inside the view, pulling it back from the
	        // right or bottom edge by the panel's pixel size.
	        if (m_fStartX < 0) m_fStartX = 0;
	        if (m_fStartY < 0) m_fStartY = 0;
	        if (m_fStartX + dip2px(m_fWidth) > this.getWidth()) {
	        	m_fStartX = this.getWidth()-dip2px(m_fWidth);
	        }
	        if (m_fStartY + dip2px(m_fHeight) > this.getHeight()) {
	        	m_fStartY = this.getHeight()-dip2px(m_fHeight);
	        }
        }
        
	    DrawRouteWnd(canvas,(int)m_fStartX,(int)m_fStartY);               
    }
    
    /**
     * Paints the background, the four frame rules with captions, the figures for the route type
     * and the button, all offset from startx/starty. Type 1 shows only bearing and speed, type 2
     * shows every figure, and any other type leaves the frame without values.
     */
    void DrawRouteWnd(Canvas canvas,int startx, int starty) {
    	// 根据缩放值计算线宽 
		m_PenWidth = (int)((double)dip2px(0.75f) + 0.5);
		
		Rect rc = new Rect();
		rc.set(startx, starty, startx+dip2px(m_fWidth),starty+dip2px(m_fHeight));
		
		Paint paint=new Paint();
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(BACKGROUND_COLOR); // 背景框
		
		RectF rcf = new RectF();		
		rcf.set(rc.left,rc.top,rc.right,rc.bottom);
		
		canvas.drawRect(rcf,paint);
		
		// 绘制框架
		DrawFrame(canvas,startx, starty);
		
		// 绘制文本，
		if (m_RouteData.m_nType == 1) {
			DrawBearing(canvas,(float)startx,(float)starty,m_RouteData.m_fBearing);
			DrawSpeed(canvas,(float)startx,(float)starty,m_RouteData.m_fSpeed);
		} else 	if (m_RouteData.m_nType == 2) {
			DrawBearing(canvas,(float)startx,(float)starty,m_RouteData.m_fBearing);
			DrawCourse(canvas,(float)startx,(float)starty,m_RouteData.m_fCourse);
			
			DrawSpeed(canvas,(float)startx,(float)starty,m_RouteData.m_fSpeed);
			DrawSubSpeed(canvas,(float)startx,(float)starty,m_RouteData.m_fSubSpeed);
			
			DrawOffset(canvas,(float)startx,(float)starty,m_RouteData.m_nOffset);
			DrawDTGETA(canvas,(float)startx,(float)starty,m_RouteData.m_fDTG,m_RouteData.m_nETA);		
		}
		
		DrawLongButton(canvas,startx,starty,m_bPressButton);
    }
    
    
	/**
	 * Speed is right-aligned: its measured width is subtracted so the text ends 51 dp from the
	 * panel's left edge whatever the digit count.
	 */
	void DrawSpeed(Canvas canvas,float left, float top,float speed)
	{
		int penColor = m_textPenColor;
		
		Paint paint=new Paint();
		paint.setColor(penColor);
		
		int fontsize = (int)dip2px(20);
		
		paint.setStyle(Paint.Style.FILL);
		
		paint.setTextSize(fontsize);
		int x = (int)dip2px(51);
		int y = (int)dip2px(101);
		String s = String.format("%4.1f",speed);
		int szx = (int)paint.measureText(s);
		
		canvas.drawText(s,x+(int)left-szx,(int)top+y,paint);		
	}

	/**
	 * Drift is left-aligned from 58 dp, just right of the speed figure that ends at 51 dp.
	 */
	void DrawSubSpeed(Canvas canvas,float left, float top,float subspeed)
	{
		int penColor = m_textPenColor;
		
		Paint paint=new Paint();
		paint.setColor(penColor);
		paint.setStyle(Paint.Style.FILL);
		
		int fontsize = (int)dip2px(13);
		paint.setTextSize(fontsize);
		
		int x = (int)dip2px(58);
		int y = (int)dip2px(100);
		String s = String.format("%4.1f",subspeed);
		canvas.drawText(s,x+(int)left,(int)top+y,paint);		
	}	
	
	/**
	 * Bearing is rounded to the nearest degree and zero-padded to three digits, e.g. 7.6 gives 8
	 * and "008°", then right-aligned to end 55 dp in.
	 */
	void DrawBearing(Canvas canvas, float left, float top,float bearing)
	{
		int penColor = m_textPenColor;
		
		Paint paint=new Paint();
		paint.setColor(penColor);
		
		int fontsize = (int)dip2px(20);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(fontsize);
		
		int x = (int)dip2px(55);
		int y = (int)dip2px(34);
		String s = String.format("%03d°",(int)(bearing+0.5));
		int szx = (int)paint.measureText(s);

		canvas.drawText(s,x+(int)left-szx,(int)top+y,paint);				
	}
	
	/**
	 * Course keeps one decimal in a five-wide field and is right-aligned to end 91 dp in, on the
	 * same baseline as the bearing.
	 */
	void DrawCourse(Canvas canvas,float left,float top,float course)
	{
		int penColor = m_textPenColor;
		
		Paint paint=new Paint();
		paint.setColor(penColor);
		paint.setStyle(Paint.Style.FILL);
		int fontsize = (int)dip2px(11);		
		paint.setTextSize(fontsize);
		
		int x = (int)dip2px(91);
		int y = (int)dip2px(34);
		String s = String.format("%5.1f°",course);
		int szx = (int)paint.measureText(s);
		canvas.drawText(s,x+(int)left-szx,(int)top+y,paint);					
	}
	
	/**
	 * Draws the pressed or normal bitmap at 92% of the panel width, centered horizontally and 132
	 * dp below the top, and stores that rectangle in m_RectButton for hit tests. The caption is
	 * centered on it horizontally, and its baseline sits half a font size below the button's
	 * middle, less 1 dp.
	 */
	void DrawLongButton(Canvas canvas,float left,float top,boolean bSelected)
	{
		Paint paint=new Paint();
		Rect rc = new Rect();
		
		if (bSelected) {
			rc.set(0, 0, button1bmp2.getWidth(),button1bmp2.getHeight()); 
			
			int nWidth,nHeight;
			int nLeft,nTop;
			nWidth = (int)(dip2px(m_fWidth) * 0.92f);
			// Height follows width by the bitmap's proportions in integer math, e.g. a 400x100
			// bitmap at 230 px wide gives 230*100/400 = 57.
			nHeight = nWidth * button1bmp2.getHeight() / button1bmp2.getWidth();
        
			nLeft = (int)left + (dip2px(m_fWidth)-nWidth)/2;
			nTop = (int)top + dip2px(132);
			
			m_RectButton.set(nLeft, nTop, nLeft+nWidth, nTop+nHeight);

			canvas.drawBitmap(button1bmp2, rc, m_RectButton, paint);
		} else {
			rc.set(0, 0, button1bmp1.getWidth(),button1bmp1.getHeight());        
			
			int nWidth,nHeight;
			int nLeft,nTop;
			nWidth = (int)(dip2px(m_fWidth) * 0.92f);
			nHeight = nWidth * button1bmp1.getHeight() / button1bmp1.getWidth();
        
			nLeft = (int)left + (dip2px(m_fWidth)-nWidth)/2;
			nTop = (int)top + dip2px(132);

			m_RectButton.set(nLeft, nTop, nLeft+nWidth, nTop+nHeight);
        
			canvas.drawBitmap(button1bmp1, rc, m_RectButton, paint);
		}
		
		int penColor = m_buttontextColor;
		paint.setColor(penColor);
		
		int fontsize = (int)dip2px(9);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(fontsize);
		String s = "调整航线顺序";
		
		int szx = (int)paint.measureText(s);
		canvas.drawText(s,(int)left + (dip2px(m_fWidth) - szx)/2,(m_RectButton.top+m_RectButton.bottom)/2 + fontsize/2 - dip2px(1),paint);	
	}
	
	/**
	 * Distance to go is in meters; above 1852 m (one nautical mile) it is shown in nautical miles
	 * with one decimal, e.g. 3704 becomes "2.0nm" padded to six characters, otherwise as whole
	 * meters. The distance ends at 62 dp, the slash starts there and the ETA value follows from 66
	 * dp.
	 */
	void DrawDTGETA(Canvas canvas,float left, float top,float dtg, int eta)
	{
		int penColor = m_textPenColor;
		
		Paint paint=new Paint();
		paint.setColor(penColor);
		int fontsize = (int)dip2px(12);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(fontsize);
		
		String s;
		
		if (dtg > 1852) {
			s = String.format("%6.1fnm",dtg/1852);
		} else {
			s = String.format("%dm",(int)dtg);
		}

		int szx = (int)paint.measureText(s);
		int x = (int)dip2px(62);
		int y = (int)dip2px(127);
		
		canvas.drawText(s,x+(int)left-szx,(int)top+y,paint);								

		s = "/";
		x = (int)dip2px(62);
		canvas.drawText(s,x+(int)left,(int)top+y,paint);								
		
		s = String.format("%d",eta);
		x = (int)dip2px(66);
		canvas.drawText(s,x+(int)left,(int)top+y,paint);								
	}
	
	/**
	 * Draws the absolute offset centered in the panel, then a marker 28 dp right of center for
	 * zero or positive offsets and 28 dp left for negative ones, so the sign is shown by side
	 * rather than by a minus.
	 */
	void DrawOffset(Canvas canvas,float left,float top, int offset)
	{
		int penColor = m_textPenColor;
		
		Paint paint=new Paint();
		paint.setColor(penColor);
		int fontsize = (int)dip2px(22);
		int szxfont = (int)dip2px(16);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(fontsize);
		
		String s = String.format("%d",Math.abs(offset));
		int szx = (int)paint.measureText(s);
		
		int x = (int)((dip2px(m_fWidth) - szx)/2);
		int y = (int)dip2px(70);
		
		canvas.drawText(s,x+(int)left,(int)top+y,paint);	
		
		int xcenter,ycenter,xoffset;
		
		paint.setTextSize(szxfont);
		s = "◆";
		szx = (int)paint.measureText(s);		
		
		// The half-font terms cancel, so the marker's baseline sits 2 dp above the number's.
		ycenter = y - (fontsize/2) + (fontsize/2) - (int)dip2px(2);
		xoffset = ((offset>= 0)? dip2px(28) : -dip2px(28));
		xcenter = dip2px(m_fWidth) / 2 + xoffset - (szx/2);
		canvas.drawText(s,xcenter+(int)left,ycenter+(int)top,paint);
	}	
	
	
	/**
	 * Four captioned rules split the panel into bands at 10, 45, 79 and 110 dp from the top.
	 */
	void DrawFrame(Canvas canvas,int startx,int starty)
	{
		int pencolor = m_framePenColor;
		
		DrawFrameLineText(canvas,"航迹向/航线方向",startx,starty,dip2px(10),pencolor);
		DrawFrameLineText(canvas,"偏航距离(米)",startx,starty,dip2px(45),pencolor);
		DrawFrameLineText(canvas,"速度/漂移(节)",startx,starty,dip2px(79),pencolor);
		DrawFrameLineText(canvas,"DTG(米)/ETA(分)",startx,starty,dip2px(110),pencolor);
	}

	/**
	 * Centers the caption on a rule inset 2 dp from each side and draws the rule in two pieces
	 * that stop 2 dp before and resume 3 dp after the text, leaving a gap for it; the baseline is
	 * half a font size below the rule, less 1 dp.
	 */
	void DrawFrameLineText(Canvas canvas,String s,int startx,int starty,int linepos,int pencolor)
	{
		Paint paint=new Paint();
		paint.setColor(pencolor);
        
		int width = (int)dip2px(1);
		int fontsize = (int)dip2px(7);
		
		paint.setTextSize(fontsize);
		paint.setStrokeWidth(width);
		
		startx += dip2px(2);
		int linewidth = dip2px(m_fWidth)-2*dip2px(2);
        
		paint.setStyle(Paint.Style.FILL);
		int szx = (int)paint.measureText(s);
		canvas.drawText(s,startx + (linewidth - szx)/2,starty+linepos+fontsize/2 - dip2px(1),paint);
        
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(startx,starty+linepos,startx+(linewidth - szx)/2 - (int)dip2px(2),starty+linepos,paint);
		canvas.drawLine(startx+(linewidth - szx)/2 + szx + (int)dip2px(3),starty+linepos,startx+linewidth,starty+linepos,paint);
	}
	
	/**
	 * Reports dismissal with code -1 and the current scale and corner.
	 */
	void CloseView()
	{
        mCommand.OnCommand(-1,m_view,m_fScale,m_fStartX,m_fStartY);
	}	
	
	/**
	 * Slides the view by its own width to the right or left over 300 ms; only when the animation
	 * ends is -1 reported and the view hidden, so the listener hears of it after the panel has
	 * left the screen.
	 */
	private void DoCancelMoveWnd(boolean bRight)
    {
		if (bRight) {
			translateAnimation = new TranslateAnimation(0.0f,getWidth(),
					0.0f, 0.0f);
		}	
		else {
			translateAnimation = new TranslateAnimation(0.0f,-getWidth(),
					0.0f, 0.0f);			
		}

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
				mCommand.OnCommand(-1,m_view,m_fScale,m_fStartX,m_fStartY);
				setVisibility(View.INVISIBLE);
				}
		});
	
		startAnimation(translateAnimation);    	
    }
    
    /**
     * Reads the rectangle stored by the last DrawLongButton call.
     */
    boolean CheckInButton(int x, int y)
    {
    	return m_RectButton.contains(x, y);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	Rect rc = new Rect();
    	// The panel's current bounds; touches outside them are not consumed, so they reach
    	// whatever lies beneath.
    	rc.set((int)(m_fStartX),(int)(m_fStartY),(int)(m_fStartX + dip2px(m_fWidth)+0.5),(int)(m_fStartY+dip2px(m_fHeight)+0.5));
    	
		int nx = (int)((event.getX() + 0.5));
		int ny = (int)((event.getY() + 0.5));

        if (event.getPointerCount()==1) {
        	// A press inside the panel records the finger and panel positions that later moves are
        	// measured from and restarts velocity tracking; a press on the button only highlights
        	// it, and its command waits for release.
        	if (event.getAction() == MotionEvent.ACTION_DOWN){
        		if (rc.contains(nx, ny)){
        			beforeX = nx;
        			beforeY = ny;

        			beforeWndX = m_fStartX;
        			beforeWndY = m_fStartY;
        			
        			if (vTracker == null){
        				vTracker = VelocityTracker.obtain();
        			} else {
        				vTracker.clear();
        			}
        			vTracker.addMovement(event);        	         	
        			
        			bTouchDown = true;
        			
        			if (CheckInButton(nx,ny)) {
        				m_bPressButton = true;
        				invalidate();
        			}
        			
        			return true;
        		}
        		return false;
        	}
        	// 单点移动，则拖动窗口
        	if (event.getAction() == MotionEvent.ACTION_MOVE){
        		// Dragging moves the panel by the total finger offset since touch-down rather than
        		// by per-event steps, then clamps it into the view.
        		if (!bTouchDown)
        			return false;
        		
        		afterX = nx;
        		afterY = ny;

    	        vTracker.addMovement(event); 	        
        		
           		float dx = afterX - beforeX;
        		float dy = afterY - beforeY;
        		
    	        m_fStartX = beforeWndX + dx;
    	        m_fStartY = beforeWndY + dy;          	       	        

	        	if (m_fStartX < 0) m_fStartX = 0;
	        	if (m_fStartY < 0) m_fStartY = 0;
	        	if (m_fStartX + dip2px(m_fWidth) > getRight()) {
	        		m_fStartX = getWidth()-dip2px(m_fWidth);
	        	}
	        	if (m_fStartY + dip2px(m_fHeight) > getBottom()) {
	        		m_fStartY = getHeight()-dip2px(m_fHeight);
	        	}
	        	
        		invalidate();
        		return true;
        	}
        	
        	// Release clears the button highlight and computes velocity in pixels per second for
        	// the fling test below.
        	if (event.getAction() == MotionEvent.ACTION_UP){
        		if (!bTouchDown)
        			return false;
        		
        		m_bPressButton = false;
        		
    	        vTracker.addMovement(event); // add to the object
    	        vTracker.computeCurrentVelocity(1000);     	        
    	        
    	        bTouchDown = false;
    	        
    	        afterX = nx;
    	        afterY = ny;
    	        
        		float dx = afterX - beforeX;
        		float dy = afterY - beforeY;
        		
        		// 如果放开时的距离小于阀值,则判断为单击操作
        		if (Math.abs(afterX-beforeX) < mTouchSlop  && Math.abs(afterY-beforeY)< mTouchSlop)
        		{
    				long nNowTime = System.currentTimeMillis();
					long nDistanceTime = nNowTime - afterTime;
    				
    				if (nDistanceTime < 500) {
    					CloseView();
    					return true;
    				}
    				    				
        			afterTime = nNowTime;    			
    	        	
    	        	m_fStartX = beforeWndX;
    	        	m_fStartY = beforeWndY;   
    	        	
    	        	// 处理按钮
    	        	if (CheckInButton(nx, ny)) {
    	        		mCommand.OnCommand(1,m_view,m_fScale,m_fStartX,m_fStartY);
    	        	}
    	        	
    	        	invalidate();    	        	
    	        	return true;
        		}
        		
        		// 计算角度
        		int j = Math.abs(afterX - beforeX);
        		int k = Math.abs(afterY - beforeY);
        
        		// 如果是水平移动
        		if ((j > 1.7321 * k) && (j > 3 * this.mTouchSlop) && (Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED)) {
        			if (afterX > beforeX) {
        				DoCancelMoveWnd(true);        			
        			}
        			else {
        				DoCancelMoveWnd(false);
        			}  			

        			return true;
        		}        		
        		
    	        // Any other release keeps the dragged corner, clamps it into the view and reports
    	        // it with command 0.
    	        m_fStartX = beforeWndX + dx;
    	        m_fStartY = beforeWndY + dy;
	        	
	        	if (m_fStartX < 0) m_fStartX = 0;
	        	if (m_fStartY < 0) m_fStartY = 0;
	        	if (m_fStartX + dip2px(m_fWidth) > this.getWidth()) {
	        		m_fStartX = this.getWidth()-dip2px(m_fWidth);
	        	}
	        	if (m_fStartY + dip2px(m_fHeight) > this.getHeight()) {
	        		m_fStartY = this.getHeight()-dip2px(m_fHeight);
	        	}	        	

        		// 直接返回修改后的坐标
 	        	mCommand.OnCommand(0,m_view,m_fScale,m_fStartX,m_fStartY);        		
        		invalidate();
        		return true;
        	}
        } 
        else if (event.getPointerCount()==2) {
        	float x0 = event.getX(0);
    		float y0 = event.getY(0); // 事件触发的坐标
    		
    		float x1 = event.getX(1);
    		float y1 = event.getY(1); // 事件触发的坐标
    		
    		float x = x1-x0;
    		float y = y1-y0;
        	
            switch (event.getAction()) {
            // A second finger starts a pinch only if the first finger began inside the panel; it
            // ends the drag and snapshots spacing, midpoint, scale and corner so each move scales
            // from this starting state.
            case MotionEvent.ACTION_POINTER_2_DOWN:
            	if (!bTouchDown) return false;
            	
        		bTouchZoomDown = true;
        		bTouchDown = false;
        		
            	beforeLenght = (float)Math.sqrt(x*x + y*y);	        // 两点间距离      		

        		// 取两个点的中心
        		m_centerX = (x0+x1)/2;
        		m_centerY = (y0+y1)/2;
        		
		        m_fOldScale = m_fScale;
		        m_fOldStartX = m_fStartX;
		        m_fOldStartY = m_fStartY;                  		
    
        		// Suspends onDraw's auto-fit and clamping while pinching.
        		m_bTestForZoom = true; 
                return true;
                
            // When a finger lifts, the pinch result is reported with code 0 and auto-fit resumes,
            // so the redraw clamps the panel back inside the view.
            case MotionEvent.ACTION_POINTER_UP: 
            case MotionEvent.ACTION_POINTER_2_UP:
            	if (!bTouchZoomDown) return false;
            	bTouchZoomDown = false;
            	 
            	mCommand.OnCommand(0,m_view,m_fScale,m_fStartX,m_fStartY);
            	
    	        m_bTestForZoom = false; 
    	         
            	invalidate();            	
            	return true;

            case MotionEvent.ACTION_MOVE:
            	if (!bTouchZoomDown) return false;
            	
            	afterLenght = (float)Math.sqrt(x*x + y*y );
            	
            	float fScale;
            	float fStartX, fStartY;
            	
            	// New scale is the starting scale times the ratio of finger spacings, floored at
            	// 0.768 and capped so the panel's pixel size does not exceed the view, using the
            	// same two-sided rule as onDraw.
            	float scale = afterLenght / beforeLenght;
            	fScale = m_fOldScale * scale; 
            	
            	if (fScale < 0.768) {
            		fScale = 0.768f;
            	}
	        	if (m_fWidth*fScale*m_fDensity > this.getWidth()) {
		        	float fScale1 = (float)this.getWidth()/m_fWidth/m_fDensity; 
		        	if (m_fHeight*fScale*m_fDensity > this.getHeight()) {
		        		float fScale2 = (float)this.getHeight()/m_fHeight/m_fDensity; 
		        		
		        		// 两个缩放参数，取较小的
		        		fScale = (fScale1<fScale2?fScale1:fScale2);
		        	} else {
		        		fScale = fScale1;
		        	}
	        	} else {
	        		if (m_fHeight*fScale*m_fDensity > this.getHeight()) {
	        			fScale = (float)this.getHeight()/m_fHeight/m_fDensity; 
	        		}  
	        	}
            	
            	
    	        // Keeps the content under the pinch midpoint fixed: the corner's distance from the
    	        // midpoint scales by fScale/m_fOldScale, with the density factors cancelling; e.g.
    	        // midpoint 300, old corner 100, scale 1 to 1.5 gives 300 - 200*1.5 = 0.
    	        fStartX = m_centerX - (m_centerX-m_fOldStartX)/m_fOldScale/m_fDensity*fScale*m_fDensity;
    	        fStartY = m_centerY - (m_centerY-m_fOldStartY)/m_fOldScale/m_fDensity*fScale*m_fDensity;
    	        
    	        m_fScale = fScale;
    	        
    	        m_fStartX = fStartX;
    	        m_fStartY = fStartY;                	        	
    	    
            	invalidate();            	
            	return true;            	
            }
            return false;
        }        
        
        return false;
    }    

}
