/*
 * A floating title panel drawn on its own view, showing a chart name, chart number, the chart's
 * scale and the current display scale in a framed two-row box. The panel's size is a fixed dip
 * layout multiplied by m_fScale, and its top-left pixel position lives in m_fStartX/m_fStartY;
 * onDraw, the drag handler and the pinch handler all read and clamp these same fields. A
 * one-finger drag moves it, a two-finger pinch resizes it, and a double tap or fast sideways fling
 * closes it. Each outcome is reported through OnCommandListener: command 0 carries the new scale
 * and position, and command -1 asks to close.
 */
package com.zennero.navigationchart;

import android.content.Context;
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

/**
 * Movable, pinch-zoomable title panel showing chart name, chart number and scales.
 */
public class ChartTitleView extends View {
	private  OnCommandListener mCommand = null;//控制命令接口
	private boolean m_bFirstCreate = true;//是否第一次创建
	private float m_centerX,m_centerY;
	/**
	 * Size multiplier applied on top of screen density to the 400×54 dip base layout, so every
	 * drawn length scales together.
	 */
	private float m_fScale = 1.25f;
	/**
	 * Scale and position captured when the second finger lands; the pinch computes from these so
	 * it does not compound rounding on each move.
	 */
	private float m_fOldScale;
	private long m_lTopMapScale = 1;
	private long m_lCurrentScale = 1;
	private float m_fDensity;
	private float m_fStartX = 0;
	private float m_fStartY = 0;
	private float m_fOldStartX, m_fOldStartY;
	/**
	 * Base panel width and height in dip, before m_fScale is applied.
	 */
	private float m_fWidth = 400;
	private float m_fHeight = 54;
	private String m_sTopMapName;
	private String m_sTopMapNo;
	/**
	 * True while a pinch is in progress, so onDraw does not refit or clamp the panel mid-gesture.
	 */
	private boolean m_bTestForZoom = false;
	private float m_PenWidth = 1.5f;
	private final int m_framePenColor = 0xFF000080;
	private final int m_textColor = 0xFF606060;
	private final int BACKGROUND_COLOR = 0xE0E0E0E0;
	private View m_view;
	private Animation translateAnimation = null;
	private boolean bTouchDown = false;
	private boolean bTouchZoomDown = false;
	private int beforeX,beforeY;
	private float beforeWndX,beforeWndY;
	private int afterX,afterY;
	/**
	 * Time of the last tap that stayed within the touch slop, used to detect a second tap within
	 * 1000 ms.
	 */
	private long afterTime = 0;
	private VelocityTracker vTracker = null;
	
	private float beforeLenght,afterLenght;
	private final float MIN_MOUSEMOVE_SPEED = 1600f;
	private int mTouchSlop;
    
	
    public ChartTitleView(Context context,int xPos,int yPos) {
    	super(context);
    	mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    	m_fDensity = context.getResources().getDisplayMetrics().density;
    	m_sTopMapName = new String();
    	m_sTopMapNo = new String();
    }
    
    public void setOnCommandListener(OnCommandListener cmd){
    	mCommand = cmd;
    }
    
    void setView(View v)
    {
    	m_view = v;
    }
    
    public void MoveToXY(int x,int y)
    {
    	m_fStartX = x;
    	m_fStartY = y;
		invalidate();
    }
    
    /**
     * Unlike MoveToXY, this does not invalidate, so the change only shows on the next redraw.
     */
    public void SetScaleAndXY(float fScale,int x,int y)
    {
    	m_fScale = fScale;
    	m_fStartX = x;
    	m_fStartY = y;
    }
    
    boolean IsFirstCreate()
    {
    	return m_bFirstCreate;
    }
    
    void ClearFirstCreate()
    {
    	m_bFirstCreate = false;
    }
    

    
    /**
     * Converts a dip length to pixels including the panel scale, rounded to nearest; e.g. density
     * 2 and scale 1.25 turn 400 dip into 400*2*1.25+0.5 = 1000 px.
     */
    private int dip2px(float dip)  
    {    
    	return (int) (dip * m_fDensity * m_fScale + 0.5);
    } 
    
    void SetValue(String sTopMapName,String sTopMapNo,long lTopMapScale,long lCurrentScale)
    {
    	m_sTopMapName = sTopMapName;
    	m_sTopMapNo = sTopMapNo;
    	m_lTopMapScale = lTopMapScale;
    	m_lCurrentScale = lCurrentScale;
		invalidate();
    }
    
    int GetWndHeight()
    {
    	return dip2px(m_fHeight);
    }
    
