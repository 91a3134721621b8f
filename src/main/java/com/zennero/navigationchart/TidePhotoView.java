/*
 * Plots one port's tide heights across a single day and lets the user pick a time or flick to
 * navigate. onDraw sets m_nRect as the plot area inset from the edges, then draws the height bars,
 * the axes with height and hour labels, and a marker for the selected time. All heights come from
 * the native GetTide. onTouchEvent reuses m_nRect from the last draw to turn a tap's x into a time
 * of day. It reports taps and fast straight swipes through the OnCommandListener, which must be
 * set before touches arrive.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;

public class TidePhotoView extends View 
{

	/**
	 * Receives gesture results: (0, 1) after a tap picks a new time, (-1, 1) or (-1, -1) for right
	 * or left flicks, and (0, 1) or (0, -1) for downward or upward flicks.
	 */
	public interface OnCommandListener
	{
		public void OnCommand(int n_flip,int n_next);
	}
	public void setOnCommandListener(OnCommandListener listener)
	{
		mCommand = listener;
	}
	
	private OnCommandListener mCommand = null;
	private int m_tidePortIndex;
	private VelocityTracker vTracker  = null; 
	private int beforeX;
	private int beforeY;
	private int afterX;
	private int afterY;  
	private Calendar m_tideDate;
	private Calendar m_tideTime;  
	/**
	 * Plot area from the last onDraw; the tap handler converts x positions with it, so it is empty
	 * until the view has been drawn.
	 */
	private Rect m_nRect;  
	private boolean m_bTouch = false;   
	private float m_fDensity;  
	private final float MIN_MOUSEMOVE_SPEED = 1000;   
	private int mTouchSlop;  
	public TidePhotoView(Context context, AttributeSet attrs) 
	{  
		super(context, attrs);  
		ViewConfiguration vc = ViewConfiguration.get(getContext());  
		mTouchSlop = vc.getScaledTouchSlop();   
		m_fDensity = context.getResources().getDisplayMetrics().density;    
		m_tideDate = Calendar.getInstance();  
		m_tideTime = Calendar.getInstance();  
		m_nRect = new Rect();
		
	}    
	private int dip2px(float value)  
	{    
		double fvalue =  value*m_fDensity+0.5;  
		return (int)fvalue;        
	}   
	/**
	 * Copies both instants: the date chooses the day the curve covers, and the time places the
	 * marker. No redraw is requested here.
	 */
	void SetTideDate(Calendar date,Calendar time)  
	{  
		m_tideDate.setTime(date.getTime() );  
		m_tideTime.setTime(time.getTime());  
	}
	void SetPortIndex(int index)
	{
		m_tidePortIndex = index;
	}
	Calendar GetTideTime()  
	{  
		return m_tideTime;  
	}
	@Override  
	protected void onDraw(Canvas canvas)  
	{  
		super.onDraw(canvas); 
		int viewHeight,viewWidth; 
		Paint paint = new Paint();  
		paint.setStyle (Paint.Style.FILL );
		paint.setColor(0xffe0e0e0);
		viewWidth = getWidth();  
		viewHeight= getHeight();  
		Rect rectBack = new Rect(0, 0, viewWidth, viewHeight);
		canvas.drawRect(rectBack, paint);
		int leftInterval = dip2px(1.0f);
		int rightInterval = dip2px(1.0f);
		int bottomInterval = dip2px(14.0f);
		int topInterval = dip2px(4.0f);   
		m_nRect.set(leftInterval,topInterval,viewWidth-rightInterval, viewHeight-bottomInterval);
		//绘制潮汐图形
		DrawTidePhoto(canvas,m_nRect);       
		//绘制坐标
		DrawCoorDinate(canvas,m_nRect);
		//绘制时间线
		DrawCurrentTime(canvas,m_nRect,m_tideTime);  
	}   
	void DrawTidePhoto(Canvas canvas,Rect rect)
	{
		int i;   
		// Despite its name, this holds the plot width, giving one tide sample and one bar per
		// pixel column.
		int height = rect.width();  
		int[] buff=new int[height];  
		Calendar tideDate = Calendar.getInstance();  
		// Midnight of the chosen day in the default time zone; set leaves the current milliseconds
		// in place, and the division by 1000 below discards them.
		tideDate.set(m_tideDate.get(tideDate.YEAR), m_tideDate.get(tideDate.MONTH), m_tideDate.get(tideDate.DATE), 0, 0, 0);  
		long time = tideDate.getTimeInMillis();   
		double fenzhong;//1分钟间隔像素数比  
		// Minutes per column: a 720 px wide plot gives 1440 / 720 = 2, so column 300 samples
		// 10:00.
		fenzhong = 24*60/(double)height;    
		int n_h;
		for(i=0;i<buff.length;i++)
		{
			n_h = (int)(i*fenzhong+0.5f);   
			// Adds the sample's offset in milliseconds to midnight and converts the sum to
			// seconds, truncated to an int, for GetTide.
			buff[i] = (int)GetTide(m_tidePortIndex,(int)((n_h*60*1000+time)/1000));   
		}   
		//绘制图形   
		int bottom = (int)rect.bottom;
		int left = (int)rect.left;
		int n_y;
		// A value of 600 fills the full plot height, matching the 0 to 600 scale in
		// DrawCoorDinate; larger values are capped at the top.
		int heightmax = 600;//maxiumum 600 
		Paint paint = new Paint();
		paint.setColor(0xff1190ce);
		paint.setStyle (Paint.Style.STROKE );
		paint.setStrokeWidth(1.0f);   
		for(i=0;i<buff.length;i++)
		{   
			// Scales the height to pixels: with a 200 px plot, a value of 300 gives 300 / 600 *
			// 200 = 100 px.
			n_y = (int)((double)buff[i]/heightmax*rect.height()+0.5f);   
			if(n_y>rect.height())
			{
				n_y = rect.height();
			}   
			canvas.drawLine(left, bottom, left, bottom-n_y, paint);
			left+=1;		  
		}   
	}     
	void DrawCoorDinate(Canvas canvas,Rect rect)
	{  
		//绘制坐标
		Paint paint = new Paint();   
		paint.setColor(0xff202020);   
		paint.setStyle (Paint.Style.STROKE ); 
		paint.setStrokeWidth(dip2px(1.0f));   
		//绘制左坐标    
		canvas.drawLine(rect.left,rect.top, rect.left, rect.bottom, paint);   
		//绘制底坐标     
		canvas.drawLine(rect.left, rect.bottom, rect.right,rect.bottom , paint);    
		int n_ymax = 600;   
		// Pixels per 100 height units, with six divisions covering the 600 range.
		double n_fy = (double)rect.height()/(n_ymax/100);   
		int n_y;   
		//绘制左刻度   
		for(int i=0 ;i<n_ymax/100;i++)
		{
			n_y = (int)((double)(i+1)*n_fy+0.5f);   
			canvas.drawLine(rect.left, rect.bottom-n_y, rect.left+dip2px(6.0f), rect.bottom-n_y, paint);  
    
		}
		int n_x;
		int  n_height;   
		//绘制底刻度   
		for(int i=0;i<9;i++)
		{
			// Nine positions split the width into eighths, one every three hours; even indexes,
			// every six hours, get the longer tick.
			n_x = (int)((double)(rect.width())/8*i+0.5f)+rect.left;
			if(i%2==0)
			{
				n_height = dip2px(7.0f);
				canvas.drawLine((float)n_x, rect.bottom, (float)n_x, rect.bottom-n_height, paint);  
    
			}
			else
			{
				n_height = dip2px(5.0f);
				canvas.drawLine((float)n_x, rect.bottom, (float)n_x, rect.bottom-n_height, paint);  
    
			}   
		}   
		//绘制右刻度   
		paint.setColor(0xff8ad2f5);
		paint.setStyle (Paint.Style.STROKE ); 
		for(int i=0 ;i<n_ymax/100;i++)
		{
			n_y = (int)((double)(i+1)*n_fy+0.5f);      
			// Runs from the right edge back to near the left axis, so these lighter lines cross
			// the whole plot as horizontal gridlines at the same heights as the left ticks.
			canvas.drawLine(rect.right, rect.bottom-n_y, rect.left+dip2px(5.0f), rect.bottom-n_y, paint);  
		}
		//绘制右坐标    
		canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);   
		//绘制左数字   
		int nFontSize = dip2px(12.0f);
		paint.setColor(0xff202020);
		paint.setStyle (Paint.Style.FILL );
		paint.setTextSize(nFontSize);
		paint.setFakeBoldText(true);// 设置字体加粗
		paint.setTypeface(Typeface.DEFAULT_BOLD);    
		String sText;
		for(int i=0;i<n_ymax/100;i++)
		{
			sText = String.format("%d",i*100);   
			float len = paint.measureText(sText);   
			canvas.drawText(sText, rect.left+dip2px(1.0f), rect.bottom-(int)((double)i*n_fy+0.5f)-dip2px(3.0f), paint);
		}
    	//绘制底部数字   
		for(int i=0;i<5;i++)
		{
			n_x = (int)(rect.width()/4.0*i+0.5f)+rect.left; 
			sText = String.format("%d:00",i*6);   
			int n_Len = (int)paint.measureText(sText);   
			// The first label starts at its mark, the middle ones are centred on theirs and the
			// last ends at its mark, which keeps all the text inside the plot's horizontal span.
			if(i==0)
			{   
				;   
			}
			else if(i!=4)
			{
				n_x = n_x - (int)(n_Len/2.0f);    
			}
			else
			{
				n_x = n_x - n_Len;   
			}
			canvas.drawText(sText, n_x, rect.bottom+nFontSize, paint);
		}  
	}   
	void DrawCurrentTime(Canvas canvas,Rect rect,Calendar tideTime)
	{  
		Paint paint = new Paint();
		//绘制时间线   
		paint.setStyle (Paint.Style.STROKE ); 
		paint.setStrokeWidth(dip2px(1.0f));   
		paint.setColor(0xffff0000);   
		paint.setFakeBoldText(true);// 设置字体加粗
		paint.setTypeface(Typeface.DEFAULT_BOLD);   
		double n_fTime = 24*60/(double)rect.width();   
		int n_curTime = tideTime.get(Calendar.HOUR_OF_DAY)*60+tideTime.get(Calendar.MINUTE);   
		// Converts the time of day to a column: 13:30 is 810 minutes, and at 2 minutes per pixel
		// that is 405 px right of rect.left.
		int n_x = (int)((double)n_curTime/(double)n_fTime+0.5f)+rect.left;   
		// The line is split into two segments whose gap matches the vertical extent of the label
		// box drawn below.
		int bottom_y = rect.top+dip2px(16.0f)+dip2px(13.0f)+dip2px(2.0f);
		canvas.drawLine(n_x, rect.bottom, n_x, bottom_y, paint);   
		canvas.drawLine(n_x, rect.top+dip2px(16.0f)-dip2px(13.0f)+dip2px(2.0f), n_x, rect.top, paint);   
		//绘制数值   
		int nFontSize = dip2px(13.0f);
		paint.setColor(0xffff0000);
		paint.setStyle (Paint.Style.FILL );
		paint.setTextSize(nFontSize);   
    
		Calendar calendar = Calendar.getInstance();  
		// Builds the marker's instant from the date of m_tideDate and the hour and minute of
		// tideTime, so the height shown belongs to the curve's day.
		calendar.set(m_tideDate.get(calendar.YEAR), m_tideDate.get(calendar.MONTH), m_tideDate.get(calendar.DATE),tideTime.get(Calendar.HOUR_OF_DAY),tideTime.get(Calendar.MINUTE), 0);  
		int time = (int)(calendar.getTimeInMillis()/1000);  
		double height = GetTide(m_tidePortIndex, time);   
		String s_time = String.format("%02d:%02d", tideTime.get(tideTime.HOUR_OF_DAY),tideTime.get(tideTime.MINUTE));
		String s_height = String.format("%.0fcm",height);  
		int n_wid1 = (int)paint.measureText(s_time);   
		int n_wid2 = (int)paint.measureText(s_height);
		int n_showwidth = n_wid1>n_wid2?n_wid1:n_wid2;   
		n_showwidth+=dip2px(4.0f);  
		int left = n_x-(int)(n_showwidth/2);  
		int top = rect.top+dip2px(16.0f);   
		// Clamps the box to the plot so it stays visible when the marker is near either edge; the
		// right clamp runs last, so it wins when the box is wider than the plot.
		if(left<rect.left)
		{   
			left=rect.left;   
		}
		if(left+n_showwidth>=rect.right)
		{
			left = rect.right-n_showwidth;
		}   
		Rect showRect = new Rect(left,top-nFontSize+dip2px(2.0f),left+n_showwidth, top+nFontSize+dip2px(2.0f));  
		
		paint.setColor(0xc0ffffff);  
		
		canvas.drawRect(showRect, paint);   
		paint.setColor(0xffff0000);   
		canvas.drawText(s_time, (n_showwidth-(int)(n_wid1))/2+left, top, paint);
		canvas.drawText(s_height, left+((n_showwidth-(int)(n_wid2))/2), top+nFontSize, paint);  
	}
	@Override  
	public boolean onTouchEvent(MotionEvent event)
	{
    
		// Returning true on down is what makes the view receive the move and up events of the same
		// gesture.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
        
			beforeX = (int) event.getX();
			beforeY = (int) event.getY();  
			if(vTracker == null)
			{
				vTracker = VelocityTracker.obtain();  
			}
			else
			{
				vTracker.clear();   
			}
			vTracker.addMovement(event); 
			m_bTouch = true; 
			return true;
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{   
			if(m_bTouch)
			{   
				vTracker.addMovement(event);   
				return true;   
			} 
		} 
        else if(event.getAction() == MotionEvent.ACTION_UP)
        {   
        	if(m_bTouch)
        	{
        		m_bTouch = false;
        		vTracker.addMovement(event);
        		// Units of 1000 make the velocities pixels per second, comparable with
        		// MIN_MOUSEMOVE_SPEED.
        		vTracker.computeCurrentVelocity(1000);
        		afterX = (int)event.getX(); 
        		afterY = (int)event.getY(); 
        
        		if((Math.abs(afterX-beforeX)<mTouchSlop)&&(Math.abs(afterY-beforeY)<mTouchSlop))
        		{  
        			//判断选择时间
        			double fenzhong = 24*60/(double)m_nRect.width();
        			// Converts the tap x to minutes: on a 720 px plot, x 300 px right of rect.left
        			// gives 300 * 2 = 600 minutes, or 10:00; results are clamped to 0 through
        			// 1439.
        			int nfenzhong = (int)((afterX-m_nRect.left)*fenzhong+0.5f);
        			if(nfenzhong<=0)
        				nfenzhong = 0;
        			if(nfenzhong>=24*60-1)
        				nfenzhong = 24*60-1;
        			int hour = nfenzhong/60;
        			int minute = nfenzhong%60;  
        			Calendar date = Calendar.getInstance();
        			// Keeps the day of m_tideTime and replaces only the hour and minute, with
        			// seconds zeroed.
        			date.set(m_tideTime.get(date.YEAR), m_tideTime.get(date.MONTH), m_tideTime.get(date.DATE), hour,minute, 0);
        			m_tideTime.setTime(date.getTime());  
        			mCommand.OnCommand(0, 1);
        			invalidate();
        			return true;   
        		}
        		else
        		{
        			// 1.7321 is about the square root of 3, so a swipe counts as horizontal only
        			// within 30 degrees of the x axis, and the vertical branch uses the same test.
        			// A swipe must also travel more than three touch slops and move faster than
        			// MIN_MOUSEMOVE_SPEED.
        			if (Math.abs(afterX - beforeX) > 1.7321* Math.abs(afterY - beforeY)) 
        			{  
        				if(Math.abs(afterX - beforeX) > 3*mTouchSlop) 
        				{  
        					if (Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) 
        					{   
        						if (afterX > beforeX)
        						{                     
        							//直线滑动向右边  
        							mCommand.OnCommand(-1, 1);
        						}                
        						else
        						{                   
        							//直线滑动向左边
        							mCommand.OnCommand(-1, -1);   
        						}  
        						return true;   
        					}
        				}
        			}   
        			else if(Math.abs(afterY - beforeY) > 1.7321* Math.abs(afterX - beforeX)) 
        			{
        				if(Math.abs(afterY - beforeY) > 3*mTouchSlop) 
        				{
			
        					if (Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED) 
        					{                 
        						//竖直滑动                  
        						if (afterY > beforeY)
        						{                   
        							//直线滑动向下边                      
        							mCommand.OnCommand(0, 1);   
        						
        						}                
        						else
        						{                  
        							//直线滑动向上边

        							mCommand.OnCommand(0, -1);
        						}
        						return true;   
        					}
			
        				} 
        			}
			
        			return true;
        		}
        	}

        }
        // Other actions, and moves or ups with no tracked down, are left unhandled.
        return false;   
	}   
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if(vTracker != null)
		{
			vTracker.recycle();
			vTracker = null;
		}
		m_bTouch = false;
	}
	/**
	 * Native tide height for a port index at a time in seconds since the epoch; the marker label
	 * formats this value as centimetres.
	 */
	public native float GetTide(int portIndex,int time);}
