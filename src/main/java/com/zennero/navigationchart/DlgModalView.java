/*
 * Shows a dialog from an inflated layout and scales it in, and DoModal blocks the caller in a
 * nested message loop until the dialog closes. The dialog closes from the cancel or OK button, the
 * Back key, a tap inside the background view's exit rectangle, or a fast horizontal swipe. Each
 * exit runs a 300 ms animation whose end sets m_dialogResult, posts message 0x200 to mHandler and
 * hides the view. The handler throws on that message, which unwinds Looper.loop, so DoModal
 * returns -1 for cancel or 1 for OK. processOKbtn and processCancelbtn are hooks for subclasses.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class DlgModalView extends RelativeLayout{
	
	/**
	 * Set before each exit: 0 on cancel paths and 1 on OK. Subclasses may store other codes so
	 * callers can tell exits apart that all return -1.
	 */
	public int m_nExitType = 0;
	/**
	 * 1 hides the OK button and centres the cancel button; any other value wires the OK button.
	 */
	private int m_nKeys = 2;
	private String m_strTitle = null;
	private String m_strButton1Text = null;
	private String m_strButton2Text = null;
	private int  m_nImageID = -1;
	private Animation scaleAnimation = null;
	/**
	 * Becomes 1 only when the OK exit animation ends; DoModal reads it after the loop unwinds.
	 */
	private int m_dialogResult = -1;
	/**
	 * Created only in DoModal, and every exit animation posts to it, so DoModal must run before
	 * any exit can finish.
	 */
	private Handler mHandler = null;
	private Animation translateAnimation = null;
	
	private boolean m_bTouch = false;
	private VelocityTracker vTracker = null;
	private int beforeX,beforeY;
	private int afterX,afterY;
	private int mTouchSlop;
	/**
	 * Pixels per second, to match computeCurrentVelocity(1000) in onTouchEvent.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000.0f;//滑动关闭所需的最小水平速率
	
	public DlgModalView(Context context,String strTitle,int nLayoutID1,int nLayoutID2,boolean b,int nKeys) {
		super(context);
		// b picks which layout to inflate; that layout must provide cancel_btn, ok_btn and
		// WorkView, because each is looked up by id.
		if(b)
			((Activity)getContext()).getLayoutInflater().inflate(nLayoutID1, this);
		else
			((Activity)getContext()).getLayoutInflater().inflate(nLayoutID2, this);
		
		m_strTitle = strTitle;
		m_nKeys = nKeys;
		
		getWidth();
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop(); //X,Y方向的最小滑动量

		ButtonView cancel_btn = (ButtonView)findViewById(R.id.cancel_btn);
		cancel_btn.setOnCommandListener(new ButtonView.OnCommandListener() {
			
			@Override
			public void OnCommand(int code, int param) {
				if(code==1)
				{
					m_nExitType = 0;
					// The cancel button slides the dialog out to the left, while Back and the
					// exit-rectangle tap slide it right.
					processCancelbtn();
					DoCancelMoveWnd(false);
				}
			}
		});
		if(m_nKeys!=1)
		{
			ButtonView ok_btn = (ButtonView)findViewById(R.id.ok_btn);
			ok_btn.setOnCommandListener(new ButtonView.OnCommandListener() {
				
				@Override
				public void OnCommand(int code, int param) {
					if(code==1)
					{
						// The dialog closes only if the hook approves; a false return keeps it
						// open for another try.
						if(processOKbtn())
						{
							m_nExitType = 1;
							DoOkMoveWnd(true);
						}
					}
				}
			});
		}

	}
	
	public void SetButton1Text(String buttonText)
	{
		m_strButton1Text = buttonText;
	}
	public void SetButton2Text(String buttonText)
	{
		m_strButton2Text = buttonText;
	}
	
	void SetImageID(int nID)
	{
		m_nImageID = nID;
	}
	
	public void AnimationShow()
	{
	    // Captions and the image are applied here, not in the setters, so SetButton1Text,
	    // SetButton2Text and SetImageID must be called before the dialog is shown.
	    DlgBackgroundView v = (DlgBackgroundView)findViewById(R.id.WorkView);
	    v.SetTitle(m_strTitle);
	    v.SetImageView(m_nImageID);
	    
	    ButtonView cbv = (ButtonView)findViewById(R.id.cancel_btn);
	    ButtonView okbv = (ButtonView)findViewById(R.id.ok_btn);
	    if(m_strButton1Text==null)
	    	cbv.SetTitle("取消");
	    else
	    	cbv.SetTitle(m_strButton1Text);
	    if(m_strButton2Text==null)
		    okbv.SetTitle("确定");
	    else
	    	okbv.SetTitle(m_strButton2Text);
	    
	    // With one key, cancel acts as a close button and OK is hidden with INVISIBLE, so OK still
	    // takes up its layout space.
	    if(m_nKeys==1)
	    {
		    if(m_strButton1Text==null)
		    	cbv.SetTitle("关闭");
		    else
		    	cbv.SetTitle(m_strButton1Text);
	    	okbv.setVisibility(INVISIBLE);
	    }

	    scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
	    scaleAnimation.setDuration(300);  //动画时间为0.3秒
	    
	    startAnimation(scaleAnimation);
	    
	    scaleAnimation.setAnimationListener(new Animation.AnimationListener()  
	    {  
	        @Override
	        public void onAnimationEnd(Animation animation) 
	        {  // 动画结束

	        	setVisibility(VISIBLE);
	    		setFocusableInTouchMode(true);
	    		requestFocus(); //获取焦点
	    		if(m_nKeys==1) //只有一个按钮的时候，作位置调整
	    		{
	    			ButtonView vbtn = (ButtonView)findViewById(R.id.cancel_btn);

		    	    int realWidth =  vbtn.getWidth();
	    	    	// This centres the lone button. Example: a view 600 wide at left 0 with a
	    	    	// 200-wide button at left 50 gives (600-200-100)/2 = 150, so the button moves
	    	    	// to span 200..400.
	    	    	int offsetx = (getWidth()-realWidth-(vbtn.getLeft()-getLeft())*2)/2;  	          
	    	    	vbtn.layout(vbtn.getLeft()+offsetx, vbtn.getTop(), vbtn.getLeft()+offsetx+realWidth, vbtn.getBottom());
	    		}
	        }  
	        @Override  
	        public void onAnimationRepeat(Animation animation) 
	        {
	        }       
	        @Override  
	        public void onAnimationStart(Animation animation) 
	        {
	        }  
	    });			
	}
	
	/**
	 * Handler() and Looper.loop() both use the calling thread's looper, normally the UI thread's.
	 * The nested loop keeps dispatching events, so animations, touches and keys still work while
	 * the caller waits.
	 */
	public int DoModal()
	{
		AnimationShow();
		
		setFocusableInTouchMode(true);

		requestFocus(); //获取焦点
		
		// 收到0x200消息时抛出异常以退出嵌套的消息循环
		mHandler =
		        new Handler()
		        {
		            public void handleMessage(final Message msg)
		            {
		                super.handleMessage(msg);
		                // Throwing is how control leaves the nested Looper.loop; the catch below
		                // absorbs it.
		                if ( msg.what == 0x200 )
		                {
		                    throw new RuntimeException();
		                }
		            }
		        };
		try
		{
		    Looper.getMainLooper();
		    Looper.loop();
		}
		catch ( RuntimeException e2 )
		{
		    e2.printStackTrace();
		}	
		return m_dialogResult;
	}
	
	/**
	 * Slides the view sideways over 300 ms by a distance equal to its right-edge coordinate;
	 * sliding left by -getRight() puts its right edge at the parent's left edge.
	 */
	public void DoCancelMoveWnd(boolean bRightOut)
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
				// Every cancel-style exit, including subclass exits with other m_nExitType values,
				// makes DoModal return -1.
				m_dialogResult = -1;
				
       	        Message message = new Message();       	        
       	        message.what = 0x200;
                // The message is posted rather than thrown here, so this callback finishes before
                // the loop unwinds.
                mHandler.sendMessage(message);					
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
		// Shrinks the view to nothing about its centre, then reports OK the same way a cancel is
		// reported.
		scaleAnimation = new ScaleAnimation(1, 0, 1, 0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		scaleAnimation.setDuration(300);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				m_dialogResult = 1;
				
       	        Message message = new Message();       	        
       	        message.what = 0x200;
                mHandler.sendMessage(message);   				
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
		    	// The press point and a fresh velocity sample start each gesture; returning true
		    	// claims the rest of the gesture.
		    	beforeX = (int)event.getX();
		    	beforeY = (int)event.getY();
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
		    		float xVelocity = vTracker.getXVelocity();
		    		// The tracker is released after each gesture, and the next ACTION_DOWN obtains
		    		// a new one.
		    		vTracker.recycle();
		    		vTracker = null;

			    	afterX = (int)event.getX();
			    	afterY = (int)event.getY();	
			    	
			    	// Movement under the touch slop on both axes counts as a tap. Only a tap
			    	// inside WorkView's exit rectangle closes the dialog; other taps are consumed.
			    	if(Math.abs(afterX-beforeX)<mTouchSlop&&Math.abs(afterY-beforeY)<mTouchSlop)
			    	{
			    		DlgBackgroundView v = (DlgBackgroundView)findViewById(R.id.WorkView);
			    		Rect r = v.GetExitButtonect();
			    		
			    		if(r.contains(afterX, afterY))
			    		{
							m_nExitType = 0;
							processCancelbtn();
							DoCancelMoveWnd(true);
			    		}

			    		return true;
			    	}
			    	else if(Math.abs(afterX-beforeX)>1.7321*Math.abs(afterY-beforeY)&&
			    		(Math.abs(afterX-beforeX)>3*mTouchSlop)&&
			    		(Math.abs(xVelocity)>MIN_MOUSEMOVE_SPEED))
			    	{
						m_nExitType = 0;
						processCancelbtn();
						if(afterX>beforeX)
							DoCancelMoveWnd(true);
						else
							DoCancelMoveWnd(false);
						
						return true;
					}		
			    	// Other drags are consumed without closing the dialog.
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
	
	 /**
	  * Back cancels with a rightward slide, and returning true consumes the key.
	  */
	 public boolean onKeyUp(int keyCode, KeyEvent event){
	    	if(keyCode == KeyEvent.KEYCODE_BACK){
		    		{
		    			m_nExitType = 0;
		    			processCancelbtn();
		    			DoCancelMoveWnd(true);
		    		}
					return true;
	      }
    	return super.onKeyUp(keyCode, event);
	}
	
    /**
     * Hook run before every cancel animation; callers here discard its result.
     */
    boolean processCancelbtn()
    {
		return true;
    }
    /**
     * Hook that gates the OK exit: return false to keep the dialog open.
     */
    boolean processOKbtn()
    {
    	return true;
    }
}