    int GetWidthDip()
    {
    	return (int)m_fWidth;
    }
    
    protected void onDraw(Canvas canvas) 
    {
    	super.onDraw(canvas);
    	// Outside a pinch, shrinks the panel to fit the view and then clamps its position.
    	// Example: view 800 px wide, density 2, width 400 dip at scale 1.25 gives 1000 px, so the
    	// scale becomes 800/2/400 = 1.0. If both dimensions overflow, the smaller ratio is used so
    	// both fit.
    	if(!m_bTestForZoom)
    	{
    		if (dip2px(m_fWidth) > this.getWidth())
    		{
    			float fWScale = this.getWidth()/m_fDensity/m_fWidth;
    			if (dip2px(m_fHeight) > this.getHeight())
    			{
    				float fHScale = this.getHeight()/m_fDensity/m_fHeight;
    				m_fScale = fWScale<fHScale?fWScale:fHScale;
    			}
    			else
    				m_fScale = fWScale;
    		}
    		else if (dip2px(m_fHeight) > this.getHeight())
    			m_fScale = this.getHeight()/m_fDensity/m_fHeight;
    		
    		if (m_fStartX < 0)
    			m_fStartX = 0;
    		
    		if (m_fStartY < 0)
    			m_fStartY = 0;
    		
    		// Clamping right and bottom after left and top means a panel larger than the view
    		// would end up with a negative start, but the refit above prevents that.
    		if(m_fStartX+dip2px(m_fWidth) > this.getWidth())
    		{
    			m_fStartX = this.getWidth() - dip2px(m_fWidth);
    		}
    		
    		if(m_fStartY+dip2px(m_fHeight) > this.getHeight())
    		{
    			m_fStartY = this.getHeight() - dip2px(m_fHeight);
    		}
    	}
    	DrawFrameWnd(canvas,(int)m_fStartX,(int)m_fStartY);
    	DrawChartTitle(canvas,(int)m_fStartX,(int)m_fStartY);
    }

	// Formats a scale denominator with thousands separators, e.g. "1:50,000"
	private String ScaleToString(long lScale)
	{
		String sText = new String();
		String s = String.format("%d", lScale);
		int n = s.length() - 1;
		int i = 3;
		for (; n >= 0; n--)
		{
			char c = s.charAt(n);
			sText += c;
			i--;
			if (i == 0 && n != 0)
			{
				i = 3;
				sText += ",";
			}
		}

		int len = sText.length();
		String ss = "";
		for (n = len - 1; n >= 0; n--)
		{
			char c = sText.charAt(n);
			ss += c;
		}
		sText = String.format("1:%s",ss);
		return(sText);
	}
    
    /**
     * Fills the background, then draws a horizontal midline splitting the panel into two rows and
     * short vertical dividers: 47 dip from the left in both rows, 74 dip from the right in the top
     * row and 106 dip from the right in the bottom row. The fixed labels go at 20 dip text size
     * beside these dividers.
     */
    private void DrawFrameWnd(Canvas canvas,int left,int top)
    {
    	Rect rc = new Rect();
    	int right,bottom;
    	right = left + dip2px(m_fWidth);
    	bottom = top + dip2px(m_fHeight);
    	rc.set(left, top, right, bottom);
    	
    	//绘制背景填充色
    	Paint paint = new Paint();  
    	paint.setStyle(Paint.Style.FILL);
    	paint.setColor(BACKGROUND_COLOR);  
	    RectF rectF = new RectF();   
	    rectF.set(rc);   
	    canvas.drawRect(rectF, paint);
    	
    	paint.setStyle(Paint.Style.STROKE);
    	paint.setStrokeWidth(dip2px(m_PenWidth));
    	paint.setColor(m_framePenColor);  
    	canvas.drawLine((float)(left+dip2px(2)),(float)((top+bottom)/2),(float)(right-dip2px(2)),(float)((top+bottom)/2), paint);
    	canvas.drawLine((float)(left+dip2px(47)), top+dip2px(3),(float)(left+dip2px(47)),(float)((top+bottom)/2)-dip2px(3), paint);
    	canvas.drawLine((float)(left+dip2px(47)),(float)(bottom-dip2px(3)),(float)(left+dip2px(47)),(float)((top+bottom)/2)+dip2px(3), paint);
    	
    	canvas.drawLine((float)(right-dip2px(74)), top+dip2px(3),(float)(right-dip2px(74)),(float)((top+bottom)/2)-dip2px(3), paint);
    	canvas.drawLine((float)(right-dip2px(106)),(float)(bottom-dip2px(3)),(float)(right-dip2px(106)),(float)((top+bottom)/2)+dip2px(3), paint);
    	
    	//写标题文字
    	paint.setStyle(Paint.Style.FILL);
    	int iTextSize = dip2px(20);
    	paint.setTextSize(iTextSize);
    	paint.setFakeBoldText(true);
    	String s;
    	//左边
    	s = String.format("图名");
    	canvas.drawText(s, (float)(left+dip2px(4)), (float)(top+iTextSize), paint);
    	s = String.format("比例");
    	canvas.drawText(s, (float)(left+dip2px(4)), (float)((bottom+top)/2+iTextSize), paint);
 
    	//右边
    	s = String.format("图号");
    	canvas.drawText(s,(float)( right-dip2px(117)), (float)(top+iTextSize), paint);

    	// Measures the chart-scale text at the 19 dip size DrawChartTitle uses, starting at
    	// left+51 dip plus 4 dip padding. If it would reach the display-scale label position at
    	// right-190 dip, the shorter label is drawn and shifted right by its own width to avoid
    	// overlap.
    	iTextSize = dip2px(19);
    	paint.setTextSize(iTextSize);
    	s = ScaleToString(m_lTopMapScale);
    	float iLen = paint.measureText(s);
    	iLen += (left+dip2px(51));
    	iLen += dip2px(4);
    	iTextSize = dip2px(20); 
    	paint.setTextSize(iTextSize);
    	if(iLen > (right-dip2px(190)))
    	{
    		s = String.format("显示");
    		iLen = paint.measureText(s); 
    		canvas.drawText(s,(float)( right-dip2px(190)+iLen), (float)((bottom+top)/2+iTextSize), paint);
    	}
    	else
    	{
    		s = String.format("显示比例");
    		canvas.drawText(s,(float)( right-dip2px(190)), (float)((bottom+top)/2+iTextSize), paint);
    	}
    }
    
