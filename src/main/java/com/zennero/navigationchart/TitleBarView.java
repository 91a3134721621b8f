/*
 * Draws a title bar with a back button, an optional title image, title text with an optional
 * version tag, a middle button and a close button, and turns touches on it into integer command
 * pairs for a listener. onTouchEvent records the down point and arms a 400 ms timer, whose message
 * goes through the handler back to the view's thread to highlight the button still under the
 * finger. On release, a movement within the touch slop becomes a button tap; a fast, long, mostly
 * straight movement becomes a swipe command. The highlighted button index is shared by the touch
 * code, the handler and onDraw.
 */
package com.zennero.navigationchart;

import android.annotation.SuppressLint;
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

public class TitleBarView extends View
{
	/**
	 * Set through setOnCommandListener and called directly by DoCommand and the swipe and
	 * background-tap paths, so it must be set before the user touches the view.
	 */
	private OnCommandListener mCommand = null;
	
	@SuppressLint("HandlerLeak")
	public TitleBarView(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		nowcontext = context;
		
		// Replaces the 3.0 default so that dip2px matches the device.
		m_fDensity = nowcontext.getResources().getDisplayMetrics().density;
		
		// Touch slop in pixels: a movement smaller than this on both axes counts as a tap, not a
		// swipe.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		
		// The Handler binds to the constructing thread's looper, so messages posted from Timer
		// threads are handled here and can safely change highlight state and call invalidate.
		handler = new Handler() {
	        public void handleMessage(Message msg) {
	        	super.handleMessage(msg);
	        	// 0x200 comes from the 400 ms long-press task; it highlights only if the finger is
	        	// still down, still within slop, and no button is highlighted yet.
	        	if(msg.what == 0x200){
	        		// long press: highlight the button under the finger
	        		if(m_bTouch == true)
	        		{
	        			if (Math.abs(afterX - beforeX) < mTouchSlop &&
	    	        		Math.abs(afterY - beforeY) < mTouchSlop)
	        			{
	        				int nButton = CheckInButtonXY(afterX, afterY);
	        				if(nButton >= 0 && m_nPressButton < 0)
	        				{
	        					m_nPressButton = nButton;
	        					invalidate();
	        				}
	        			}
	        		}
	        	}
	        	else if(msg.what == 0x202)
	        	{
	        		// short tap: clear the highlight and run the button command
	        		m_nPressButton = -1;
	        		invalidate();
	        		
	        		// The button is looked up again from the last release point, so nothing fires
	        		// if that point is off every button.
	        		int nButton = CheckInButtonXY(afterX, afterY);
					if(nButton >= 0)
					{
						DoCommand(nButton);
					}
	        	}
	        }

	    };
	    
	    
	}
	
	public void setOnCommandListener(OnCommandListener commandListener) 
	{
		mCommand = commandListener;
    }
	
	/**
	 * Commands sent: (-1,-1) back button or left swipe, (-1,1) close button or right swipe, (1,2)
	 * middle button, (0,1) or (0,-1) vertical swipe, (2,0) a tap on the bar outside the buttons.
	 */
	static public interface OnCommandListener 
	{
		void OnCommand(int x, int y);
     };
	
	private Context nowcontext;
	
	private int dip2px(float dpValue) 
	{
		// Rounds to the nearest pixel, e.g. 19 dp at density 1.5 gives 28.5 + 0.5 = 29.
		return (int) (dpValue * m_fDensity + 0.5f);
	}
	
	/**
	 * The stream is closed in finally even if decoding throws, and any failure to close is
	 * ignored; every caller decodes again on each draw.
	 */
	private Bitmap decodeRawBitmap(int nResId)
	{
		InputStream is = nowcontext.getResources().openRawResource(nResId);
		try
		{
			return BitmapFactory.decodeStream(is);
		}
		finally
		{
			try { is.close(); } catch (IOException e) { }
		}
	}
	
