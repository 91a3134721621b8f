/*
 * Draws a help-video control bar and turns taps and swipes on it into numbered commands for an
 * OnCommandListener. The owner feeds it state through SetVedioLength, SetVedioTime, SetDisplaying
 * and SetTitleString, and each setter except SetTitleString redraws the bar. onDraw paints a
 * background, edge lines, a back icon, a play or pause icon, and a time text with a progress bar
 * when both times are set, plus a right-aligned title. onTouchEvent reuses the same dp offsets as
 * hit regions, so layout changes in onDraw need matching changes there.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.InputStream;

public class HelpVedioBarView extends View {

    /**
     * Touch positions from ACTION_UP (after) and ACTION_DOWN (before), compared to tell a tap from
     * a swipe.
     */
    private int afterX;
    private int afterY;
    private int beforeX;
    private int beforeY;

    public interface OnCommandListener {
         public void OnCommand( int nCommand,int param);
    }

    private OnCommandListener mCommand = null;
    
    public void setOnCommandListener(OnCommandListener nCommand)
    {
    	mCommand = nCommand;
    }
     
    /**
     * Replaced in the constructor by the display density, which dip2px uses for every size.
     */
    float m_fDensity = 3.0f;
    
    private int m_vedioTotalLength = -1;//不为负数表示有总时间值
    private int m_curVediotime = -1; //不为负数表示有当前时间值
    
    private boolean m_bDisplaying = false;
    private String  m_sTitleString = null;
    
    private Context nowcontext = null;
    
    private final int BACKGROUND_COLOR = 0xffe7e7e7;
    private final int LINE1_COLOR = 0xff404040;        
    private final int LINE2_COLOR = 0xffa6a6a6; 
    private final int LINE3_COLOR = 0xffa0a0a0; //分隔线
    private final int LINE4_COLOR = 0xfff6f6f6;    
    private final int TEXT_COLOR = 0xff606060; 
    
    
    private GradientDrawable mDrawableBack = null; //进度条背景
    private GradientDrawable mDrawableWork = null; //工作进度部分
    
    private boolean m_bTouch = false; //记录是否有触屏接触过
    
    private VelocityTracker vTracker = null; // velocityTracker
      
    /**
     * Minimum horizontal fling speed in pixels per second, matching the 1000 units passed to
     * computeCurrentVelocity.
     */
    private final float MIN_MOUSEMOVE_SPEED = 1000;
    
    private int mTouchSlop;
    
    
	public HelpVedioBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		 nowcontext = context;
		 
		 m_fDensity = nowcontext.getResources().getDisplayMetrics().density; 
		 
		  //touch性能相关参数
         final ViewConfiguration configuration = ViewConfiguration.get(getContext());
         mTouchSlop = configuration.getScaledTouchSlop();
                        
         //计算参数	           
		 m_fDensity = nowcontext.getResources().getDisplayMetrics().density; 
		 
		 //gradientdrawable  view圆角设置参数
		 final float cornerawdits = 5.0f * m_fDensity; 
		 mDrawableBack = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM,
				 			new int[] {0xffffffff, 0xffc0c0c0, 0xffe0e0e0});
         mDrawableBack.setGradientType(GradientDrawable.LINEAR_GRADIENT); 
         // Gives the background track the same 5dp radius at all four corners.
         setCornerRadii( mDrawableBack,cornerawdits, cornerawdits, cornerawdits, cornerawdits);
         
         mDrawableWork = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM,
	 			new int[] {0xffffffff, 0xffff9000, 0xffffb000});
        mDrawableWork.setGradientType(GradientDrawable.LINEAR_GRADIENT); 
        // Rounds only the top-left and bottom-left corners, so the filled part has a square right
        // end where it meets the unfilled track.
        setCornerRadii( mDrawableWork,cornerawdits, 0.0f, 0.0f,cornerawdits);
	}
   
    /**
     * Fills the eight-value array GradientDrawable expects as x/y pairs in the order top-left,
     * top-right, bottom-right, bottom-left, so each argument sets one corner.
     */
    private void setCornerRadii(GradientDrawable drawable, float radius,float topradius,float bottomradius,float leftandtopradius) {
        drawable.setCornerRadii(new float[] { radius, radius, 
                topradius, topradius, 
                bottomradius, bottomradius, 
                leftandtopradius, leftandtopradius });
    }
    
    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     * @param fX  dip 的单位
     * @return 返回 转成为 px(像素)
     */
    private Bitmap decodeAndClose(InputStream in) {
        // Closes the stream even when decoding throws, and drops any close failure.
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try { in.close(); } catch (IOException e) { }
        }
    }

    /**
     * Rounds to the nearest pixel, e.g. 16dp at density 3.0 gives 48.5, which becomes 48.
     */
    private int dip2px(float fX) {
    	float fTemp = (float)(fX * m_fDensity);
        return (int) (fTemp + 0.5);
    }
    
    void SetVedioLength(int totalLength)
    {
    	// Stores the value divided by 1000 and rounded, e.g. 125400 becomes 125, and onDraw treats
    	// that as seconds.
    	m_vedioTotalLength = (int)(totalLength/1000.0f + 0.5);
    	invalidate();
    }
    
    void SetVedioTime(int curVediotime)
    {
    	m_curVediotime = (int)(curVediotime/1000.0f + 0.5);
    	invalidate();
    }
    
    void SetDisplaying(boolean bDisplay)
    {
    	m_bDisplaying = bDisplay;
    	invalidate();
    }
    
    void SetTitleString(String sTitleString)
    {
    	// Sets no redraw, so the new title appears on the next draw.
    	m_sTitleString = sTitleString;
    }
    
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		int linewidth = 0;
		int x = 0, y1= 0, y2 = 0;
        int subbmpwidth = 0,subbmpheight = 0;
		
		int width =  getWidth();
		int height = getHeight();
		
		Paint paint= new Paint();
			paint.setAntiAlias (true);//抗锯齿
		Rect rect = new Rect();
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(BACKGROUND_COLOR);
		rect = new Rect(0,0,width,height);
		canvas.drawRect(rect, paint);//先清空画布
		
		 linewidth =  dip2px(1.0f);
		 paint.setStyle(Paint.Style.STROKE);
		 paint.setStrokeWidth(linewidth);
		 paint.setColor(LINE1_COLOR);	//	第一条线		
		 canvas.drawLine(0.0f, height - linewidth/2, width,  height- linewidth/2,paint);//Canvas画直线
		 
		 linewidth =  dip2px(2.0f);
		 paint.setStrokeWidth(linewidth);
		 paint.setColor(LINE2_COLOR);
		 canvas.drawLine(0, linewidth/2, width, linewidth/2,paint);//Canvas画直线
		 
		 //画分隔线
		 paint.setStrokeWidth(dip2px(1.0f));
		 paint.setColor(LINE3_COLOR);
		 x = dip2px(48.0f);
		 y1 = dip2px(12.0f) + dip2px(5.0f);
		 y2 = height - dip2px(12.0f)+ dip2px(5.0f);
		 canvas.drawLine(x, y1, x,  y2,paint);//Canvas画直线
		 paint.setColor(LINE4_COLOR);
		 canvas.drawLine(x + dip2px(1.0f), y1, x+ dip2px(1.0f),  y2,paint);//Canvas画直线
		 
		 //返回 区域
		 x = dip2px(16.0f);
		 y1 = dip2px(16.0f) + dip2px(5.0f);
		 subbmpwidth = dip2px(20.0f);
		 subbmpheight = dip2px(20.0f);
		 rect.set(x,y1,x + subbmpwidth,y1 + subbmpheight);
		 
		 Rect rect1 = new Rect();
		 // Bitmaps are decoded from raw resources on every draw and scaled into the target rect
		 // via the full-source rect1.
		 Bitmap bmp = decodeAndClose(nowcontext.getResources().openRawResource(R.drawable.ic_back));
		 rect1.set(0,0,bmp.getWidth(),bmp.getHeight());		 
		 canvas.drawBitmap(bmp, rect1, rect, paint);		
		 
		 //播放区域
		 x = dip2px(60.0f);
		 y1 = dip2px(10.0f) + dip2px(5.0f);
		 subbmpwidth = dip2px(30.0f);
		 subbmpheight = dip2px(30.0f);
		 rect.set(x,y1,x + subbmpwidth,y1 + subbmpheight);
		 
		 InputStream is;
		 // Shows the helppasure icon while m_bDisplaying is true and the helpplay icon otherwise.
		 if(m_bDisplaying)
		 {
			 is =  nowcontext.getResources().openRawResource(R.drawable.helppasure);
		 }
		 else
		 {
			 is = nowcontext.getResources().openRawResource(R.drawable.helpplay);			
		 }		 
		 bmp = decodeAndClose(is);
		 rect1.set(0,0,bmp.getWidth(),bmp.getHeight());		 
		 canvas.drawBitmap(bmp, rect1, rect, paint);		
		 
		// 如果当前时间 及总时间的值不为负数，则显示当前时间和总时间值
		if(m_vedioTotalLength >= 0 && m_curVediotime >= 0)
		{
			 int textsize = dip2px(16.0f);
			
			 x = dip2px(98.0f);
			 y1 = dip2px(16.0f) + textsize + dip2px(5.0f);						
			
			 paint.setStyle(Paint.Style.FILL);
			 paint.setTextSize(textsize);
			 paint.setColor(TEXT_COLOR);
			 
		     // Splits seconds into hour, minute and second, but only minute and second are
		     // printed, e.g. 125 gives 02:05.
		     int hour = m_curVediotime / 60 /60;	  
		     int minute = (m_curVediotime - hour * 60*60)/60;
		     int second = m_curVediotime - (hour * 60*60) - (minute * 60);
			
		     String strCur = String.format("%02d:%02d", minute,second);
		     strCur += "/";
			 
			 hour = m_vedioTotalLength / 60 /60;	  
			 minute = (m_vedioTotalLength - hour * 60*60)/60;
			 second = m_vedioTotalLength - (hour * 60*60) - (minute * 60);
				
			 String strTemp = String.format("%s%02d:%02d",strCur, minute,second);
			 canvas.drawText(strTemp, x, y1, paint);//Canvas画文字		
			 
			 //进度条
			 y1 = dip2px(2.0f);
			 Rect backRect = new Rect(0,y1,width, y1 + dip2px(6.0f));
			 mDrawableBack.setBounds(backRect);
			 mDrawableBack.draw(canvas);
			 
			 // The filled width is width scaled by the current-to-total ratio, e.g. width 1080,
			 // time 30, total 120 gives 270.
			 int xpos = (int) ((float)width * m_curVediotime/m_vedioTotalLength + 0.5);
			 Rect workRect = new Rect(0, y1, xpos, y1 + dip2px(6.0f));
			 mDrawableWork.setBounds(workRect);
			 mDrawableWork.draw(canvas);
		}
       
		//绘帮助视频题目
		if(m_sTitleString != null)
		{
			int textsize = dip2px(17.0f);			
			paint.setTextSize(textsize);
			// Reserves the 28dp icon, a 4dp gap and the measured text width, then places the block
			// 12dp from the right edge.
			float nSubwidth = dip2px(28.0f) + dip2px(4.0f) + paint.measureText(m_sTitleString);
			x = width - (int)nSubwidth - dip2px(12.0f);
			y1 = dip2px(14.0f) + dip2px(3.0f);		
			subbmpwidth = dip2px(28.0f);
			subbmpheight = dip2px(24.0f);
			rect.set(x,y1,x + subbmpwidth,y1 + subbmpheight);			
		 
			bmp = decodeAndClose(nowcontext.getResources().openRawResource(R.drawable.help_vedio));
			rect1.set(0,0,bmp.getWidth(),bmp.getHeight());		 
			canvas.drawBitmap(bmp, rect1, rect, paint);		
			
			// Draws the title text 2dp after the icon.
			x += subbmpwidth + dip2px(2.0f);
			y1 = dip2px(14.0f) + textsize + dip2px(5.0f);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(textsize);
			paint.setColor(0xff202020);
			canvas.drawText(m_sTitleString, x, y1, paint);//Canvas画文字
		}
		
		
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		int width = 0,height = 0;
		int x = 0;
		Rect rect = new Rect();
		
		// Only ACTION_DOWN arms m_bTouch, so MOVE and UP are handled only for a gesture that
		// started on this view.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) 
		{
			beforeX = (int) ev.getX();
			beforeY = (int) ev.getY();
			
			if (vTracker == null) {
                vTracker = VelocityTracker.obtain();
            } else {
                vTracker.clear();
            }  
            vTracker.addMovement(ev);	 
            
            m_bTouch = true;
			return true;
			
		} 
		else if ((ev.getAction() == MotionEvent.ACTION_MOVE)) 
		{
			if(m_bTouch)
			{
				vTracker.addMovement(ev);			
				return true;
			}
		} 
		else if ((ev.getAction() == MotionEvent.ACTION_UP)) 
		{
			if(m_bTouch)
			{		
				m_bTouch = false;	
		    	
				vTracker.addMovement(ev);
				vTracker.computeCurrentVelocity(1000);
				
				afterX = (int) ev.getX();
				afterY = (int) ev.getY();
				
				int changeX = Math.abs(afterX - beforeX);
				int changeY = Math.abs(afterY - beforeY);
								
				// A tap is any release within the touch slop of the press point on both axes; the
				// hit regions are checked in order back, play, progress.
				if( changeX < mTouchSlop && changeY < mTouchSlop )
				{				
					//进入点击事件
					width = getWidth();
					height = getHeight();
		     		
		     		 //"返回"区域点击事件
		     		 int subwidth = dip2px(48.0f);
		     		 int subheight = height - dip2px(12.0f); //考虑到点击误差			     		
		     		  
		     		 // Back region spans the left 48dp from 12dp down to the bottom and sends
		     		 // (-1,-1).
		     		 rect = new Rect(0,dip2px(12.0f),subwidth,height);					     		 	
		     		 if(rect.contains(afterX, afterY))
		     		 {
		     			  //发出按键事件消息命令
		     			 mCommand.OnCommand(-1,-1);
		     			 return true;
		     		 }			     		 
		     		 
		     		    //视频"开始/暂停"区域点击事件
						x = dip2px(60.0f)  - dip2px(8.0f); //考虑到点击误差
						// Play region widens the 30dp icon by 8dp on each side, from 52dp to 98dp,
						// and sends (0,0).
						int y1 = dip2px(10.0f)  + dip2px(5.0f); //上下向点击增大区域
						subwidth = dip2px(30.0f) + dip2px(16.0f); //为了上下左右向点击增大区域
						rect.set(x,dip2px(12.0f),x + subwidth,height);
						if(rect.contains(afterX, afterY))
			     		{
					   		//发出按键事件消息命令
							mCommand.OnCommand(0,0);
							return true;
			     		}	   
					  
						//视频"进度条"点击事件
						y1 = 0; 										
					    subwidth = width;
					    subheight = dip2px(12.0f);
						// Progress region is the top 12dp across the full width; a tap at y
						// exactly 12dp falls to the regions above instead, since Rect.contains
						// excludes the bottom edge.
						rect.set(0,y1,subwidth,subheight);
						if(rect.contains(afterX, afterY))
			     		{
							// Percentage of the width where the tap landed, e.g. x 540 of 1080
							// gives 50, sent as (1,50).
							int persent = afterX*100/width;
							
					   		//发出按键事件消息命令
							mCommand.OnCommand(1,persent);
							return true;
			     		}	   
				}//end of if( changeX < mTouchSlop && changeY < mTouchSlop )
				else
				{
		            float minspeed = MIN_MOUSEMOVE_SPEED;
		            
					// A swipe counts when the horizontal travel exceeds about √3 times the
					// vertical, i.e. within 30° of horizontal, and is over three touch slops long.
					if (changeX > changeY * 1.7321 && changeX > mTouchSlop * 3) 
		            {
		            	// The release must also be faster than 1000 px/s; a rightward swipe sends
		            	// (-1,1), a leftward one (-1,-1) like the back tap.
		            	if (Math.abs(vTracker.getXVelocity()) > minspeed) 
				 		 {
		            		 if (afterX > beforeX) 
		                     {
		                    	 //发出按键事件消息命令
		            			 mCommand.OnCommand(-1,1);
		                     }
		                     else
		                     {
		                    	//发出按键事件消息命令
		            			 mCommand.OnCommand(-1,-1);
		                     }
				 		 }//end of if(minspeed)
		            }//end of if(changeX)			
				}//end of else		
				
				// Any completed gesture is consumed, even a tap outside every region or a slow
				// swipe that sends nothing.
				return true;
			}//end of if(touch)
		}//end of ACTION_UP
		
		return false;
	}	
}