    /**
     * Draws the values into the cells DrawFrameWnd outlines, so the dip offsets here must stay in
     * step with the divider positions there.
     */
    void DrawChartTitle(Canvas canvas,int left,int top)
    {
    	int right,bottom;
    	right = left + dip2px(m_fWidth);
    	bottom = top + dip2px(m_fHeight);
    	Paint paint = new Paint();
    	paint.setStyle(Paint.Style.FILL);
    	int iTextSize = dip2px(19);
    	paint.setTextSize(iTextSize);
    	paint.setColor(m_textColor);  
    	paint.setFakeBoldText(true);
    	String s = new  String();
    	
    	// Space available for the chart name, between its start at left+51 dip and the
    	// chart-number label at right-117 dip, less 1 dip.
    	int iRightLen = (int)(right-dip2px(117)-(left+dip2px(51))-dip2px(1));
    	int iLen = (int)paint.measureText(m_sTopMapName);
    	// Truncates by growing a prefix one character at a time until its measured width reaches
    	// the limit. The character that crossed the limit is left out of s. The loop always ends
    	// because the full name is already known to reach the limit.
    	if(iLen >= iRightLen)
    	{
    		String sTemp = new String();
    		for(int i = 0;;i++)
    		{
    			char c = m_sTopMapName.charAt(i);
    			sTemp += c;
    			iLen = (int)paint.measureText(sTemp); 
    			if(iLen >= iRightLen)
    			{
    				break;
    			}
    			s += c;
    		}
    	}
    	else
    		s = m_sTopMapName;
    	canvas.drawText(s, (float)(left+dip2px(51)), (float)((top+iTextSize+dip2px(2))), paint);
    	canvas.drawText(m_sTopMapNo, (float)(right-dip2px(70)), (float)(top+iTextSize+dip2px(2)), paint);
    	s = ScaleToString(m_lTopMapScale);
    	canvas.drawText(s, (float)(left+dip2px(51)), (float)((top+bottom)/2+iTextSize+dip2px(2)), paint);
    	s = ScaleToString(m_lCurrentScale); 
    	canvas.drawText(s, (float)(right-dip2px(104)), (float)((bottom+top)/2+iTextSize+dip2px(2)), paint);
    }
    