	private String m_sTitleString = null;
	private String m_sVersionString = null;
	/**
	 * -1 means no title image; onDraw uses it to skip the image and to choose the text offset.
	 */
	private int m_nTitleImageID = -1;
	float m_fDensity = 3.0f;
	
	void SetTitleString(int nTitleImageID, String sTitleString)
	{
		m_nTitleImageID = nTitleImageID;
		m_sTitleString = sTitleString;
	}
	
	void SetVerSionString(String sSoftVersion)
	{
		// Drawn only when a title string is set as well.
		m_sVersionString = "V" + sSoftVersion;
	}
	
	/**
	 * A negative value stops the middle button from being drawn, but CheckInButtonXY still reports
	 * its area as button 1.
	 */
	private int m_MoveImageType = 0;
	void SetMoveImageType(int nType)
	{
		m_MoveImageType = nType;
		
		invalidate();
	}
	
    private final int BACKGROUND_COLOR = 0xffe7e7e7;
    private final int SEL_BACKGROUND_COLOR = 0xff63bfe2;
	
	private final int LINE1_COLOR = 0xff404040;
	private final int LINE2_COLOR = 0xffa6a6a6;
	
	private final int LINE3_COLOR = 0xffa0a0a0;
	private final int LINE4_COLOR = 0xfff6f6f6;
	
	private final int TEXT_COLOR = 0xff000000;
	private final int VERSIONTEXT_COLOR = 0xff008000;
	
	@Override 
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	
		int nWidth = getWidth();
		int nHeight = getHeight();
 
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(BACKGROUND_COLOR);
		Rect rectBack = new Rect(0, 0, nWidth, nHeight);
		canvas.drawRect(rectBack, paint);
		
		//Draw line
		
		int nBigEdge = dip2px(1);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(nBigEdge);
		paint.setColor(LINE1_COLOR);
		
		// the top-line
		float belowY = nBigEdge/2;
		// Half the stroke width keeps the line inside the view; with integer division a 3 px
		// stroke gives an offset of 1.
		canvas.drawLine(0, belowY,  nWidth,  belowY, paint);
		
		// the bottom-line
		paint.setStrokeWidth(dip2px(2));
		paint.setColor(LINE2_COLOR);
		// The 2 dp bottom line is centred 1 dp above the bottom edge.
		belowY = nHeight - dip2px(2)/2;
		canvas.drawLine(0, belowY,  nWidth,  belowY, paint);
		
		// the line
		paint.setStrokeWidth(nBigEdge);
		paint.setColor(LINE3_COLOR);
		// Used here as an x coordinate: a vertical separator at 48 dp, the same width as the back
		// button's hit area; a lighter line follows 1 dp to its right.
		belowY = dip2px(48);
		float belowY_start = dip2px(12);
		float belowY_end = nHeight - dip2px(12);
		canvas.drawLine(belowY, belowY_start,  belowY,  belowY_end, paint);
		
		paint.setColor(LINE4_COLOR);
		belowY = dip2px(48 ) + dip2px(1);
		canvas.drawLine(belowY, belowY_start,  belowY,  belowY_end, paint);
		
		if(m_nTitleImageID != -1)
		{
			// The title image is a 26 dp square at (60, 12) dp.
			int nTextBeginX = dip2px(60);
			int nTextBeginY = dip2px(12);
			Rect RectImage = new Rect();
			RectImage.set(nTextBeginX, nTextBeginY, nTextBeginX + dip2px(26), nTextBeginY + dip2px(26));
			
			Rect RectImage_text = new Rect();
			Bitmap _bitmap = decodeRawBitmap(m_nTitleImageID);
			
			RectImage_text.set(0, 0, _bitmap.getWidth(), _bitmap.getHeight());
			 canvas.drawBitmap(_bitmap, RectImage_text, RectImage, paint);
		}
		
