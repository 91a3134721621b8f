/*
 * Draws a help screen title bar with a back button on the left, an optional icon and title text,
 * and zoom-out, zoom-in and close buttons on the right, and turns touches on it into OnCommand
 * callbacks. onTouchEvent records each touch and starts Timer tasks that post messages to the
 * handler on the thread that built the view. There the press highlight is set or cleared and
 * DoCommand runs. m_nPressButton is the shared state: the touch code and the handler write it, and
 * onDraw reads it to shade the pressed button. setOnCommandListener must be called before a button
 * tap or a fast swipe reaches the view, since those call the listener directly.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class HelpTitleBarView extends View {

	private OnCommandListener mCommand = null;//回调接口
	private String m_sTitleString=null;
	private int    m_nTitleImageID=-1;
	float m_fDensity=3.f;
	private final int BACKGROUND_COLOR = 0xFFE7E7E7;
	private final int SEL_BACKGROUND_COLOR = 0xFF63BFE2;
	private final int LINE1_COLOR = 0xFF404040;
	private final int LINE2_COLOR = 0xFFA6A6A6;
	private final int LINE3_COLOR = 0xFFA0A0A0;
	private final int LINE4_COLOR = 0xFFF6F6F6;
	private final int TEXT_COLOR  = 0xFF000000;
	private Context nowcontext=null;
	/**
	 * Written by the delayed handler and by onTouchEvent, and read by onDraw to fill the pressed
	 * button's background with SEL_BACKGROUND_COLOR; -1 means no button is highlighted.
	 */
	private int m_nPressButton=-1;//0--返回按钮，1-放大按钮，2-缩小按钮，3-关闭按钮
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; the delayed 0x200 message checks it
	 * so a highlight is not set after the finger has lifted.
	 */
	private boolean m_bTouch=false;
	private int mTouchSlop;//滑动误差间隔，小于该值肯定不是滑动操作，大于该值时可能是滑动操作获取点击操作
	private Handler handler;
	private TimerTask StartDrawSelect_task;
	private TimerTask ClearDrawSelect_task;
	private VelocityTracker vTracker = null;//速度跟踪器
	/**
	 * Compared with the tracker's velocity in pixels per second, as set up by
	 * computeCurrentVelocity(1000) in onTouchEvent.
	 */
	private final float MIN_MOUSEMOVE_SPEED=1000.f;//算为移动的最小速度门限值
    /**
     * Set on ACTION_DOWN, while the after values follow each MOVE and UP; their difference against
     * mTouchSlop decides between a tap and a swipe.
     */
    private int beforeX;//移动前的坐标位置
    private int beforeY;
    private int afterX;//移动后的坐标位置
    private int afterY;

    // 接口
    public interface OnCommandListener {
        /**
         * The nCommand and nSelect pairs are the ones sent by DoCommand and by the swipe branch of
         * onTouchEvent.
         */
        void OnCommand(int nCommand, int nSelect);

    }
	    public void setOnCommandListener(OnCommandListener nCommand) {
	    	mCommand = nCommand;
	    }
	    //根据屏幕密度将dip转换为像素
		private int dip2px(float fX) {
			// Adds 0.5 before truncating, so positive input rounds to nearest: 1dp at density 1.5
			// is 1.5 + 0.5 = 2.0 -> 2 px, and 19dp at density 3 is 57.5 -> 57 px.
			float fTemp = (float) (fX * m_fDensity);
			return (int) (fTemp + 0.5);
		}
		private Bitmap decodeRawBitmap(int nResID) {
			// Decodes a new Bitmap on every call; the finally block closes the stream whether or
			// not decoding succeeds, and close errors are ignored.
			InputStream is = nowcontext.getResources().openRawResource(nResID);
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}


	public HelpTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		nowcontext=context;
		// Density is read once here, so every dip2px size used by onDraw and CheckInButtonXY
		// scales with the screen.
		m_fDensity = context.getResources().getDisplayMetrics().density;  //获取屏幕密度
		 final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		 mTouchSlop = configuration.getScaledTouchSlop();
		 // The Handler is bound to the thread that constructs the view, so the Timer tasks that
		 // post 0x200 and 0x202 from their own thread have the invalidate and callback work done
		 // there.
		 handler = new Handler() {
		        public void handleMessage(Message msg) {
		          super.handleMessage(msg);

		          if (msg.what == 0x200)
		          {
		          	// 0x200 arrives 400 ms after ACTION_DOWN: if the finger is still down and
		          	// within the slop of its start, the button under it is highlighted as a long
		          	// press, which ACTION_UP later checks.
		          	if(m_bTouch&&Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop)
		          	{
	                 int nSelectButton=CheckInButtonXY(afterX,afterY);
	                 if(nSelectButton>=0&&m_nPressButton<0)
	                 {
	                 	m_nPressButton=nSelectButton;
	                 	invalidate();
	                 }
		          	}
		          }
		          else if (msg.what == 0x202)
		          {
		        	  // 0x202 arrives 100 ms after a quick tap highlighted a button: the highlight
		        	  // is removed and the command for the button under the lift point is sent, so
		        	  // the shading shows briefly before the action runs.
		        	  m_nPressButton=-1;
		        	  invalidate();
		  	       int nSelectButton=CheckInButtonXY(afterX,afterY);
	               if(nSelectButton>=0)
	               {
	            	   DoCommand(nSelectButton);
	               }
		          }
		        }
		      };

	}
	//设置字符串：nTitleImageID按钮图像id，strTitle为标题文本
	void SetTitleString(int nTitleImageID,String strTitle)
	{
		// Takes effect on the next onDraw; -1 means no icon and moves the title text left.
		m_nTitleImageID=nTitleImageID;
		m_sTitleString=strTitle;
	}
	@Override
		protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(BACKGROUND_COLOR);

		Rect rect = new Rect(0, 0, width, height);
		canvas.drawRect(rect, paint);//充满背景

		// 顶部边界线
		int linewidth = dip2px(1.f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(linewidth);
		paint.setColor(LINE1_COLOR);
		// The stroke is centred on the line, so placing it half a width from the edge keeps the
		// whole line inside the view; for example, 1dp at density 3 is 3 px drawn at y = 1.
		canvas.drawLine(0, (int) ((float) linewidth / 2.f), width, (int) ((float) linewidth / 2.f),
				paint);
		// bottom
		linewidth = dip2px(2.f);
		paint.setStrokeWidth(linewidth);
		paint.setColor(LINE2_COLOR);
		// The bottom edge is centred the same way: 2dp at density 3 is 6 px drawn at height - 3.
		canvas.drawLine(0, height - (int) ((float) linewidth / 2.f), width, height - (int) ((float) linewidth / 2.f),
				paint);
		// 左边边界线
		paint.setStrokeWidth(dip2px(1.f));
		paint.setColor(LINE3_COLOR);
		int startx=dip2px(48.f);
		int starty=dip2px(12.f);
		int endy=height-dip2px(12.f);
		canvas.drawLine(startx, starty,startx,endy,paint);
		paint.setColor(LINE4_COLOR);
		canvas.drawLine(startx+dip2px(1.f), starty,startx+dip2px(1.f),endy,paint);
		//绘制左边图标
		if(m_nTitleImageID!=-1)
		{
			//图标
			int bmpleft=dip2px(60.f);
			int bmptop=dip2px(12.f);
			int subbmpwidth=dip2px(26.f);
			int subbmpheight=dip2px(26.f);
			rect.set(bmpleft, bmptop, bmpleft+subbmpwidth, bmptop+subbmpheight);
			Rect rect1 = new Rect();
			// The icon is scaled from its full bitmap size into a 26dp square whose top-left
			// corner is at 60dp, 12dp.
			Bitmap bmp = decodeRawBitmap(m_nTitleImageID);
			rect1.set(0, 0, bmp.getWidth(), bmp.getHeight());
			canvas.drawBitmap(bmp, rect1, rect, paint);
		}
		//标题文字
		if (m_sTitleString!=null) {
			int fontsize=dip2px(19.f);
			int x = dip2px(60.f);
			// With an icon at 60..86dp, the text starts at 92dp to leave a gap; y is the baseline,
			// one font height plus 13dp from the top.
			if(m_nTitleImageID!=-1)x = dip2px(92.f);
			int y = fontsize + dip2px(13.f);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(fontsize);
			paint.setColor(TEXT_COLOR);
			canvas.drawText(m_sTitleString, x, y, paint);
		}
		//左边按钮，后退
			int subbmpwidth=dip2px(20.f);
			int subbmpheight=dip2px(20.f);
			int bmpleft=dip2px(16.f);
			int bmptop=dip2px(16.f);
			rect.set(bmpleft, bmptop, bmpleft+subbmpwidth, bmptop+subbmpheight);
			Rect rect0 = new Rect();
			// The back button's shade rectangle extends 4 raw pixels past the 20dp icon on each
			// side, while the other buttons use 1 pixel.
			rect0.set(bmpleft-4, bmptop-4, bmpleft+subbmpwidth+4, bmptop+subbmpheight+4);

			paint.setColor(BACKGROUND_COLOR);
			if(m_nPressButton==0)paint.setColor(SEL_BACKGROUND_COLOR);

			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rect0, paint);//充满背景
			Rect rect1 = new Rect();
			Bitmap bmp = decodeRawBitmap(R.drawable.ic_back);
			rect1.set(0, 0, bmp.getWidth(),bmp.getHeight());
			canvas.drawBitmap(bmp, rect1, rect, paint);


		//close

			bmptop=dip2px(12.f);
			subbmpwidth=dip2px(27.f);
			subbmpheight=dip2px(27.f);
			// The close icon is right-aligned 15dp from the edge, inside the strip that
			// CheckInButtonXY gives to width-57dp..width.
			bmpleft=width-dip2px(15.f)-subbmpwidth;
			rect.set(bmpleft, bmptop, bmpleft+subbmpwidth, bmptop+subbmpheight);
			rect0.set(bmpleft-1, bmptop-1, bmpleft+subbmpwidth, bmptop+subbmpheight);
			paint.setColor(BACKGROUND_COLOR);
			if(m_nPressButton==3)paint.setColor(SEL_BACKGROUND_COLOR);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rect0, paint);//充满背景
			bmp = decodeRawBitmap(R.drawable.ic_close);
			rect1.set(0, 0, bmp.getWidth(),bmp.getHeight());
			canvas.drawBitmap(bmp, rect1, rect, paint);


			//中间分割线
			paint.setStrokeWidth(dip2px(1.f));
			paint.setColor(LINE3_COLOR);
			// This divider, 58dp from the right, separates the close button from the zoom buttons.
			startx=width-dip2px(58.f);
			starty=dip2px(12.f);
			endy=height-dip2px(12.f);
			canvas.drawLine(startx, starty,startx,endy,paint);
			paint.setColor(LINE4_COLOR);
			canvas.drawLine(startx+dip2px(1.f), starty,startx+dip2px(1.f),endy,paint);

			//zoom in
			bmptop=dip2px(12.f);
			subbmpwidth=dip2px(26.f);
			subbmpheight=dip2px(26.f);
			// Zoom in sits 14dp left of the divider, and zoom out sits a further 12dp gap plus one
			// icon width to the left; at 360 px wide and density 1 the icons span 262..288 and
			// 224..250.
			bmpleft=width-dip2px(14.f)-dip2px(58.f)-subbmpwidth;
			rect.set(bmpleft, bmptop, bmpleft+subbmpwidth, bmptop+subbmpheight);
			rect0.set(bmpleft-1, bmptop-1, bmpleft+subbmpwidth+1, bmptop+subbmpheight+1);
			paint.setColor(BACKGROUND_COLOR);
			if(m_nPressButton==1)paint.setColor(SEL_BACKGROUND_COLOR);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rect0, paint);//充满背景
			bmp = decodeRawBitmap(R.drawable.ic_zoomin);
			rect1.set(0, 0, bmp.getWidth(),bmp.getHeight());
			canvas.drawBitmap(bmp, rect1, rect, paint);
			//zoom out
			bmpleft=width-dip2px(14.f)-dip2px(58.f)-subbmpwidth-dip2px(12.f)-subbmpwidth;
			rect.set(bmpleft, bmptop, bmpleft+subbmpwidth, bmptop+subbmpheight);
			rect0.set(bmpleft-1, bmptop-1, bmpleft+subbmpwidth+1, bmptop+subbmpheight+1);
			paint.setColor(BACKGROUND_COLOR);
			if(m_nPressButton==2)paint.setColor(SEL_BACKGROUND_COLOR);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rect0, paint);//充满背景
			bmp = decodeRawBitmap(R.drawable.ic_zoomout);
			rect1.set(0, 0, bmp.getWidth(),bmp.getHeight());
			canvas.drawBitmap(bmp, rect1, rect, paint);



	}

		//判断屏幕坐标在哪一个选择按钮内，0--返回按钮,1-放大按钮，2-缩小按钮，3关闭按钮，-1--不在任何按钮中.
		int CheckInButtonXY(int X,int Y)
		{
			// Tests full-height strips in order: back 0..48dp, zoom in width-104..width-58dp, zoom
			// out width-146..width-104dp, close width-57dp..width. Rect.contains excludes the
			// right edge, and the first matching strip wins. A point in none of them, such as over
			// the title, returns -1.
			int nRet=-1;
			int width = this.getWidth();
			int height = this.getHeight();
			Rect rect = new Rect(0, 0, dip2px(48.f), height);
			if(rect.contains(X, Y))
			{
				nRet=0;
			}
			else
			{
				//zoom in
				rect = new Rect(width-dip2px(104.f), 0, width-dip2px(58.f), height);
				if(rect.contains(X, Y))
				{
					nRet=1;
				}
				else
				{
					//zoom out
					rect = new Rect(width-dip2px(146.f), 0, width-dip2px(104.f), height);
					if(rect.contains(X, Y))
					{
						nRet=2;
					}
					else
					{
						//close
						rect = new Rect(width-dip2px(57.f), 0, width, height);
						if(rect.contains(X, Y))
						{
							nRet=3;
						}
					}
				}
			}

			return nRet;
		}
		  void   DoCommand(int nSelButton)
		  {
	    	   // Maps button indexes to listener pairs: back (-1,-1), zoom in (1,1), zoom out
	    	   // (1,2) and close (-1,1); horizontal swipes also send the (-1,±1) pairs.
	    	   if(nSelButton==0)mCommand.OnCommand(-1,-1);
			   else if(nSelButton==1)mCommand.OnCommand(1,1);
			   if(nSelButton==2)mCommand.OnCommand(1,2);
			   if(nSelButton==3)mCommand.OnCommand(-1,1);
		  }
		////////////////////////////////////////////////////////////
		//分析触屏事件：点击按钮或滑动操作
			@Override
			public boolean onTouchEvent(MotionEvent event) {

			        boolean ret = false;

			       if (event.getAction() == MotionEvent.ACTION_DOWN)
			       {
			    	   beforeX = (int) event.getX();
			    	   beforeY = (int) event.getY();
			    	   // The start and end points begin equal, so the 0x200 handler sees zero
			    	   // movement until a MOVE arrives.
			    	   afterX = beforeX;
			    	   afterY = beforeY;

			    	   // The tracker is obtained once and cleared on later touches, so the
			    	   // velocity covers only the current gesture.
			    	   if(vTracker == null)
			    	   {
			    		   vTracker = VelocityTracker.obtain();//创建追踪器
			    		   }
			    		   else
			    		   {
			    		   vTracker.clear();
			    		   }
			    		   vTracker.addMovement(event);
			    		   m_bTouch=true;
			         		// Each press gets its own Timer; the task cancels it after posting, so
			         		// the timer runs only once.
			         		final Timer timer = new Timer();
			           StartDrawSelect_task= new TimerTask() {
			         			@Override
			         			public void run() {
			         				Message message = new Message();
			                           message.what = 0x200;
			                           handler.sendMessage(message);
			                           timer.cancel();
			         			}
			         		};
			         		timer.schedule(StartDrawSelect_task, 400); // 延时
			         		// Returning true claims the gesture, so the MOVE and UP events keep
			         		// coming to this view.
			         		return true;



			       }
			       else if (event.getAction() == MotionEvent.ACTION_MOVE)
			       {
			    	   if(m_bTouch)
			    	   {
			    		   vTracker.addMovement(event);
			    	        afterX = (int) event.getX();
				        	afterY = (int) event.getY();
			        		// Leaving the slop turns the touch into a possible swipe, so any
			        		// long-press highlight is dropped.
			        		if(Math.abs(afterX - beforeX) >= mTouchSlop || Math.abs(afterY - beforeY) >= mTouchSlop)
			        		{
			                  	if(m_nPressButton>=0)
			                  	{
			                  		m_nPressButton=-1;
			                  		invalidate();
			                  	}
			        		}
			        	  return true;
			    	   }
			       }
			       else if (event.getAction() == MotionEvent.ACTION_UP)
			       {
			    	   if(m_bTouch)
			    	   {
			    		   m_bTouch=false;
			    		   vTracker.addMovement(event);
			  		       // Units of 1000 give the velocity in pixels per second for the
			  		       // MIN_MOUSEMOVE_SPEED test.
			  		       vTracker.computeCurrentVelocity(1000);//设置units的值为1000，意思为一秒时间内运动了多少个像素
			  		     afterX = (int) event.getX();
			  	        	afterY = (int) event.getY();
			        	  if(Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop)
			        	  {//点击操作
			          	        int nSelectButton=CheckInButtonXY(afterX, afterY);
			          	        if(nSelectButton>=0)//点击按钮内
			          	        {
			          	        	// A highlight that is already present means the 400 ms long
			          	        	// press fired: the command runs only if the finger lifts over
			          	        	// that same button, and otherwise the press is abandoned.
			          	        	if(m_nPressButton>=0)
			          	  			{
			          	        	if(nSelectButton==m_nPressButton)
			          	  			{
			          	  			DoCommand(nSelectButton);
			          	  			m_nPressButton=-1;
			                      	invalidate();
			          	  			}
			          	  			else
			          	  			{
			                      	m_nPressButton=-1;
			                      	invalidate();
			          	  			}
			          	        	}
			          	        	else
			          	        	{
			          	        		// A quick tap with no highlight yet shades the button now
			          	        		// and defers the command for 100 ms to the 0x202 handler.
			          	        		m_nPressButton=nSelectButton;
			                          	invalidate();
			                  		final Timer timer = new Timer();
			                          	ClearDrawSelect_task= new TimerTask() {
			                  			@Override
			                  			public void run() {
			                  				Message message = new Message();
			                          message.what = 0x202;
			                          handler.sendMessage(message);
			                          timer.cancel();
			                  			}
			                  		};
			                  		timer.schedule(ClearDrawSelect_task, 100); // 延时
			          	        	}
			          	        }
			          	      else//不在按钮内
			          	      {
			          	    	if(m_nPressButton>=0)
			          	  			{
			                      	m_nPressButton=-1;
			                      	invalidate();
			          	  			}
			          	      }
							return true;
			              }
			        	  else//滑动操作:
			        	  {
			        		  int offX = Math.abs(afterX - beforeX);
			                  int offY = Math.abs(afterY - beforeY);
			                  // 1.7321 is the square root of 3, so offX > 1.7321*offY accepts only
			                  // moves within 30 degrees of horizontal; the move must also exceed
			                  // three slops and 1000 px/s. With a slop of 8, a move of 60 px
			                  // across and 20 px down passes the angle test (60 > 34.6) and the
			                  // distance test (60 > 24).
			                  if(offX > 1.7321*offY && offX > mTouchSlop*3 && Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED)
			                  {
			                       if(afterX > beforeX)
			                       {
			                          //往右移动
			                    	   mCommand.OnCommand(-1,1);
			                       }
			                       else
			                       {
			                          //往左移动
			                    	   mCommand.OnCommand(-1,-1);
			                       }
			                  }
			                  else if(offY > 1.7321*offX && offY > mTouchSlop*3 && Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED)
							{
								// A vertical swipe under the same angle, distance and speed limits
								// sends (0,1) for a downward move or (0,-1) for an upward one.
								if(afterY > beforeY)
								{
									//往下移动
									mCommand.OnCommand(0,1);
								}
								else
								{
									//往上移动
									mCommand.OnCommand(0,-1);
								}

							}
			                  else if(m_nPressButton>=0)
				          	  			{
				                      	// A slow, short or diagonal drag sends nothing and only
				                      	// clears a long-press highlight.
				                      	m_nPressButton=-1;
				                      	invalidate();
				          	  			}

			        		  return true;
			        	  }

			    	   }
			       }

			       // A cancelled gesture resets the touch state without sending any command.
			       if (event.getAction() == MotionEvent.ACTION_CANCEL)
			       {
			    	   m_bTouch=false;
			    	   if(m_nPressButton>=0)
			    	   {
			    		   m_nPressButton=-1;
			    		   invalidate();
			    	   }
			       }
			       // Any other action is not handled here.
			       return ret;
			}



}
