/*
 * Blinks a bell bitmap in the top-right corner and reports a tap on it. OpenWatchWarnInforWnd
 * stores the caller's view and starts a Timer that posts message 512 every 150 ms to a Handler on
 * the calling thread. The Handler steps m_nShowWarningCount through 0, 1, 2 and redraws. The bell
 * shows on 1 and 2 and hides on 0, so it is visible 300 ms of every 450. Detaching cancels the
 * timer; reattaching starts a new one on the existing handler.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Timer;
import java.util.TimerTask;

public class WatchWarnInforView extends View {
	Bitmap bmpBell;
	// out view
	private OnCommandListener  mCommand = null;
	private View m_view;
	public int m_nGroupID;
	public float m_fDistance;
	/**
	 * Cycles 0, 1, 2; the bell is hidden only at 0.
	 */
	private int m_nShowWarningCount = 0;
	private float m_fDensity;
	private boolean bTouchDown = false;
	private TimerTask task;
	private Handler handler;
	private Paint mpaint;
    private int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private Timer timer;
	
	public interface OnCommandListener{
		void OnCommand(int nCommand, View view);
	}
	public void setOnCommandListener(OnCommandListener onCommandListener){
		mCommand = onCommandListener;
	}

	public WatchWarnInforView(Context paramContext)
	{
		super(paramContext);
		m_fDensity = 3.0f;
		m_fDensity = paramContext.getResources().getDisplayMetrics().density;
		mpaint = new Paint();
		
		bmpBell = BitmapFactory.decodeResource(getResources(), R.drawable.ic_warningbell);

	}
	void OpenWatchWarnInforWnd(View view, int nTotalWarningCount, int nWarningNo)
	{
		this.m_view = view; 
		// Cancelling the earlier timer keeps repeated opens from stacking tick streams.
		if (timer != null) timer.cancel();
		timer = new Timer();
		handler = new Handler(){
			public void  handleMessage(Message msg) 
			{
				if(msg.what==512)
				{
					m_nShowWarningCount++;
					// Wrapping at 3 yields the three-phase blink, with one phase hidden and two
					// shown.
					if(m_nShowWarningCount>=3)m_nShowWarningCount = 0;
					invalidate();
				}
				super.handleMessage(msg); 
			} 
		};
		// TimerTask
		task = new TimerTask(){
			public void run() {
				Message msg = new Message();
				msg.what = 512;
				handler.sendMessage(msg);
			}
		};
		timer.schedule(task, 150, 150);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Requiring a handler means a view that was never opened never starts a timer. Requiring a
		// null timer avoids a second stream.
		if (timer == null && handler != null) {
			timer = new Timer();
			task = new TimerTask(){
				public void run() {
					Message msg = new Message();
					msg.what = 512;
					handler.sendMessage(msg);
				}
			};
			timer.schedule(task, 150, 150);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only the timer stops here. Ticks already queued still reach the handler, each advancing
		// the count once more.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	float dip2px(float paramFloat) {
		// Not rounded; the int casts below truncate, so 4 dp at density 2.625 gives 10.
		return (float)(paramFloat * this.m_fDensity * 1.0F);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mpaint.setStyle(Paint.Style.FILL);
		// The bell fills a 28-dp square inset 4 dp from the top and right, the same square the
		// touch test uses.
		int x = getWidth() - (int)dip2px(32);
		int y = (int)dip2px(4);
		int r = getWidth() - (int)dip2px(4);
		int b = (int)dip2px(32);
		Rect m_rectDest = new Rect(x, y, r, b);
		Rect m_rectSrc = new Rect(0, 0, bmpBell.getWidth(), bmpBell.getHeight());
		// Drawing is skipped rather than cleared at count 0, so the area stays blank during that
		// phase.
		if (m_nShowWarningCount!=0)canvas.drawBitmap(bmpBell, m_rectSrc, m_rectDest, mpaint);
	}
	void CloseView()
	{
		mCommand.OnCommand(-1, m_view);
	}
	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		int x = (int)dip2px(32);
		int y = (int)dip2px(4);
		int r = (int)dip2px(4);
		int b = (int)dip2px(32);
		int nWidth = this.getWidth();
		// Hit-testing ignores the blink state, so taps register even while the bell is hidden.
		Rect m_rectDest = new Rect(nWidth - x, y, nWidth-r, b);
		int mx = (int)(paramMotionEvent.getX() + 0.5);
		int my = (int)(paramMotionEvent.getY() + 0.5);
		if(paramMotionEvent.getPointerCount()==1)
		{
			if(paramMotionEvent.getAction()==MotionEvent.ACTION_DOWN)
			{
				// A down outside the square returns false, leaving the gesture to views
				// underneath.
				if(!m_rectDest.contains(mx, my))return false;
				bTouchDown = true;
				return true;
			}
			else if(paramMotionEvent.getAction()==MotionEvent.ACTION_UP)
			{
				if(!m_rectDest.contains(mx, my))return false;
				// Command 1 is sent only when both the down and the up fall inside the square. The
				// flag is then reset so a later stray up cannot fire it.
				if(bTouchDown)
				{
					bTouchDown = false;
					mCommand.OnCommand(1, m_view);
				}
			}
			
		}
		return false;
	}	
}