		if(m_sTitleString != null)
		{
			int nTextSize = dip2px(19);
			int nXoffset = dip2px(60);
			// With an image the text starts at 92 dp: the 60 dp start plus the 26 dp image plus a
			// 6 dp gap.
			if(m_nTitleImageID != -1)
			{
				nXoffset = dip2px(92);
			}
			// The baseline sits 13 dp below the top, plus the text size.
			int nYoffset = dip2px(13) + nTextSize;
			
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(nTextSize);
			paint.setColor(TEXT_COLOR);
			
			canvas.drawText(m_sTitleString, nXoffset, nYoffset, paint);
			
			if(m_sVersionString != null)
			{
				// The version text starts 8 dp after the measured title width, 2 dp lower, in a
				// smaller green font.
				nXoffset += (int)paint.measureText(m_sTitleString);
				nXoffset += dip2px(8);
				nYoffset += dip2px(2);
				nTextSize = dip2px(12);
				paint.setTextSize(nTextSize);
				paint.setColor(VERSIONTEXT_COLOR);
				canvas.drawText(m_sVersionString, nXoffset, nYoffset, paint);
			}
		}

		int iconLeft = dip2px(16);
		int iconTop = dip2px(16);
		int iconWidth = dip2px(20);
		int iconHeight = dip2px(20);
		int iconLeft1 = iconLeft + iconWidth;
        int iconTop1 = iconTop + iconHeight;
		
		Rect RectImage = new Rect();
		RectImage.set(iconLeft, iconTop, iconLeft1, iconTop1);
		
		// the press shadow rectangle
		Rect RectPressShadow = new Rect();
		// The shadow is 4 pixels, not dp, larger on each side; it is filled with the highlight
		// colour when button 0 is pressed and is drawn before the icon so the icon stays on top.
		RectPressShadow.set(iconLeft - 4, iconTop - 4, iconLeft1 + 4, iconTop1 + 4);
		
		paint.setColor(BACKGROUND_COLOR);
		if(m_nPressButton == 0)
		{
			paint.setColor(SEL_BACKGROUND_COLOR);
		}
		
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(RectPressShadow, paint);
		
		int nresid = R.raw.ic_back;
		Rect RectImage_text = new Rect();
		Bitmap _bitmap = decodeRawBitmap(nresid);
		
		RectImage_text.set(0, 0, _bitmap.getWidth(), _bitmap.getHeight());
		 canvas.drawBitmap(_bitmap, RectImage_text, RectImage, paint);
		 
		 int iconTop2 = dip2px(12);
		 int iconWidth2 = dip2px(27);
		 int iconHeight2 = dip2px(27);
		 // The close icon is a 27 dp square whose right edge is 15 dp from the view's right edge.
		 int iconLeft2 = nWidth - dip2px(15) - iconWidth2;
		 int iconLeft3 = iconLeft2 + iconWidth2;
		 int iconTop3 = iconTop2 + iconHeight2;
		 
		 Rect RectImage0 = new Rect();
		 RectImage0.set(iconLeft2, iconTop2, iconLeft3, iconTop3);
		 
		 Rect RectPressShadow0 = new Rect();
		 // This shadow grows only 1 pixel to the left and up.
		 RectPressShadow0.set(iconLeft2 - 1, iconTop2 - 1, iconLeft3, iconTop3);
		 paint.setColor(BACKGROUND_COLOR);
		 if(m_nPressButton == 2)
		 {
			 paint.setColor(SEL_BACKGROUND_COLOR);
		 }
		 paint.setStyle(Paint.Style.FILL);
		 canvas.drawRect(RectPressShadow0, paint);
		 
		 nresid = R.raw.ic_close;
		 Rect RectImage_text0 = new Rect();
		 Bitmap _bitmap0 = decodeRawBitmap(nresid);
		 
		 RectImage_text0.set(0, 0, _bitmap0.getWidth(), _bitmap0.getHeight());
		 canvas.drawBitmap(_bitmap0, RectImage_text0, RectImage0, paint);
		 
		nBigEdge = dip2px(1);
		paint.setStrokeWidth(nBigEdge);
		paint.setColor(LINE3_COLOR);
		
