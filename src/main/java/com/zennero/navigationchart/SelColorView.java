/*
 * Draws a 6-by-4 grid of 24 fixed color swatches and lets a single finger pick one. onDraw paints
 * the grid and highlights the cell at m_nSelectedIconNo. onTouchEvent hit-tests each down, move
 * and up against the same cell layout in window coordinates and updates that index. On release, a
 * fast, mostly horizontal drag is passed to the OnCommandListener as a left or right command
 * instead. SelectedColor and GetSelectedColor map between a color value and the shared index.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

public class SelColorView extends View{
	/**
	 * Both points are in window coordinates (touch position plus the view's offset) and belong to
	 * one gesture: set on ACTION_DOWN and ACTION_UP.
	 */
	private int beforeX,beforeY; //mouse down point
	private int afterX,afterY; //mouse up point
	private OnCommandListener mCommand = null;
	private Context nowcontext;
	/**
	 * Overwritten in the constructor by the display density before any dip2px call.
	 */
	float m_fDensity = 3.0f;
	private int m_nColorArray[];
	/**
	 * Index into m_nColorArray of the highlighted cell, row-major as row * 6 + column; -1 means no
	 * cell is highlighted.
	 */
	private int m_nSelectedIconNo = -1;
	private final int BACKGROUND_COLOR = -526345;
	private final int LINE_COLOR = -4144960;
	private final int SEL_BACKGROUND_COLOR = -10240030;
	/**
	 * Each cell steps one dip further than these sizes, and the grid lines sit in that 1-dip gap.
	 */
	private int m_subwidth = 47; // dip
	private int m_subheight = 54; // dip
	/**
	 * Swatch size in dip, centred inside each cell by onDraw.
	 */
	private int m_markwidth = 36;
	private int m_markHeight = 36;
	private int mTouchSlop; //滑动过程中认为是移动的阀值，要注意它是个像素值，而且随着不同设备的dpi而变换
	/**
	 * True only between a DOWN that landed inside the view and the next UP; MOVE and UP are
	 * declined while it is false.
	 */
	private boolean bTouchDown = false;
	private VelocityTracker vTracker = null; //获取用户手指滑动的速率
	private final float MIN_MOUSEMOVE_SPEED = 1000; //当手指滑动的速度大于这个值我们才认为手指在滑动，小于这个值得话我们认为是偶尔手指轻微抖动
		
	public interface OnCommandListener {
		// type -1: horizontal swipe, count 1 = right, -1 = left
		void OnCommand(int type, int count);
	}
	/**
	 * The UP handler calls this listener without checking it, so one must be set before a swipe
	 * can finish.
	 */
	public void setOnCommandListener(OnCommandListener l)
	{
		this.mCommand = l;
	}
	public SelColorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		nowcontext = context;
		m_fDensity = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		
		setFocusableInTouchMode(true);
		// Holds 24 entries, one per cell of the 6 x 4 grid in row-major order; the loops elsewhere
		// hard-code this count.
		m_nColorArray = new int[24];
	    m_nColorArray[0] = Color.RED;
	    m_nColorArray[1] = Color.YELLOW;
	    m_nColorArray[2] = 0xff008b8b;
	    m_nColorArray[3] = 0xff7fffd4;
	    m_nColorArray[4] = 0xfffffafa;
	    m_nColorArray[5] = Color.BLUE;
	    m_nColorArray[6] = 0xff8a2be2;
	    m_nColorArray[7] = 0xffa52a2a;
	    m_nColorArray[8] = Color.BLACK;
	    m_nColorArray[9] = 0xff7fff00;
	    m_nColorArray[10] = 0xff800000;
	    m_nColorArray[11] = 0xffff7f50;
	    m_nColorArray[12] = 0xff6495ed;
	    m_nColorArray[13] = 0xffdc143c;
	    m_nColorArray[14] = Color.CYAN;
	    m_nColorArray[15] = 0xffb8860b;
	    m_nColorArray[16] = 0xffa9a9a9;
	    m_nColorArray[17] = 0xff006400;
	    m_nColorArray[18] = 0xffffdab9;
	    m_nColorArray[19] = 0xff8b008b;
	    m_nColorArray[20] = 0xffff00ff;
	    m_nColorArray[21] = 0xff483d8b;
	    m_nColorArray[22] = 0xff2f4f4f;
	    m_nColorArray[23] = 0xffd2b48c;
	}
 
	/**
	 * Rounds to the nearest pixel, e.g. 48 dip at density 3.0 gives (int)(144.5) = 144.
	 */
	private int dip2px(float dipValue) { 
        return (int) (dipValue * m_fDensity + 0.5); 
	}
	/**
	 * Linear search for an exact ARGB match; a value not in the palette selects index 0 rather
	 * than clearing the selection.
	 */
	void SelectedColor(int iColorValue)
	{
		for(int i = 0; i < 24; i++)
		{
			if(iColorValue == m_nColorArray[i])
			{
				m_nSelectedIconNo = i;
				invalidate();
				return;
			}
		}
		m_nSelectedIconNo = 0;
		invalidate();
	}
	int GetSelectedColor()
	{
		// A touch that ended outside every cell leaves no selection; that also reads as index 0.
		return m_nColorArray[m_nSelectedIconNo < 0 ? 0 : m_nSelectedIconNo];
	}
	@Override 
	protected void onDraw(Canvas canvas){ 
	    super.onDraw(canvas); 
	    Paint paintfrm = new Paint();
	    paintfrm.setStyle(Paint.Style.FILL);
	    paintfrm.setColor(BACKGROUND_COLOR);
	    Paint paint= new Paint();
	    paint.setStyle(Paint.Style.FILL);
	    canvas.drawRect(new Rect(0,0,getWidth(),getHeight()), paintfrm); 
	    // Three horizontal and five vertical lines sit one dip before each cell boundary; at
	    // density 3.0 the first horizontal line is at 165 - 3 = 162 px.
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeWidth(dip2px(1.0f)); 
	    paint.setColor(LINE_COLOR);
       //水平线 
        for(int i = 1; i < 4; i++)
        	canvas.drawLine(0,dip2px(m_subheight + 1) * i -dip2px(1.0f), getWidth(), dip2px(m_subheight + 1) * i -dip2px(1.0f) , paint);
        //垂直线 
        for(int i = 1; i < 6; i++)
        	canvas.drawLine(dip2px(m_subwidth + 1) * i -dip2px(1.0f),0,dip2px(m_subwidth + 1) * i -dip2px(1.0f),getHeight() ,paint); 
    	Rect rectSub = new Rect();
    	Rect markRect = new Rect();
        // Counts cells in the same row-major order as y * 6 + x, so swatch k is drawn in cell k.
        int m_nIconID = 0;
        for(int y =0; y < 4;y++)
        	for(int x =0; x < 6;x++)
        {
        	paint.setStyle(Paint.Style.FILL);
        	//显示选中项
        	if(m_nSelectedIconNo == y * 6 + x)
        	{
        		// The highlight is filled before the swatch, so the swatch is drawn on top of it.
        		paint.setColor(SEL_BACKGROUND_COLOR);
        		rectSub.set(
        	    		dip2px(m_subwidth + 1) * x,
        	    		dip2px(m_subheight + 1) * y, 
        	    		dip2px(m_subwidth + 1) * x + dip2px(m_subwidth), 
        	    		dip2px(m_subheight + 1) * y + dip2px(m_subheight)
        				);
        	    canvas.drawRect(rectSub, paint);
        	}
        	//显示marker
        	int orgX = dip2px(m_subwidth + 1) * x + dip2px((m_subwidth - m_markwidth) / 2) ;
        	int orgY = dip2px(m_subheight + 1) * y + dip2px((m_subheight - m_markHeight) / 2);
        	// The centring offset uses integer division: (47 - 36) / 2 = 5 dip across and (54 -
        	// 36) / 2 = 9 dip down, i.e. 15 and 27 px at density 3.0.
        	markRect.set(
        			orgX,
        			orgY, 
        			orgX + dip2px(m_markwidth), 
        			orgY + dip2px(m_markHeight)
    				);
        	Paint markpaint= new Paint();
        	markpaint.setColor(m_nColorArray[m_nIconID]);
        	markpaint.setStyle(Paint.Style.FILL);
        	canvas.drawRect(markRect, markpaint);    	
        	m_nIconID++;
        }
	}
	/**
	 * Fills position with the offset that getGlobalVisibleRect reports for the view; the rect it
	 * also fills is discarded.
	 */
	private void getCurrentLeftTopOnScreen(int[] position) {
	    Point ptWindow = new Point();
	    getGlobalVisibleRect(new Rect(), ptWindow);
	    position[0] = ptWindow.x;
	    position[1] = ptWindow.y;
	}
    @Override
	public boolean onTouchEvent(MotionEvent event){
    	Rect rectSub = new Rect();
    	int currentPosition[] = new int[2];
    	Rect viewRect = new Rect();
    	getGlobalVisibleRect(viewRect);
	    getCurrentLeftTopOnScreen(currentPosition);
		// Touch points are shifted by the view's place in the window, and the hit cells below use
		// the same offset, so both are compared in the same space as viewRect.
		int x = (int)(event.getX() + 0.5) + currentPosition[0];
		int y = (int)(event.getY() + 0.5) + currentPosition[1];
    	// Any event carrying more than one pointer is declined before its action is examined.
    	if(event.getPointerCount() != 1) return false;
    	if (event.getAction() == MotionEvent.ACTION_DOWN) { 
    		// A DOWN outside the visible rect falls through to return false, so the view does not
    		// receive the rest of that gesture.
    		if(viewRect.contains(x, y))
    		{
    			// The tracker is obtained once and cleared on later gestures, so its samples cover
    			// only the current touch.
    			if(vTracker == null){
    	            vTracker = VelocityTracker.obtain();//创建VelocityTracker对象
    	        }else{
    	            vTracker.clear();
    	        }
    	        vTracker.addMovement(event);
    	        beforeX = x;
    	        beforeY = y;    	        
    			bTouchDown = true;
    			// Cleared first, so a touch outside every cell leaves nothing selected.
    			m_nSelectedIconNo = -1;
    			this.invalidate();
    	        for(int yy =0; yy < 4;yy++)
    	        	for(int xx =0; xx < 6;xx++)
    	        {
    	        	// Hit cells span the full m_subwidth + 1 step, gap included, so any point
    	        	// between lines maps to one cell; at density 3.0, column xx covers 144 * xx to
    	        	// 144 * xx + 144 px past the offset.
    	        	rectSub.set(
    	        			currentPosition[0] + dip2px(m_subwidth + 1) * xx,
    	        			currentPosition[1] + dip2px(m_subheight + 1) * yy, 
    	        			currentPosition[0] + dip2px(m_subwidth + 1) * xx + dip2px(m_subwidth + 1), 
    	        			currentPosition[1] + dip2px(m_subheight + 1) * yy + dip2px(m_subheight + 1)
    	        			);
    	        	if(rectSub.contains(x, y)){
    	        		m_nSelectedIconNo = yy * 6 + xx;
    	        		this.invalidate();
    	        		
    	        		break;
    	        	}
    	        }
    			return true;
    		}
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
    		if(bTouchDown == false)return false;
    		vTracker.addMovement(event);
        	// The hit test is repeated on every move, so the highlight follows the finger across
        	// cells.
        	m_nSelectedIconNo = -1;
        	this.invalidate();
	        for(int yy =0; yy < 4;yy++)
	        	for(int xx =0; xx < 6;xx++)
	        {
	        	rectSub.set(
	        			currentPosition[0] + dip2px(m_subwidth + 1) * xx,
	        			currentPosition[1] + dip2px(m_subheight + 1) * yy, 
	        			currentPosition[0] + dip2px(m_subwidth + 1) * xx + dip2px(m_subwidth + 1), 
	        			currentPosition[1] + dip2px(m_subheight + 1) * yy + dip2px(m_subheight + 1)
	        			);
	        	if(rectSub.contains(x, y)){
	        		m_nSelectedIconNo = yy * 6 + xx;
	        		this.invalidate();
	        		break;
	        	}
	        }
        	return true;
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			if(bTouchDown == false)return false;
	        afterX = x;
	        afterY = y;
			bTouchDown = false;
			vTracker.addMovement(event);
			// A unit of 1000 gives velocity in pixels per second, the unit MIN_MOUSEMOVE_SPEED is
			// compared in.
			vTracker.computeCurrentVelocity(1000);
			// a fast, mostly horizontal swipe is reported as a page command
            if(Math.abs(afterX-beforeX) >= mTouchSlop || Math.abs(afterY-beforeY) >= mTouchSlop){
            	int iDistanceX = Math.abs(afterX - beforeX);
                // 1.7321 is about the square root of 3, so the drag must lie within 30 degrees of
                // horizontal; e.g. dx 300 and dy 100 passes since 300 > 173.2. It must also exceed
                // three slops and move faster than 1000 px/s.
                if(iDistanceX > 1.7321 * Math.abs(afterY - beforeY)
                	&& 
                	iDistanceX > 3 * mTouchSlop 
                	&& 
                	Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED
                	){
                	if(afterX > beforeX)
                		mCommand.OnCommand(-1, 1);
                	else
                		mCommand.OnCommand(-1, -1);
                	// Returning here skips the hit test below, so a swipe keeps whatever highlight
                	// the last move set.
                	return true;
                }
            }
			// A release that is not a swipe selects the cell under the lift point, which
			// GetSelectedColor then reports.
			m_nSelectedIconNo = -1;
			this.invalidate();
	        for(int yy =0; yy < 4;yy++)
	        	for(int xx =0; xx < 6;xx++)
	        {
	        	rectSub.set(
	        			currentPosition[0] + dip2px(m_subwidth + 1) * xx,
	        			currentPosition[1] + dip2px(m_subheight + 1) * yy, 
	        			currentPosition[0] + dip2px(m_subwidth + 1) * xx + dip2px(m_subwidth + 1), 
	        			currentPosition[1] + dip2px(m_subheight + 1) * yy + dip2px(m_subheight + 1)
	        			);
	        	if(rectSub.contains(x, y)){
	        		m_nSelectedIconNo = yy * 6 + xx;
	        		this.invalidate();
	        		break;
	        	}
	        }
	        return true;
		}
		return false;
	}
}
