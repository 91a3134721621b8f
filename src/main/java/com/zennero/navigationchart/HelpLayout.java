/*
 * Hosts the help screen as a panel. It inflates help_layout, connects the title bar's close and
 * zoom commands to the HelpScrollView inside it, and reports closing and scroll-view selections to
 * one OnCommandListener. The owner calls init to hand over the view returned in every callback and
 * to build the scroll view's content, then calls AnimationShow to pop the panel in and start
 * listening to the scroll view. The panel leaves by shrinking when the title bar closes it, or by
 * sliding off sideways after a swipe, the back key or a scroll-view close. Every close path ends
 * by sending command -1 and hiding the panel.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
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

public class HelpLayout extends RelativeLayout{

	private OnCommandListener mCommand = null;
	/**
	 * Commands sent to the listener: -1 after a close animation ends, with value 0; 1 with a value
	 * forwarded from the scroll view.
	 */
	public interface OnCommandListener {
		void OnCommand(int nCommand, View view, int nValue);
	}
	public void setOnCommandListener(OnCommandListener nCommand){
		mCommand = nCommand;
	}
	float m_fDensity = 3.0f;
	/**
	 * Set by init and passed unchanged as the view argument of every OnCommand call.
	 */
	private View 	m_view;
	private Handler handler;
	private Animation scaleAnimation = null;
	private Animation translateAnimation = null;
	
	private final int VIEW_TYPE = 0;
	private final int TEXTVIEW_TYPE = 1;
	private final int IMAGEVIEW_TYPE = 2;
	private final int EDITTEXT_TYPE =3;
	private final int BUTTON_TYPE = 4;
	private final int IMAGEBUTTON_TYPE=5;
	private final int LISTVIEW_TYPE =6;
	private final int RLAYOUT_TYPE = 7;
	private final int SEEKBAR_TYPE = 8;
	private final int RADIOBUTTON_TYPE = 9;
	private final int CHECKBOX_TYPE = 10;
	private final int SCROLLVIEW_TYPE = 11;
	
	private final int MOVEUP_MOVEDOWN = 0;
	private final int MOVEUP_KEEPDOWN = 1;
	private final int KEEPUP_KEEPDOWN = 2;
	
	private int beforeX;
	private int afterX;
	private int beforeY;
	private int afterY;
	private boolean bTouchDown = false;
	private VelocityTracker vTracker = null;
    private final float MIN_MOUSEMOVE_SPEED = 1000;
    private boolean m_bLoopFlag = true;
    private Context nowcontext = null;
    
	public HelpLayout(Context context, float fZoom, boolean bIsPadFlag) {
		super(context);

		((Activity) getContext()).getLayoutInflater().inflate(R.layout.help_layout, this);
		nowcontext = context;
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // The swipe thresholds in onTouchEvent are measured in multiples of this platform touch
        // slop.
        mTouchSlop = configuration.getScaledTouchSlop();
        
        HelpScrollView m_scrollview = (HelpScrollView) findViewById(R.id.ScrollView);
        m_scrollview.SetIsPadFlag(bIsPadFlag);
        m_scrollview.setZoom(fZoom);
        
        //WorkTitleView
        HelpTitleBarView   titlebar   =  (HelpTitleBarView) findViewById(R.id.WorkTitleView);
		titlebar.SetTitleString(R.drawable.ic_title_help, "帮助");
		
        HelpTitleBarView 		titleCmdBar = (HelpTitleBarView) findViewById(R.id.WorkTitleView);
        titleCmdBar.setOnCommandListener(new HelpTitleBarView.OnCommandListener() {
			public void OnCommand(int nCommand, int nValue) {
				// Title bar command -1 closes the panel with the shrink animation. Command 1 zooms
				// the scroll view: value 1 zooms in, value 2 zooms out, and other values are
				// ignored.
				if(nCommand==-1){
					DoCancelSmallWnd();
				}else if(nCommand==1){
					HelpScrollView m_scrollview = (HelpScrollView) findViewById(R.id.ScrollView);
	        		if(nValue == 1){
	        			m_scrollview.zoomIn();
	        		}else if(nValue == 2){
	        			m_scrollview.zoomOut();
	        		}
				}
			}
        });
	}
	
	private int dip2px(float fX){
        float fTemp = fX * m_fDensity;
        return (int)(fTemp + 0.5);
   	}
	
	float getZoom(){
		HelpScrollView m_scrollview = (HelpScrollView) findViewById(R.id.ScrollView);
		return m_scrollview.getZoom();
	}

	/**
	 * Call this before AnimationShow so that m_view is set before any callback reports it.
	 */
	public void init(View view) {
		m_view = view;
		HelpScrollView m_scrollview = (HelpScrollView) findViewById(R.id.ScrollView);
		m_scrollview.CreateView();
	}
	
	public void AnimationShow(int nParentWidth, int nParentHeight) {
		// Grows the panel from nothing to full size over 300 ms, pivoting at 10% of its width and
		// 80% of its height.
		scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.1F,
				Animation.RELATIVE_TO_SELF, 0.8F);
		scaleAnimation.setDuration(300);
		startAnimation(scaleAnimation);
		setVisibility(VISIBLE);
		
		
		// Taking focus lets onKeyUp receive the back key while the panel is shown.
		setFocusableInTouchMode(true);
		requestFocus();
		
		HelpScrollView m_scrollview = (HelpScrollView) findViewById(R.id.ScrollView);
		m_scrollview.setOnCommandListener(new HelpScrollView.OnCommandListener() {
			public void OnCommand(int nCommand, int value, float m_fTempProgress) {
				//关闭
				if(nCommand==-1){
					// A close command from the scroll view slides the panel off to the right when
					// value is 1, and to the left for any other value.
					if(value==1){
						DoCancelMoveWnd(true);
					}else {
						DoCancelMoveWnd(false);
					}
				}else if(nCommand==1){
					// Selections are posted as message 0x200 instead of being sent directly. The
					// owner's listener therefore runs later, from the handler's message queue,
					// rather than inside the scroll view's callback.
					Message message = new Message(); 
		        	message.what = 0x200; 
		        	message.arg1=value;
		        	handler.sendMessage(message);
				}
			} 
		});
		
		// Created without a looper argument, so messages are handled on the thread that calls
		// AnimationShow.
		handler = new Handler() {
			public void handleMessage(Message msg) { 
				super.handleMessage(msg); 
				if(msg.what==0x200){
					mCommand.OnCommand(1, m_view, msg.arg1);
				}
			} 
		}; 
	}
	
	/**
	 * Reverses the show animation. The owner is told -1 and the panel is hidden only when the
	 * animation ends, so the panel stays visible while it shrinks.
	 */
	private void DoCancelSmallWnd() {
		scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.1F,
				Animation.RELATIVE_TO_SELF, 0.8F);
		scaleAnimation.setDuration(300);
		startAnimation(scaleAnimation);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				mCommand.OnCommand(-1, m_view, 0);
				setVisibility(INVISIBLE);
			}
		});
	}
	
	/**
	 * Slides the panel one full width to the right when bRightLeft is true and to the left
	 * otherwise, over 300 ms. It then sends -1 and hides the panel, as DoCancelSmallWnd does.
	 */
	private void DoCancelMoveWnd(boolean bRightLeft) {
		if(bRightLeft){
			translateAnimation = new TranslateAnimation(0, getWidth(), 0, 0);
		}else {
			translateAnimation = new TranslateAnimation(0, -getWidth(), 0, 0);
		}
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				mCommand.OnCommand(-1, m_view, 0);
				setVisibility(INVISIBLE);
			}
		});
		startAnimation(translateAnimation);
	}
	
	/**
	 * These getters pass through to the scroll view for the current item's title and addresses.
	 */
	String GetPhotoTitle(){
		HelpScrollView m_scrollview = (HelpScrollView) findViewById(R.id.ScrollView);
		return m_scrollview.GetPhotoTitle();
	}
	String GetPhotoURL(){
		HelpScrollView m_scrollview = (HelpScrollView) findViewById(R.id.ScrollView);
		return m_scrollview.GetPhotoURL();
	}
	String GetVedioURL(){
		HelpScrollView m_scrollview = (HelpScrollView) findViewById(R.id.ScrollView);
		return m_scrollview.GetVedioURL();
	}
	
    private int mTouchSlop;
	/**
	 * Closes the panel when a fast horizontal fling starts inside the work view, sliding it off in
	 * the fling's direction. Events with more than one pointer are not handled.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int[] location0 = new int[2]; 
		Rect mWorkRect = new Rect();
		View workview = findViewById(R.id.WorkView);
		workview.getGlobalVisibleRect(mWorkRect);
		getLocationOnScreen(location0);
		// Adds this layout's on-screen position to the rounded view-relative point, so it can be
		// tested against the work view's visible rectangle.
		int event_x = (int) (event.getX() + 0.5) + location0[0];
		int event_y = (int) (event.getY() + 0.5) + location0[1];
		if (event.getPointerCount() != 1)
			return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press outside the work view is not claimed. bTouchDown then stays false, so later
			// moves and the release also return false.
			if (mWorkRect.contains(event_x, event_y)) {
				beforeX = event_x;
				beforeY = event_y;
				if (vTracker == null){
					vTracker = VelocityTracker.obtain();
		        }else{
		        	vTracker.clear();
		        }
				vTracker.addMovement(event);
				bTouchDown = true;
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (bTouchDown == false)
				return false;
			vTracker.addMovement(event);
	    	return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {	
			if(bTouchDown == false)
				return false;
			vTracker.addMovement(event);
			vTracker.computeCurrentVelocity(1000);
			afterX = event_x;
			afterY = event_y;
			bTouchDown = false;
			
			// If the movement is under the slop on both axes, the touch counts as a tap: it is
			// consumed and nothing else happens.
			if(Math.abs(afterX-beforeX)<mTouchSlop && Math.abs(afterY-beforeY)<mTouchSlop)
				return true;
			
			int dx = Math.abs(afterX-beforeX);
			int dy = Math.abs(afterY-beforeY);
			// Only drags within 30 degrees of horizontal qualify, since 1.7321 approximates √3.
			// For example, dx 200 and dy 100 passes (200 > 173.2), but dx 150 and dy 100 does not.
			if(dx>1.7321*dy){
				// The drag must also be longer than three slops and faster than 1000 px/s along X,
				// since velocity is computed per 1000 ms. With a slop of 24, dx must be over 72.
				if(dx>mTouchSlop*3){
					if(Math.abs(vTracker.getXVelocity())> MIN_MOUSEMOVE_SPEED){
						if (afterX > beforeX) {
							DoCancelMoveWnd(true);
						}else if (afterX < beforeX) {
							DoCancelMoveWnd(false);
						}
						return true;
					}
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * Back closes the panel by sliding it left and consumes the key; other keys get the default
	 * handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bResult = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			DoCancelMoveWnd(false);
			bResult = true;
        }else{
        	bResult = super.onKeyUp(keyCode, event);
        }
        return bResult;
    }
}