		// The second separator, 58 dp from the right edge, marks where the close button's area
		// begins.
		belowY = nWidth - dip2px(58);
		belowY_start = dip2px(12);
		belowY_end = nHeight - dip2px(12);
		canvas.drawLine(belowY, belowY_start,  belowY,  belowY_end, paint);
		
		paint.setColor(LINE4_COLOR);
		belowY = nWidth - dip2px(58) + dip2px(1);
		canvas.drawLine(belowY, belowY_start,  belowY,  belowY_end, paint);
		
		if(m_MoveImageType >= 0)
		{
			int iconTop4 = dip2px(12);
			int iconWidth4 = dip2px(26);
			int iconHeight4 = dip2px(26);
			// The middle icon ends 18 dp left of that separator.
			int iconLeft4 = nWidth - dip2px(18) - dip2px(58) - iconWidth4;
			int iconLeft5 = iconLeft4 + iconWidth4;
			int iconTop5 = iconTop4 + iconHeight4;
			
			Rect RectImage4 = new Rect();
			RectImage4.set(iconLeft4, iconTop4, iconLeft5, iconTop5);
			Rect RectPressShadow4 = new Rect();
			RectPressShadow4.set(iconLeft4 - 1, iconTop4 - 1, iconLeft5 + 1, iconTop5 + 1);
			paint.setColor(BACKGROUND_COLOR);
			
			if(m_nPressButton == 1)
			{
				paint.setColor(SEL_BACKGROUND_COLOR);
			}
			
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(RectPressShadow4, paint);
			
			
			// All three move types choose the same resource.
			nresid = R.raw.ic_updown;
			if (m_MoveImageType == 1)
			{
				nresid = R.raw.ic_updown;
			}

			if (m_MoveImageType == 2)
			{
				nresid = R.raw.ic_updown;
			}
			
			Rect RectImage_text4 = new Rect();
			Bitmap _bitmap4 = decodeRawBitmap(nresid);
			
			RectImage_text4.set(0, 0, _bitmap4.getWidth(), _bitmap4.getHeight());
			 canvas.drawBitmap(_bitmap4, RectImage_text4, RectImage4, paint);
		}
		
	}
	
	
	/**
	 * Tests the full-height strips in order: back (0) for x below 48 dp, close (2) for the last 57
	 * dp, middle (1) from width−112 dp up to width−58 dp, otherwise -1. For example, at width 1080
	 * and density 3, close starts at x 909, middle covers 744 to 905, and x 906 to 908 returns -1.
	 */
	int CheckInButtonXY(int nX, int nY)
	{
		int nWidth = this.getWidth();
		int nHeight = this.getHeight();
		
		 int iconWidth = dip2px(48);
		 int iconHeight = nHeight;
		
		 Rect RectPressShadow = new Rect();
		 RectPressShadow.set(0, 0, iconWidth, iconHeight);
		 
		 if(RectPressShadow.contains(nX, nY))
		 {
			 return 0;
		 }
		 
		 int iconWidth2 = dip2px(57);
		 int iconHeight2 = nHeight;
		 int iconLeft2 = nWidth - iconWidth2;
		 
		 Rect iconRect = new Rect();
		 iconRect.set(iconLeft2, 0, nWidth, iconHeight2);
		 
		 if(iconRect.contains(nX, nY))
		 {
			return 2; 
		 }
		 
		int iconLeft4 = nWidth - dip2px(112);
		int iconLeft5 = nWidth - dip2px(58);
		
		Rect RectImage4 = new Rect();
		RectImage4.set(iconLeft4, 0,iconLeft5, iconHeight2);
		if(RectImage4.contains(nX, nY))
		{
			return 1; 
		}
		return -1;
	}
	
	/**
	 * Only buttons 0, 1 and 2 produce a call; any other value does nothing.
	 */
	void DoCommand(int nButton)
	{
		if(nButton == 0)
		{
			mCommand.OnCommand(-1, -1);
		}
		else if(nButton == 1)
		{
			mCommand.OnCommand(1,2);
		}
		
		 if(nButton == 2)
		 {
			mCommand.OnCommand(-1, 1);
		 }
		
		return;
	}
	
	///////////////////////////////////////
	
	private final float MIN_MOUSEMOVE_SPEED = 1000;
	/**
	 * The before point is fixed at ACTION_DOWN; the after point follows the latest event and is
	 * also read by the handler.
	 */
	private int beforeX,beforeY;
	private int afterX,afterY;
	private int mTouchSlop;
	private Handler handler;
	private TimerTask StartDrawSelect_task;
	private TimerTask ClearDrawSelect_task;
	/**
	 * A daemon timer, so it does not keep the process alive; its tasks only post messages and
	 * leave all state changes to the handler.
	 */
	private final Timer mTimer = new Timer(true);
	/**
	 * True from down until up or cancel; it gates move and up handling and the long-press message.
	 */
	private boolean m_bTouch = false;
	private VelocityTracker vTracker = null;
	
	/**
	 * -1 for none, otherwise the button index that onDraw paints with the highlight colour.
	 */
	private int m_nPressButton = -1;
	
	 @Override
	 public boolean onTouchEvent(MotionEvent event) 
	 {
		 // Returning true for down is what makes the view receive the rest of the gesture.
		 if (event.getAction() == MotionEvent.ACTION_DOWN) 
		 {
			beforeX = (int)event.getX();
			beforeY = (int)event.getY();
			afterX = beforeX;
			afterY = beforeY;
			 
			// One tracker is obtained and reused, cleared at the start of each gesture.
			if(vTracker == null)
			{
				vTracker  = VelocityTracker.obtain();
			}
			else 
			{
				vTracker.clear();
			}
			vTracker.addMovement(event);
			
			m_bTouch = true;
			
			StartDrawSelect_task = new TimerTask(){
	       	     @Override
	       	     public void run() {
	       	    	 Message msg = new Message();
	       	    	 msg.what = 0x200;
	       	    	 handler.sendMessage(msg);
	       	     }
	       	};
	       	
	       	mTimer.schedule(StartDrawSelect_task, 400);
			
			return true;
		 }
		 else if (event.getAction() == MotionEvent.ACTION_MOVE)
		 {
			 if(m_bTouch == true)
			{
				vTracker.addMovement(event);
				
				afterX = (int)event.getX();
				afterY = (int)event.getY();
			
			   // Once the finger leaves the slop, the highlight is dropped so that releasing
			   // cannot fire a button.
			   if (Math.abs(afterX - beforeX) >= mTouchSlop ||
				  Math.abs(afterY - beforeY) >= mTouchSlop)
			   {
				   if(m_nPressButton >= 0)
				   {
				     m_nPressButton = -1;
				     invalidate();
				   }
					
			   }
				
				return true;
			}
		 }
		 else if (event.getAction() == MotionEvent.ACTION_CANCEL)
		 {
			 // A cancel ends the gesture and clears any highlight without sending a command.
			 m_bTouch = false;
			 if(m_nPressButton >= 0)
			 {
				 m_nPressButton = -1;
				 invalidate();
			 }
			 return true;
		 }
		 else if (event.getAction() == MotionEvent.ACTION_UP) 
		 {
			 
			 if(m_bTouch == true)
			 {
				 m_bTouch = false;
						 
				 vTracker.addMovement(event);
				 // A unit of 1000 gives pixels per second, the unit of MIN_MOUSEMOVE_SPEED.
				 vTracker.computeCurrentVelocity(1000);
				 
				 afterX = (int)event.getX();
				 afterY = (int)event.getY();
				 
				 // A tap: the finger stayed within slop on both axes.
				 if (Math.abs(afterX - beforeX) < mTouchSlop &&
		            		Math.abs(afterY - beforeY) < mTouchSlop)
				 {
					 int nButton = CheckInButtonXY(afterX, afterY);
					 if(nButton >= 0)
					 {
						 // If a long press already set the highlight, the command fires only when
						 // the tap lands on that same button; otherwise the highlight is just
						 // cleared.
						 if(m_nPressButton >= 0)
						 {
							 if(nButton == m_nPressButton)
							 {
								// get click event
								 DoCommand(nButton);
							
								 m_nPressButton = -1;
				        		 invalidate();
							 }
							 else 
							 {
								 m_nPressButton = -1;
				        		 invalidate();
							 }
						 }
						 else 
						 {
							 // For a short tap the button is highlighted now, and 100 ms later the
							 // 0x202 message clears it and fires the command, so the press stays
							 // visible briefly.
							 m_nPressButton = nButton;
		        			 invalidate();
		        			
		        			 ClearDrawSelect_task = new TimerTask(){
		        	       	     @Override
		        	       	     public void run() {
		        	       	    	 
		        	       	    	 Message msg = new Message();
		        	       	    	 msg.what = 0x202;
		        	       	    	 handler.sendMessage(msg);    
		        	       	     }
		        	       	};
		        	       	 
		        	       	 mTimer.schedule(ClearDrawSelect_task, 100);
						 }
					 }
					 else 
					 {
						 if(m_nPressButton >= 0)
						 {
				        	m_nPressButton = -1;
				        	invalidate();
						 }
						 
						 // A tap that hits no button but lies inside the view's bounds sends (2,
						 // 0).
						 int nWidth = this.getWidth();
						
						 int nHeight = this.getHeight();
						 Rect RectBackGround = new Rect();
			 
						 RectBackGround.set(0, 0, nWidth, nHeight);
						 if(RectBackGround.contains(afterX, afterY))
						 {
							mCommand.OnCommand(2, 0);
							return true;
						 }
					 }
					 
					 return true;
				 }
				 else 
				 {
					 // 1.7321 is about √3, the tangent of 60°, so a move counts as horizontal only
					 // within 30° of the x axis. Example: dx 90 and dy 40 gives 40 × 1.7321 ≈ 69.3
					 // < 90, so it is horizontal; it must also exceed 3 × slop, e.g. 72 for a slop
					 // of 24.
					 double ddeltaX = (double) Math.abs(afterX - beforeX);
					 double ddeltaY = (double) Math.abs(afterY - beforeY);
					 
					 if(ddeltaX > 1.7321 * ddeltaY)
					 {
						 if(ddeltaX > (float)3 * mTouchSlop)
						 {
							 // A swipe that is long enough but too slow is consumed without a
							 // command.
							 float velocity =  vTracker.getXVelocity();
							 if(Math.abs(velocity) > MIN_MOUSEMOVE_SPEED)
							 {
								 if(afterX > beforeX)
								 {
									 // go right
									 mCommand.OnCommand(-1, 1);
								 }
								 else
								 {
									 // go left
									 mCommand.OnCommand(-1, -1);
								 }
							 }
							 
							 return true;
						 }
					 }
					 else if(ddeltaY > 1.7321 * ddeltaX)
					 {
						 if(ddeltaY > (float)3 * mTouchSlop)
						 {
							 float vYVelocity = vTracker.getYVelocity();
							 if(Math.abs(vYVelocity) > MIN_MOUSEMOVE_SPEED)
							 {
								 if(afterY > beforeY)
								 {
									 // Vertical swipes send 0 as the first value, then 1 for down
									 // or -1 for up.
									 mCommand.OnCommand(0, 1);
								 }
								 else
								 {
									 mCommand.OnCommand(0, -1);
								 }
							 }
							 
							 return true;
						 }
					 }
				 }

				 
				 // Diagonal or short movements are consumed without a command.
				 return true;
			 }
			 
			 // A release without a tracked down is not handled, so false is returned.
			 return false;
		 }
		 
		return false;
	 }

}