    /**
     * Slides the whole view by its own width to the right (true) or left (false) over 300 ms. Only
     * when the animation ends does it send command -1 and hide the view.
     */
    private void DoCancelMoveWnd(boolean bDirection)
    {
		if(bDirection)
		{
			translateAnimation = new TranslateAnimation(0, this.getWidth(), 0, 0);
		}
		else
		{
			translateAnimation = new TranslateAnimation(0, -this.getWidth(), 0, 0);
		}
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			   public void onAnimationEnd(Animation animation) {
				   mCommand.OnCommand(-1,m_view,m_fScale,m_fStartX,m_fStartY);
				   setVisibility(View.INVISIBLE);
			   }
			   public void onAnimationRepeat(Animation animation) {	  
			   }  
			   public void onAnimationStart(Animation animation) {
			   }
			  });
		this.startAnimation(translateAnimation);
    }
    
    void CloseView()
    {
    	mCommand.OnCommand(-1,m_view,m_fScale,m_fStartX,m_fStartY);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
    	// Hit rectangle of the panel in view pixels; only a first touch inside it starts a drag,
    	// and the pinch needs such a drag to be active.
    	Rect rc = new Rect();
    	
    	rc.set((int)m_fStartX,(int)m_fStartY,(int)(m_fStartX+dip2px((float)m_fWidth)+0.5),(int)(m_fStartY+dip2px((float)m_fHeight)+0.5));
		int x = (int)(event.getX() + 0.5);
		int y = (int)(event.getY() + 0.5);
		if (event.getPointerCount() == 1)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (rc.contains(x, y))
				{
					beforeX = x;
					beforeY = y;
					beforeWndX = m_fStartX;
					beforeWndY = m_fStartY;
					if(vTracker == null)
					{
						vTracker = VelocityTracker.obtain();
					}
					else//重用VelocityTracker对象
					{
						vTracker.clear();
					}
					//把事件传对象
					vTracker.addMovement(event);
					bTouchDown = true;
					return(true);
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// Position always comes from the saved start plus the total finger offset, not
				// incremental deltas, so rounding does not accumulate.
				if (bTouchDown)
				{
					float dx,dy;
					afterX = x;
					afterY = y;
					vTracker.addMovement(event);
					dx = afterX - beforeX;
					dy = afterY - beforeY;
					
					m_fStartX = beforeWndX + dx;
					m_fStartY = beforeWndY + dy;
					
					if (m_fStartX < 0)
						m_fStartX = 0;
					
					if (m_fStartY < 0)
						m_fStartY = 0;
					
					if(m_fStartX+dip2px(m_fWidth) > this.getRight())
					{
						m_fStartX = this.getWidth() - dip2px(m_fWidth);
					}
					
					if(m_fStartY+dip2px(m_fHeight) > this.getBottom())
					{
						m_fStartY = this.getHeight() - dip2px(m_fHeight);
					}
					invalidate();
					return(true);
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (bTouchDown)
				{
					vTracker.addMovement(event);//添加加入新的事件
					// Units of 1000 make getXVelocity return pixels per second, compared against
					// MIN_MOUSEMOVE_SPEED.
					vTracker.computeCurrentVelocity(1000);
					bTouchDown = false;
					long nTime;
					float dx,dy;
					afterX = x;
					afterY = y;
					dx = afterX - beforeX;
					dy = afterY - beforeY;
					// A release within the touch slop counts as a tap. A second tap within 1000 ms
					// of the previous one closes the panel. Otherwise the panel snaps back to
					// where the touch started and the tap time is recorded.
					if(Math.abs(afterX-beforeX) < mTouchSlop && Math.abs(afterY-beforeY) < mTouchSlop)//双击 与点击之间的事件间隙
					{
						nTime = System.currentTimeMillis();
						if (nTime-afterTime < 1000)
						{
							CloseView();
							return(true);
						}
						afterTime = nTime;
						m_fStartX = beforeWndX;
						m_fStartY = beforeWndY;
						invalidate();
						return(true);
					}
					
					// A fast, mostly horizontal fling slides the panel out and closes it
					int nDx = Math.abs(afterX - beforeX);
					int nDy = Math.abs(afterY - beforeY);
					float velocityX = Math.abs(vTracker.getXVelocity());
					// 1.7321 is about the square root of 3, so the movement must lie within 30
					// degrees of horizontal. It must also exceed three touch slops and 1600 px/s
					// horizontally.
					if (nDx > (1.7321 * nDy) && nDx > (3 * mTouchSlop) && velocityX > MIN_MOUSEMOVE_SPEED)
					{
						if(afterX > beforeX)
						{
							DoCancelMoveWnd(true);
						}
						else
						{
							DoCancelMoveWnd(false);
						}
						return(true);
					}
					
					
					m_fStartX = beforeWndX + dx;
					m_fStartY = beforeWndY + dy;
					
					if (m_fStartX < 0)
						m_fStartX = 0;
					
					if (m_fStartY < 0)
						m_fStartY = 0;
					
					if(m_fStartX+dip2px(m_fWidth) > this.getWidth())
					{
						m_fStartX = this.getWidth() - dip2px(m_fWidth);
					}
					
					if(m_fStartY+dip2px(m_fHeight) > this.getHeight())
					{
						m_fStartY = this.getHeight() - dip2px(m_fHeight);
					}

					// Any other release commits the dragged position and reports it with command
					// 0.
					mCommand.OnCommand(0, m_view, m_fScale, m_fStartX, m_fStartY);
					invalidate();
					return(true);
				}
			}
		}
		else if (event.getPointerCount() == 2)
		{
			float x0,y0;
			float x1,y1;
			float xx,xy;
			float scale;
			x0 = event.getX(0);
			y0 = event.getY(0);
			x1 = event.getX(1);
			y1 = event.getY(1);
			xx = (x1-x0);
			xy = (y1-y0);
			switch(event.getAction())
			{
			// The pinch starts only if a one-finger drag on the panel is already active. It takes
			// over from that drag and records the finger distance, midpoint, scale and position as
			// the baseline.
			case MotionEvent.ACTION_POINTER_2_DOWN:
				if (bTouchDown)
				{
					bTouchZoomDown = true;
					bTouchDown = false;
					beforeLenght = (float)Math.sqrt(xx*xx+xy*xy);
					m_centerX = (x0+x1)/2;
					m_centerY = (y0+y1)/2;
					m_fOldScale = m_fScale;
					m_fOldStartX = m_fStartX;
					m_fOldStartY = m_fStartY;
					m_bTestForZoom = true;
					return(true);
				}
				return(false);
			case MotionEvent.ACTION_MOVE:
				if (bTouchZoomDown)
				{
					afterLenght = (float)Math.sqrt(xx*xx+xy*xy);
					// New scale is the baseline scale times the ratio of finger distances, floored
					// at 0.64 and then capped so the panel fits the view, using the same rule as
					// onDraw.
					scale = afterLenght/beforeLenght;
					
					float fDstScale = m_fOldScale*scale;
					if (fDstScale < 0.64)
					{
						fDstScale = (float)0.64;
					}
					if (m_fWidth*fDstScale*m_fDensity > this.getWidth())
					{
						float fNewScaleW = this.getWidth()/m_fWidth/m_fDensity;
						if(m_fHeight*fDstScale*m_fDensity > this.getHeight())
						{
							float fNewScaleH = this.getHeight()/m_fHeight/m_fDensity;
							fDstScale = fNewScaleW < fNewScaleH ? fNewScaleW : fNewScaleH;
						}
						else
						{
							fDstScale = fNewScaleW;
						}
					}
					else
					{
						if(m_fHeight*fDstScale*m_fDensity > this.getHeight())
						{
							float fNewScaleH = this.getHeight()/m_fHeight/m_fDensity;
							fDstScale = fNewScaleH;
						}
					}
					
					// Keep the pinch center fixed while scaling
					m_fStartX = m_centerX - (m_centerX - m_fOldStartX)/m_fOldScale/m_fDensity*fDstScale*m_fDensity;
					m_fStartY = m_centerY - (m_centerY - m_fOldStartY)/m_fOldScale/m_fDensity*fDstScale*m_fDensity;
					
					m_fScale = fDstScale;
					invalidate();
					return(true);
				}
				return(false);
			case MotionEvent.ACTION_POINTER_2_UP:
			// On this path the second pointer lifting reports ACTION_POINTER_2_UP, and the first
			// lifting reports ACTION_POINTER_UP, which equals the first-pointer-up code. Either
			// one ends the pinch, clamps the panel and reports command 0.
			case MotionEvent.ACTION_POINTER_UP:
				if (bTouchZoomDown)
				{
					bTouchZoomDown = false;
					if (m_fStartX < 0)
						m_fStartX = 0;
					
					if (m_fStartY < 0)
						m_fStartY = 0;
					
					if(m_fStartX+dip2px(m_fWidth) > this.getWidth())
					{
						m_fStartX = this.getWidth() - dip2px(m_fWidth);
					}
					
					if(m_fStartY+dip2px(m_fHeight) > this.getHeight())
					{
						m_fStartY = this.getHeight() - dip2px(m_fHeight);
					}
					mCommand.OnCommand(0,m_view,m_fScale,m_fStartX,m_fStartY);
					m_bTestForZoom = false;
					invalidate();
					return(true);
				}
				return(false);
			default:
				return(false);
			}
		}
		return(false);
	}
	//接口
	public interface OnCommandListener{
		public void OnCommand(int nCmd,View sender,float fScale,float fStartX,float fStartY);
	}
}
