/*
 * Draws two buttons near the top-right corner, an eye bitmap with a text bitmap to its right, and
 * reports which one was tapped. Pressing a button hides its bitmap until release as feedback. On
 * release the listener gets command 1 for the eye and 2 for the text, wherever the finger lifts.
 * OpenWarningFlagWnd only stores the view handed back with each command.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class WatchWarnFlagView extends View {
	private Paint mpaint;
	Bitmap bmpText;
	Bitmap bmpEye;
	// out view
	private OnCommandListener  mCommand = null;
	private View m_view;
	private int m_nShowWarningCount = 0;
	private float m_fDensity;
	/**
	 * Set while the eye button is held and cleared on the next up; bpushbutton2 does the same for
	 * the text button.
	 */
	boolean bpushbutton1 = false;
	boolean bpushbutton2 = false;
    private int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	public interface OnCommandListener{
		void OnCommand(int nCommand, View view);
	}
	public void setOnCommandListener(OnCommandListener onCommandListener){
		mCommand = onCommandListener;
	}

	public WatchWarnFlagView(Context paramContext)
	{
		super(paramContext);
		m_fDensity = 3.0f;
		m_fDensity = paramContext.getResources().getDisplayMetrics().density;
		mpaint = new Paint();
		
		bmpEye = BmpProcess.getBitmap(paramContext, -1, "R.drawable.ic_watchwarn");
		bmpText = BmpProcess.getBitmap(paramContext, -1, "R.drawable.ic_watchwarn2");

	}
	void OpenWarningFlagWnd(View view, int nTotalWarningCount, int nWarningNo)
	{
		this.m_view = view; 
	}
	
	float dip2px(float paramFloat) {
		return (float)(paramFloat * this.m_fDensity * 1.0F);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int nWidth = this.getWidth();
		mpaint.setStyle(Paint.Style.FILL);
		// At density 3 on a 1080-px view, the text button spans x 624..840 and y 12..84. The eye
		// rectangle ends 4 dp left of it, at x 396..612.
		int x = nWidth - (int)dip2px(152);
		int y = (int)dip2px(4);
		int r = nWidth - (int)dip2px(80);
		int b = (int)dip2px(28);
		Rect m_rectDest = new Rect(x, y, r, b);
		Rect m_rectDest0 = new Rect(m_rectDest.left-(int)dip2px(76), y, m_rectDest.left-(int)dip2px(4), b);

		Rect m_rectSrc = new Rect(0, 0, bmpEye.getWidth(), bmpEye.getHeight());
		// A pressed button is skipped rather than drawn, so it vanishes while held.
		if (!bpushbutton1)canvas.drawBitmap(bmpEye, m_rectSrc, m_rectDest0, mpaint);
		if (!bpushbutton2)canvas.drawBitmap(bmpText, m_rectSrc, m_rectDest, mpaint);
	}
	void CloseView()
	{
		mCommand.OnCommand(-1, m_view);
	}
	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		int y = (int)dip2px(4);
		int b = (int)dip2px(28);
		int nWidth = this.getWidth();
		Rect m_rectDest = new Rect(nWidth - (int)dip2px(152), y, nWidth-(int)dip2px(80), b);
		Rect m_rectDest0 = new Rect(m_rectDest.left-(int)dip2px(74), y, m_rectDest.left-(int)dip2px(2), b);
		int mx = (int)(paramMotionEvent.getX() + 0.5);
		int my = (int)(paramMotionEvent.getY() + 0.5);
		if(paramMotionEvent.getPointerCount()==1)
		{
			if(paramMotionEvent.getAction()==MotionEvent.ACTION_DOWN)
			{
				// The eye area is tested first. A down in neither area falls through to return
				// false, so the rest of that gesture goes elsewhere.
				if(m_rectDest0.contains(mx, my))
				{
					bpushbutton1 = true;
					invalidate();
					return true;
				}
				else if(m_rectDest.contains(mx, my))
				{
					bpushbutton2 = true;
					invalidate();
					return true;
				}
			}
			else if(paramMotionEvent.getAction()==MotionEvent.ACTION_UP)
			{
				// The up is not hit-tested, so lifting anywhere after a press still sends that
				// button's command.
				if(bpushbutton1)
				{
					bpushbutton1 = false;
					invalidate();
					mCommand.OnCommand(1, m_view);
					return true;
				}
				else if(bpushbutton2)
				{
					bpushbutton2 = false;
					invalidate();
					mCommand.OnCommand(2, m_view);
					return true;
				}
			}
		}
		// Moves also return false, but once the down was claimed the framework still delivers the
		// up here.
		return false;
	}	
}
