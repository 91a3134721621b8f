/*
 * Draws a small flag in the top-right corner that alternates between two bitmaps, and reports a
 * tap on it to a listener. OpenWarningFlagWnd stores the caller's view and starts a Timer whose
 * task posts message 512 every 150 ms. The Handler steps m_nShowWarningCount through 0, 1, 2 and
 * redraws, so onDraw shows bmpWarning2 one tick in three. Attaching restarts the timer when a view
 * was set and none runs; detaching cancels it and drops queued ticks.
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

public class WarningFlagView extends View {
	private Paint mpaint;
	private TimerTask task;
	private Timer timer;
	private Handler handler;
	Bitmap bmpWarning1, bmpWarning2;
	// out view
	private OnCommandListener  mCommand = null;
	private View m_view;
	/**
	 * Cycles 0, 1, 2; only 0 selects bmpWarning2.
	 */
	private int m_nShowWarningCount = 0;
	private float m_fDensity;
	private boolean bTouchDown = false;
    private int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	public interface OnCommandListener{
		void OnCommand(int nCommand, View view);
	}
	public void setOnCommandListener(OnCommandListener onCommandListener){
		mCommand = onCommandListener;
	}

	public WarningFlagView(Context paramContext)
	{
		super(paramContext);
		m_fDensity = 3.0f;
		m_fDensity = paramContext.getResources().getDisplayMetrics().density;
		mpaint = new Paint();
		
		bmpWarning1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_warningflag1);
		bmpWarning2 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_warningflag2);

	}
	void OpenWarningFlagWnd(View view, int nTotalWarningCount, int nWarningNo)
	{
		this.m_view = view; 
		// Cancelling the earlier timer keeps repeated calls from running several tick streams at
		// once.
		if (timer != null) timer.cancel();
		timer = new Timer();
		// Built with no Looper argument, the Handler runs on the calling thread, so invalidate is
		// not called from the timer thread.
		handler = new Handler(){
			public void  handleMessage(Message msg) 
			{
				if(msg.what==512)
				{
					m_nShowWarningCount++;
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
		// First tick after 150 ms, then every 150 ms, so one three-step cycle lasts 450 ms.
		timer.schedule(task, 150, 150);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (m_view != null && timer == null) OpenWarningFlagWnd(m_view, 0, 0);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
			// Nulling the timer lets onAttachedToWindow see that it must start a new one.
			timer = null;
		}
		if (handler != null) handler.removeMessages(512);
		super.onDetachedFromWindow();
	}

	float dip2px(float paramFloat) {
		// No rounding here; callers truncate with an int cast, so 4 dp at density 1.5 gives 6.
		return (float)(paramFloat * this.m_fDensity * 1.0F);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int nWidth = this.getWidth();
		mpaint.setStyle(Paint.Style.FILL);
		// The flag fills a 28-dp square inset 4 dp from the top and right. On a 1080-px view at
		// density 3 it spans x 984..1068 and y 12..96.
		int x = nWidth - (int)dip2px(32);
		int y = (int)dip2px(4);
		int r = nWidth - (int)dip2px(4);
		int b = (int)dip2px(32);
		Rect m_rectDest = new Rect(x, y, r, b);
		Rect m_rectSrc = new Rect(0, 0, bmpWarning1.getWidth(), bmpWarning1.getHeight());
		if (m_nShowWarningCount==0)canvas.drawBitmap(bmpWarning2, m_rectSrc, m_rectDest, mpaint);
		else canvas.drawBitmap(bmpWarning1, m_rectSrc, m_rectDest, mpaint);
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
		// Same square as onDraw, so only the drawn flag is tappable.
		Rect m_rectDest = new Rect(nWidth - x, y, nWidth-r, b);
		int mx = (int)(paramMotionEvent.getX() + 0.5);
		int my = (int)(paramMotionEvent.getY() + 0.5);
		if(paramMotionEvent.getPointerCount()==1)
		{
			if(paramMotionEvent.getAction()==MotionEvent.ACTION_DOWN)
			{
				// Returning false outside the square lets the gesture pass to views underneath;
				// returning true claims its remaining events.
				if(!m_rectDest.contains(mx, my))return false;
				bTouchDown = true;
				return true;
			}
			else if(paramMotionEvent.getAction()==MotionEvent.ACTION_UP)
			{
				if(!m_rectDest.contains(mx, my))return false;
				// Command 1 fires only when both the down and the up land inside the square.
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
