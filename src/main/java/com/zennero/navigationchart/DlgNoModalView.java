/*
 * Shows a non-blocking dialog: AnimationShow scales it in and stores a caller-supplied view, and
 * each close is reported through mCommand instead of a return value. The cancel paths are the
 * cancel button, Back, an exit-rectangle tap and a horizontal swipe; they slide the view out and
 * report -1. The OK button shrinks the view and reports 1 when processOKbtn approves, or reports
 * -2 at once when it refuses. mCommand must be set before any close, because every report calls it
 * directly.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class DlgNoModalView extends RelativeLayout{
	

	private String m_strTitle = null;
	private String m_CancelButtonText = null;
	private String m_OKButtonText = null;
	/**
	 * Gates Back, exit-tap and swipe dismissal; the cancel button's own listener does not check
	 * it.
	 */
	private boolean m_bEnableCancelButton = true;
	private boolean m_bEnableOKButton = true;
	
	private int  m_nImageID = -1;
	private Animation scaleAnimation = null;
	/**
	 * The view passed to AnimationShow, handed back unchanged in every mCommand report.
	 */
	public View m_view = null;
	private Animation translateAnimation = null;	
	private boolean m_bTouch = false;
	private VelocityTracker vTracker = null;
	private int beforeX,beforeY;
	private int afterX,afterY;
	private int mTouchSlop;
	private final float MIN_MOUSEMOVE_SPEED = 1000.0f;//滑动关闭所需的最小水平速率
	
	public interface OnCommandListener {
		/**
		 * nCommand is -1 after a cancel exit, 1 after an OK exit, and -2 when processOKbtn
		 * refuses.
		 */
		void OnCommand(int nCommand,View view,int param);
	}
	
	public OnCommandListener mCommand = null;
	public void setOnCommandListener(OnCommandListener OnCommand) {
		mCommand = OnCommand;
	}	
	
	public DlgNoModalView(Context context,String strTitle,int nLayoutID) {
		super(context);
		((Activity)getContext()).getLayoutInflater().inflate(nLayoutID, this);
		
		m_strTitle = strTitle;
			
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop(); //X,Y方向的最小滑动量

		ButtonView cancel_btn = (ButtonView)findViewById(R.id.cancel_btn);
		cancel_btn.setOnCommandListener(new ButtonView.OnCommandListener() {
			
			@Override
			public void OnCommand(int code, int param) {
				if(code==1)
				{
					processCancelbtn();
					DoCancelMoveWnd(false);
				}
			}
		});

		ButtonView ok_btn = (ButtonView)findViewById(R.id.ok_btn);
		ok_btn.setOnCommandListener(new ButtonView.OnCommandListener() {
			
			@Override
			public void OnCommand(int code, int param) {
				if(code==1)
				{
					// A refused OK keeps the dialog shown and tells the listener immediately.
					if(processOKbtn())
						DoOkMoveWnd(true);
					else
						mCommand.OnCommand(-2,m_view,0);
				}
			}
		});
	}
	

	/**
	 * Enables the button widget but leaves m_bEnableCancelButton unchanged, so Back and gesture
	 * dismissal still follow that flag.
	 */
	void SetCancelButtonText(String buttonText)
	{
		m_CancelButtonText = buttonText;
		ButtonView btn = (ButtonView)findViewById(R.id.cancel_btn);
		btn.SetTitle(m_CancelButtonText);
		btn.SetEnable(true);
	}
	void SetOKButtonText(String buttonText)
	{
		m_OKButtonText = buttonText;
		ButtonView btn = (ButtonView)findViewById(R.id.ok_btn);
		btn.SetTitle(m_OKButtonText);		
		btn.SetEnable(true);
	}
	
	/**
	 * Keeps the flag and the button's enabled state in step.
	 */
	void EnableCancelButton(boolean bEnable)
	{
		m_bEnableCancelButton = bEnable;
		ButtonView btn = (ButtonView)findViewById(R.id.cancel_btn);
		btn.SetEnable(m_bEnableCancelButton);
	}	
	void EnableOKButton(boolean bEnable)
	{
		m_bEnableOKButton = bEnable;
		ButtonView btn = (ButtonView)findViewById(R.id.ok_btn);
		btn.SetEnable(m_bEnableOKButton);
	}
	
	void SetImageID(int nID)
	{
		m_nImageID = nID;
	}
	
	public void AnimationShow(int x,int y,View v)
	{
		m_view = v;
	    DlgBackgroundView bv = (DlgBackgroundView)findViewById(R.id.WorkView);
	    bv.SetTitle(m_strTitle);
	    bv.SetImageView(m_nImageID);
	    
	    ButtonView cbv = (ButtonView)findViewById(R.id.cancel_btn);
	    if(m_CancelButtonText==null)
	    	cbv.SetTitle("取消");
	    else
	    	cbv.SetTitle(m_CancelButtonText);
	    
	    ButtonView okbv = (ButtonView)findViewById(R.id.ok_btn);
	    if(m_OKButtonText==null)
		    okbv.SetTitle("确定");
	    else
	    	okbv.SetTitle(m_OKButtonText);	    

	    scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
	    scaleAnimation.setDuration(300);  //动画时间为0.3秒
	    
	    startAnimation(scaleAnimation);

    	// Unlike the modal dialog, visibility and focus are set at once rather than when the
    	// scale-in ends, so keys work during the animation.
    	setVisibility(VISIBLE);
		setFocusableInTouchMode(true);
		requestFocus(); //获取焦点	 	    
	}

	/**
	 * Slides the view out by its right-edge coordinate over 300 ms and reports -1 when the slide
	 * ends.
	 */
	private void DoCancelMoveWnd(boolean bRightOut)
	{
		if(bRightOut)
			translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		else
			translateAnimation = new TranslateAnimation(0, -getRight(), 0, 0);
		
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// The report fires before the view is hidden, so the listener still sees it
				// visible.
				mCommand.OnCommand(-1,m_view,0);

                setVisibility(View.INVISIBLE);  	    
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		
		startAnimation(translateAnimation);				
	}		
	private void DoOkMoveWnd(boolean bRightOut)
	{
		// Shrinks the view about its centre over 300 ms, then reports 1.
		scaleAnimation = new ScaleAnimation(1, 0, 1, 0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		scaleAnimation.setDuration(300);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				mCommand.OnCommand(1,m_view,0);
				
                setVisibility(View.INVISIBLE);
			}			
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		
		startAnimation(scaleAnimation);	
	}
	
	 public boolean onTouchEvent(MotionEvent event) {

		    if(event.getAction() == MotionEvent.ACTION_DOWN)
		    {
		    	beforeX = (int)event.getX();
		    	beforeY = (int)event.getY();
		    	// The tracker is obtained once, cleared on each press and reused across gestures.
		    	if(vTracker == null) {
		    		   vTracker = VelocityTracker.obtain();
		    	}
		    	else {
		    		   vTracker.clear();
		    	}
		    	vTracker.addMovement(event);		    	
		    	m_bTouch = true;
		    	return true;
		    }
		    else if(event.getAction() == MotionEvent.ACTION_MOVE)
		    {
		    	if(m_bTouch)
		    		vTracker.addMovement(event);
		    	else
		    		return false;
		    }
		    else if (event.getAction() == MotionEvent.ACTION_UP)
		    {
		    	if(m_bTouch)
		    	{
		    		m_bTouch = false;
		    		vTracker.addMovement(event);
		    		vTracker.computeCurrentVelocity(1000);

			    	afterX = (int)event.getX();
			    	afterY = (int)event.getY();	
			    	
			    	// A tap under the slop on both axes closes the dialog only inside the exit
			    	// rectangle, and only while cancel is enabled.
			    	if(Math.abs(afterX-beforeX)<mTouchSlop&&Math.abs(afterY-beforeY)<mTouchSlop)
			    	{
			    		DlgBackgroundView v = (DlgBackgroundView)findViewById(R.id.WorkView);
			    		Rect r = v.GetExitButtonect();
			    		
			    		if(r.contains(afterX, afterY))
			    		{
			    			if(m_bEnableCancelButton)
			    			{
			    				processCancelbtn();
			    				DoCancelMoveWnd(true);
			    			}
			    		}

			    		return true;
			    	}
			    	else if(Math.abs(afterX-beforeX)>1.7321*Math.abs(afterY-beforeY)&&
			    		(Math.abs(afterX-beforeX)>3*mTouchSlop)&&
			    		(Math.abs(vTracker.getXVelocity())>MIN_MOUSEMOVE_SPEED))
			    	{
						if(m_bEnableCancelButton)
						{
							processCancelbtn();
							if(afterX>beforeX)
								DoCancelMoveWnd(true);
							else
								DoCancelMoveWnd(false);
						}						
						return true;
					}		
			    	return true;
		    	}
		    	else
		    		return false;
		    }
		    else
		    	return false;

		    // Reached only by ACTION_MOVE during an active gesture.
		    return true;
	 }
	
	 public boolean onKeyUp(int keyCode, KeyEvent event){
	    	if(keyCode == KeyEvent.KEYCODE_BACK){
	    		// With cancel disabled, Back is still consumed and does nothing.
	    		if(m_bEnableCancelButton)
    			{
	    			processCancelbtn();
	    			DoCancelMoveWnd(true);
    			}
					return true;
	      }
    	return super.onKeyUp(keyCode, event);
	}
	
    /**
     * Hook run before cancel animations; callers here discard its result.
     */
    boolean processCancelbtn()
    {
		return true;
    }
    /**
     * Return false to keep the dialog open and send -2 to the listener.
     */
    boolean processOKbtn()
    {
    	return true;
    }
}
