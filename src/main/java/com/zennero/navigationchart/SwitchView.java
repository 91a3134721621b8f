/*
 * An on/off slide switch drawn from three raw bitmaps: a track for each state and a square knob. A
 * press on the half of the view holding the knob starts a drag, and moves set the knob center,
 * clamped to the track. A release settles on whichever side of the view's midline the knob center
 * lies, updating nowChoose and calling the listener with 0 or 1 and the id from SetViewID. A
 * one-second timer started on press settles a press that is still held in the same way. Hidden or
 * disabled switches consume every touch without acting.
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
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SwitchView extends View
{
	public interface OnCommandListener 
    {
        /**
         * commandWhat is 1 when the switch ends on and 0 when it ends off.
         */
        void OnCommand(int commandWhat, int viewID);
    }
	
	private OnCommandListener mCommand = null;
    
    public void setOnCommandListener(OnCommandListener l) 
    {
        mCommand = l;
    }
    
	/**
	 * The committed state, drawn whenever no drag is in progress.
	 */
	private boolean nowChoose = false;
	/**
	 * Knob center in pixels during a drag; onDraw reads it only while bTouchDown is set.
	 */
	private int slip_centerX = 0;
	private int beforeX;
	private int beforeY;
	private int afterX;
	private int afterY;
	/**
	 * Knob center at the moment of the press, to which the finger's horizontal delta is added.
	 */
	private int slip_beforeX;
	private int slip_beforeY;
	Bitmap bg_on  = null;
	Bitmap bg_off = null;
	Bitmap slip_btn   = null;
	/**
	 * Placeholder density, replaced in the constructor by the display's value.
	 */
	float m_fDensity=3;
	private int m_viewID=-1;
	private boolean m_bShowSwitch=true;
	boolean m_bEnableSwitch=true;
	private boolean bTouchDown=false;
	
	public SwitchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		m_fDensity = context.getResources().getDisplayMetrics().density; 
		
		// The bitmaps are decoded once here and scaled into place on every draw.
		InputStream is = getResources().openRawResource(R.raw.switch_on);
    	bg_on = BitmapFactory.decodeStream(is);
		try { is.close(); } catch (IOException e) { }
		is = getResources().openRawResource(R.raw.switch_off);
		bg_off = BitmapFactory.decodeStream(is);
		try { is.close(); } catch (IOException e) { }
		is = getResources().openRawResource(R.raw.switch_block);
		slip_btn = BitmapFactory.decodeStream(is);
		try { is.close(); } catch (IOException e) { }

		setFocusableInTouchMode(true);
	}

    private int dip2px(float dipValue) 
    {   
        return (int) (dipValue * m_fDensity+ 0.5);   
    }   	

	void SetViewID(int viewID)
	{
		m_viewID = viewID;
	}	

	void SetSwitchStatus(boolean status)
	{
		// Changes the state without calling the listener.
		nowChoose = status;

		invalidate();
	}
	
	boolean GetSwitchStatus()
	{
		return nowChoose;
	}
	
	void ShowWindow(boolean bShow)
	{
		m_bShowSwitch = bShow;

		invalidate();
		
		return;
	}
	
	void SetEnableSwitch(boolean bEnable)
	{
		// Does not redraw; it only gates touch handling.
		m_bEnableSwitch = bEnable;
	}
	
	/**
	 * Replaced on each press by StartOutTimer.
	 */
	private Timer timer = null;
	private TimerTask task = null;
	private Handler handler =null;
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		if(m_bShowSwitch==false)
			return;
		
		// w holds the track height, h the track width
		int w = getHeight();
		int h = getWidth();
		int left = dip2px(4);
		int top = dip2px(8);

		// The track is inset 8 dip at the top and bottom and 4 dip at the sides. For a 200x60 view
		// at density 1, w is 44 and h is 192, so the track spans x 4 to 196 and y 8 to 52, with a
		// 44-pixel square knob.
		w = w - dip2px(16);
		h = h - dip2px(8);

		Rect src = new Rect();
		Rect dst = new Rect();
		Paint paint = new Paint();
		
		if(bTouchDown==false)
		{
			if(nowChoose==true)
			{
				src.set(0, 0, bg_on.getWidth(), bg_on.getHeight());
				dst.set(left, top, h + left, top + w);
				canvas.drawBitmap(bg_on, src, dst, paint);

				src.set(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
				// The knob rests at the right end of the track when on and at the left end when
				// off.
				dst.set(h+left-w, top, h+left, top + w);
				canvas.drawBitmap(slip_btn, src, dst, paint);
			}
			else
			{
				src.set(0, 0, bg_off.getWidth(), bg_off.getHeight());
				dst.set(left, top, h+left, top + w);
				canvas.drawBitmap(bg_off, src, dst, paint);

				src.set(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
				dst.set(left, top, w+left, top + w);
				canvas.drawBitmap(slip_btn, src, dst, paint);
			}

			return ;
		}

		// While dragging, the track image follows whichever half of the view holds the knob
		// center.
		if(slip_centerX<getWidth()/2)
		{
			src.set(0, 0, bg_off.getWidth(), bg_off.getHeight());
			dst.set(left, top, h+left, top + w);
			canvas.drawBitmap(bg_off, src, dst, paint);
		}
		else
		{
			src.set(0, 0, bg_on.getWidth(), bg_on.getHeight());
			dst.set(left, top, h+left, top + w);
			canvas.drawBitmap(bg_on, src, dst, paint);
		}
		src.set(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
		dst.set(slip_centerX-w/2, top, slip_centerX+w/2, top + w);
		canvas.drawBitmap(slip_btn, src, dst, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(m_bShowSwitch==false)
			return(true);
		
		if(m_bEnableSwitch==false)
			return(true);
		
		float x, y;
		
		Rect rect = new Rect();

		x = event.getX()+0.5f;
		y = event.getY()+0.5f;
		
		int w = getHeight();
		int h = getWidth();
		int left = dip2px(4);
		
		w = w - dip2px(16);
		h = h - dip2px(8);

			
		if (event.getPointerCount() == 1)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(nowChoose==true)
				{
					// A press counts only on the half that holds the knob: the right half when on,
					// the left half when off. The knob center starts at its resting position.
					rect.set(getWidth()/2, 0, getWidth(), getHeight());
					slip_centerX = h - w / 2 + left;
					slip_beforeX = h - w / 2 + left;
				}
				else
				{
					rect.set(0, 0, getWidth()/2, getHeight());
					slip_centerX = w / 2 + left;
					slip_beforeX = w / 2 + left;
				}

				if(rect.contains((int)x, (int)y)==false)
				{
					return(false);
				}

				beforeX = (int)x;
				beforeY = (int)y;

				afterX = (int)x;
				afterY = (int)y;
			
				bTouchDown = true;

				StartOutTimer();

				return(true);
			}		         
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				if (bTouchDown == false)
				{
					return(false);
				}

				afterX = (int)x;
				afterY = (int)y;
						
				// The knob follows the finger's horizontal movement since the press and is clamped
				// between the two resting centers; in the 200x60 example that range is 26 to 174.
				slip_centerX = slip_beforeX + (afterX - beforeX);

				if(slip_centerX>(h-w/2)+left)
					slip_centerX=(h-w/2)+left;
				else if (slip_centerX<w/2+left)
					slip_centerX=w/2+left;

				invalidate();

				return(true);
			} 
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// The timer is cancelled before the bTouchDown check, so a release that arrives
				// after a timeout still stops it.
				if(timer!=null) timer.cancel();
				if (bTouchDown == false)
				{
					return(false);
				}

				bTouchDown = false;
				
				afterX = (int)x;
				afterY = (int)y;

				// The release position is not clamped, because it is only compared with the
				// midline, which is 100 in the example.
				slip_centerX = slip_beforeX + (afterX - beforeX);

				if(slip_centerX<getWidth()/2)
				{
					nowChoose = false;
					mCommand.OnCommand(0, m_viewID);
				}
				else
				{
					nowChoose = true;
					mCommand.OnCommand(1, m_viewID);
				}

				invalidate();

				return(true);
			}
		}

		return(false);
	}
	
	// Ends a touch that is still held after one second
	void StartOutTimer()
	{
		// Cancelling the earlier timer and any queued 512 message ensures that only the latest
		// press can time out.
		if(timer!=null) timer.cancel();
		if(handler!=null) handler.removeMessages(512);
		timer=new Timer();
		
		handler = new Handler()
	    {
	        @Override
	        public void handleMessage(Message msg) 
	        {
	            super.handleMessage(msg);
	            
	            if(msg.what==512)
	            {
	            	// If the release has already settled the switch, bTouchDown is false and the
	            	// timeout does nothing.
	            	if(bTouchDown==true)
	    			{
	            		bTouchDown = false;
	    				
	    				int h = getWidth();
	    				
	    				if(slip_centerX<h/2)
	    				{
	    					nowChoose = false;
	    					mCommand.OnCommand(0, m_viewID);
	    				}
	    				else
	    				{
	    					nowChoose = true;
	    					mCommand.OnCommand(1, m_viewID);
	    				}

	    				invalidate();
	    			}
	            }
	        }
	    };

	    task = new TimerTask() 
	    {
	        @Override
	        public void run() 
	        {
	    		Message message = new Message();    		
	    		message.what = 512;
	    		// TimerTask runs on the Timer's own thread, so the state change is posted to the
	    		// handler's thread instead of running here.
	    		handler.sendMessage(message);
	        }
	    };
	    
	    // This is a one-shot task that runs 1000 ms after the press.
	    timer.schedule(task, 1000);
	}
}
