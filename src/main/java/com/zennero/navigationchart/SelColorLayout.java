/*
 * A colour picker panel that pops up over a view, lets the user choose a colour, and closes with
 * an animation before reporting back. AnimationShow remembers the view it was opened for and
 * scales the panel in. OK scales it out and reports the chosen colour. Cancel, the exit button,
 * the back key, a horizontal fling on the panel, or a command from the colour view slide it off to
 * one side instead. Each close hides the panel and calls the listener with the remembered view
 * only when its animation ends, so AnimationShow must run before any close.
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

public class SelColorLayout extends RelativeLayout {

	private View m_view;
	private OnCommandListener mCommand = null;
	public void setOnCommandListener(OnCommandListener mCommand) {
		this.mCommand = mCommand;
	}

	private Animation translateAnimation = null;    //移动动画
	private Animation scaleAnimation = null;
	
	public SelColorLayout(Context context) {
		super(context);
    	//加载布局
        ((Activity)this.getContext()).getLayoutInflater().inflate(R.layout.selcolor_layout, this);
    	
        this.mTouchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
        
    	((ButtonView)SelColorLayout.this.findViewById(R.id.cancel_btn)).setOnCommandListener(new ButtonView.OnCommandListener() {
            @Override
            public void OnCommand(int nID, int nMessage) {
            	// Only ID 1 from either button acts.
            	if (nID == 1)
            		DoCancelMoveWnd(false);
            }
        });
                
    	((ButtonView)SelColorLayout.this.findViewById(R.id.ok_btn)).setOnCommandListener(new ButtonView.OnCommandListener() {
            @Override
            public void OnCommand(int nID, int nMessage) {
            	if (nID == 1)
            		DoSetMenuWork();
            }
        });
    	
    	((SelColorView)this.findViewById(R.id.SelColorView)).setOnCommandListener(new SelColorView.OnCommandListener() {
            @Override
            public void OnCommand(int nID, int nMessage) {
            	// A positive message slides the panel right; anything else slides it left.
            	if (nID == -1) {
            		if (nMessage > 0) {
                		SelColorLayout.this.DoCancelMoveWnd(true);
                	} else {
                		SelColorLayout.this.DoCancelMoveWnd(false);
                	}
               	}
            }
        });
    	
	}
	
	void SetSelectedColor(int nIndex) {
		((SelColorView)this.findViewById(R.id.SelColorView)).SelectedColor(nIndex);
	}
	int GetSelectedColor() {
		return ((SelColorView)this.findViewById(R.id.SelColorView)).GetSelectedColor();
	}

	/**
	 * The panel scales from nothing to full size around its centre over 300 ms. The focus request
	 * lets onKeyUp receive the back key.
	 */
	public void AnimationShow(int xShow, int yShow, View view) {
		m_view = view;
		((DlgBackgroundView)this.findViewById(R.id.WorkView)).SetTitle("选择航线颜色");
		((ButtonView)this.findViewById(R.id.cancel_btn)).SetTitle("取消");
		((ButtonView)this.findViewById(R.id.ok_btn)).SetTitle("确定");
		
		scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(300);
		this.startAnimation(scaleAnimation);   
        setVisibility(View.VISIBLE);	//设置为可显示
        this.setFocusableInTouchMode(true);
    	this.requestFocus();
	}
	
	private void DoCancelMoveWnd(boolean bWork) {
		// The panel slides by its right edge coordinate, to the right for true and to the left for
		// false.
		float fRight = this.getRight();
		if ( bWork )
			translateAnimation =new TranslateAnimation(0, fRight, 0, 0); 
		else
			translateAnimation =new TranslateAnimation(0, -fRight, 0, 0);
		translateAnimation.setDuration(300);//设置动画持续时间  
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {  
	        @Override  
	        public void onAnimationStart(Animation animation) {
	        }  
	        @Override  
	        public void onAnimationRepeat(Animation animation) {  
	        }  
	        @Override  
	        public void onAnimationEnd(Animation animation) {  
	        	// A cancel reports ID -1 with 0 in place of a colour.
	        	mCommand.OnCommand(-1, m_view, 0);
	            setVisibility(View.INVISIBLE);
	        }  
	    });
        this.startAnimation(translateAnimation); 
	}
	
	private void DoSetMenuWork() {
		scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f,  
    			0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
  
		scaleAnimation.setDuration(300);//设置动画持续时间  
    	
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {  
	        @Override  
	        public void onAnimationStart(Animation animation) {  
	        }  
	        @Override  
	        public void onAnimationRepeat(Animation animation) {  
	        }  
	        @Override  
	        public void onAnimationEnd(Animation animation) {  
	        	// The colour is read when the animation ends, so it is whatever is selected at
	        	// that moment.
	        	int nColor = ((SelColorView)SelColorLayout.this.findViewById(R.id.SelColorView)).GetSelectedColor();
	        	// OK reports ID 0 with the selected colour.
	        	mCommand.OnCommand(0, m_view, nColor);
	            setVisibility(View.INVISIBLE);
	        }  
	    });
		this.startAnimation(scaleAnimation); 
	}
	
	//快速拖动速度临界值  
	private final float MIN_MOUSEMOVE_SPEED = 1000;
	private int mTouchSlop;//最小识别距离
	private int beforeX;
	private int beforeY;
	private int afterX;
	private int afterY;

    private boolean m_bTouch = false;
	private VelocityTracker vTracker = null;
	@Override  
    public boolean onTouchEvent(MotionEvent event) {  

	    // Down is always consumed so the panel receives the rest of the gesture, even where no
	    // child takes it.
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	beforeX = (int)event.getX();
	 		beforeY = (int)event.getY();

	 		//检测是否是快速移动  
			if(vTracker == null)  
			{  
				vTracker = VelocityTracker.obtain();  
			}  
			else
			{  
				vTracker.clear();
			}  
			vTracker.addMovement(event);
			m_bTouch = true;
			return true;
	    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
	    	if ( this.m_bTouch == true ) {
	    		// Moves only feed the tracker; nothing on the panel follows the finger.
	    		vTracker.addMovement(event);
	    		return true;
	    	}
	    } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	if ( this.m_bTouch == true ) {
	    	 	m_bTouch = false;
	    	 	vTracker.addMovement(event); 
	    	 	vTracker.computeCurrentVelocity(1000);
	    		this.afterX = (int)event.getX();
		    	this.afterY = (int)event.getY();
		    	
  		       	// A release within the slop on both axes is a tap. It closes the panel to the
  		       	// right only when it lands in the title's exit button rectangle.
  		       	if ( Math.abs(this.afterX - this.beforeX) < this.mTouchSlop &&
    		    	 Math.abs(this.afterY - this.beforeY) < this.mTouchSlop ) {
    	    		//点击关闭按钮
        	    	Rect rt = ((DlgBackgroundView)this.findViewById(R.id.WorkView)).GetExitButtonect();
        	    	if ( rt.contains(afterX, afterY)) {
  	    				DoCancelMoveWnd(true);
        	    	}
    	    		return true;
    		    } else {
                 	float velocityX = Math.abs(vTracker.getXVelocity());  
                 	// A fling must be within 30 degrees of horizontal (1.7321 is the square root
                 	// of 3), longer than three slops and faster than 1000 px/s. It closes the
                 	// panel in the direction of the drag.
                 	if (Math.abs(this.afterX - this.beforeX) > Math.abs(this.afterY - this.beforeY) * 1.7321
                 			&& Math.abs(this.afterX - this.beforeX) > 3*mTouchSlop &&
                 			velocityX > this.MIN_MOUSEMOVE_SPEED ) {
                 		if (afterX > beforeX){//向右拖动  
                 			DoCancelMoveWnd(true);
                 		} else {
                 			DoCancelMoveWnd(false);
                 		}  
 	    				return true;
                 	}
             	}
    	    	// Slower or more vertical drags are still consumed and leave the panel open.
    	    	return true;
	    	}
	    }
	    // Moves and releases without a preceding down, and other actions, are not consumed.
	    return false;
	}
	
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
        //监听用户点击返回键  
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back closes the panel like a cancel, sliding it right.
        	DoCancelMoveWnd(true);
            return true;  
        }  
        return super.onKeyUp(keyCode, event);  
    }
    
	public interface OnCommandListener {
        void OnCommand(int nID, View view2, int nParam);
    }

}
