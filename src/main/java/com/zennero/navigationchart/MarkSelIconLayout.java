/*
 * Shows a pop-up panel for choosing a mark icon, holding a title, cancel and OK buttons and a
 * MarkSelIconView grid. AnimationShow scales the panel in. Cancelling (cancel button, back key, a
 * tap on the title's exit rectangle, or a horizontal swipe on the panel or the grid) slides it
 * sideways and then reports code -1. OK shrinks it and reports code 0 with the grid's selected
 * icon. Both reports pass back the view stored by AnimationShow.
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

public class MarkSelIconLayout extends RelativeLayout {

	/**
	 * wParam is -1 for cancel or 0 for confirm, view is the reference given to AnimationShow, and
	 * iconNo is the grid selection, which is 0 on cancel.
	 */
	public interface OnCommandListener {
		void OnCommand(int wParam, View view, int iconNo);
	};
	
	/**
	 * Both exit animations call this directly when they end, so it must be set before the panel
	 * can close.
	 */
	private OnCommandListener mCommand = null;
	
	public void setOnCommandListener(OnCommandListener listener) {
		mCommand = listener;
	}
	
	private View 		  m_view; 	
		
	private Animation	  translateAnimation = null; //平移动画
	
	private Animation	  scaleAnimation = null; //缩放动画
	
	/**
	 * Set on DOWN and cleared on UP; MOVE and UP are consumed only while it is set.
	 */
	private boolean 	  m_bTouch = false;  		
	private VelocityTracker vTracker = null;  
	
	/**
	 * Compared with the X velocity from computeCurrentVelocity(1000), so the unit is pixels per
	 * second.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000;	 //判断拖动的最小速度
	private int 		mTouchSlop;  	//滑动时打算忽略的移动
	private int 		beforeX,beforeY,afterX,afterY;    //保存上次滑动的X、Y坐标	
		
	public MarkSelIconLayout(Context context) {
		super(context);
		((Activity)getContext()).getLayoutInflater().inflate(R.layout.markselicon_layout, this);
		
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop(); 
		
		//设置按钮监听器   responds to the click event of the cancel button
		ButtonView cancelButtonView = (ButtonView)findViewById(R.id.cancel_btn);
		// Button code 1 is a click; cancel slides the panel off to the left.
		cancelButtonView.setOnCommandListener(new ButtonView.OnCommandListener() {
			@Override
			public void OnCommand(int wParam, int lParam) {
				// 1: 按钮点击
				if (wParam == 1) {
					DoCancelMoveWnd(false);
				}
			}
		});  
		
        //responds to the click event of the save button
		ButtonView okButtonView = (ButtonView) findViewById(R.id.ok_btn);
		okButtonView.setOnCommandListener(new ButtonView.OnCommandListener() {
			@Override
			public void OnCommand(int wParam, int lParam) {
				// 1: 按钮点击
				if (wParam == 1) {
					DoSetMenuWork();
				}
			}
		});
		
		//响应选择菜单事件
		MarkSelIconView markSelIconView = (MarkSelIconView)findViewById(R.id.MarkSelIconView);
		// The grid sends -1 for a swipe, with lParam 1 for right and -1 for left; the panel leaves
		// in the same direction.
		markSelIconView.setOnCommandListener(new MarkSelIconView.OnCommandListener() {
			
			@Override
			public void OnCommand(int wParam, int lParam) {
				// -1: 横向滑动，lParam 为方向
				if (wParam == -1) {
					if(lParam > 0) {
						DoCancelMoveWnd(true);
					} else {
						DoCancelMoveWnd(false);
					}
				}
			}
		});
	}

	void SetSelectedIconNo(int iconNo) {
		MarkSelIconView markSelIconView = (MarkSelIconView)findViewById(R.id.MarkSelIconView);
		markSelIconView.SelectedIconNo(iconNo);
	}
	
	int GetSelectedIconNo() {
		MarkSelIconView markSelIconView = (MarkSelIconView)findViewById(R.id.MarkSelIconView);		
		return markSelIconView.GetSelectedIconNo();		
	}	
	
	/**
	 * Grows the panel from zero to full size about its centre over 300 ms.
	 */
	public void AnimationShow(int left, int top, View refView) {
		//保存监听对象
		m_view = refView; 
    	
		DlgBackgroundView titleView = (DlgBackgroundView)findViewById(R.id.WorkView);
		titleView.SetTitle("选择图标类型");
		
    	ButtonView  buttonView = (ButtonView)findViewById(R.id.cancel_btn);
    	buttonView.SetTitle("取消");
    	buttonView = (ButtonView)findViewById(R.id.ok_btn);
    	buttonView.SetTitle("确定");
    	
		scaleAnimation = new ScaleAnimation(0, 1, 0, 1, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//缩放动画
		scaleAnimation.setDuration(300);//设置动画运行的时间
		this.startAnimation(scaleAnimation);
		//要显示出来
		this.setVisibility(View.VISIBLE);
		
		// Taking focus in touch mode lets the back key reach onKeyUp while the panel is shown.
		this.setFocusableInTouchMode(true);
		this.requestFocus();
	}
	
	/**
	 * Slides the panel by getRight() pixels: right when bLeft is true, left otherwise. If the
	 * right edge is at 1080, the shift is 1080 pixels. The cancel is reported and the panel hidden
	 * only after the 300 ms animation ends.
	 */
	private void DoCancelMoveWnd(boolean bLeft) {
		if (bLeft) {
			translateAnimation = new TranslateAnimation(0, this.getRight(), 0, 0);
		} else {
			translateAnimation = new TranslateAnimation(0, - this.getRight(), 0, 0);//平移动画
		}
		translateAnimation.setDuration(300);//设置动画运行的时间
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {			
				// -1: 取消
				mCommand.OnCommand(-1, m_view, 0);
				MarkSelIconLayout.this.setVisibility(View.INVISIBLE);//隐藏编辑框
			}			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			@Override
			public void onAnimationStart(Animation animation) {				
			}
		});
		this.startAnimation(translateAnimation);	
	}
	
	/**
	 * Shrinks the panel to nothing about its centre. The icon is read from the grid when the
	 * animation ends, so the value sent with code 0 is whatever is selected then, possibly -1.
	 */
	private void DoSetMenuWork() { 
		scaleAnimation = new ScaleAnimation(1, 0, 1, 0, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//缩放动画
		scaleAnimation.setDuration(300);//设置动画运行的时间
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				MarkSelIconView markselview = (MarkSelIconView)findViewById(R.id.MarkSelIconView);
				int iconNo = markselview.GetSelectedIconNo();
				// 0: 确定
				mCommand.OnCommand(0, m_view, iconNo);
				MarkSelIconLayout.this.setVisibility(View.INVISIBLE);//隐藏编辑框
			}						
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}			
			@Override
			public void onAnimationStart(Animation animation) {				
			}			
		});		
		this.startAnimation(scaleAnimation);	 
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
  		// Returning true on DOWN claims the gesture, so MOVE and UP events follow.
  		if(event.getAction() == MotionEvent.ACTION_DOWN) {
  			beforeX = (int) event.getX();
  			beforeY = (int) event.getY();
  			if(vTracker == null)
  				vTracker = VelocityTracker.obtain(); 
  			else
  				vTracker.clear(); 
  			vTracker.addMovement(event);
  			m_bTouch = true;
  			return true;
  		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			if(m_bTouch) {
	  			vTracker.addMovement(event); 
				return true;		
			}
		} else if(event.getAction() == MotionEvent.ACTION_UP) { 
			if(m_bTouch) { 
				m_bTouch = false;
				vTracker.addMovement(event);
    			vTracker.computeCurrentVelocity(1000); 
	  			afterX = (int) event.getX();
	  			afterY = (int) event.getY(); 

	  			// 当滑动距离小于mTouchSlop值时，判定为点击事件
	  			if(Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop) {
	  				// A tap closes the panel only inside the title's exit rectangle; any other tap
	  				// is consumed with no effect.
	  				DlgBackgroundView titleView = (DlgBackgroundView)findViewById(R.id.WorkView);
	  			    Rect rc = titleView.GetExitButtonect();
	  			    if (rc.contains(afterX, afterY)) {
	  			    	DoCancelMoveWnd(true);  
	  			    }
	  			    return true;
	  			} 
	  			else {
		  			int xDistance = Math.abs(afterX-beforeX);
		   			int yDistance = Math.abs(afterY-beforeY);
		   			// 1.7321 is about the square root of 3, so the move must lie within 30 degrees
		   			// of horizontal; a 100-pixel X move allows at most 57 pixels of Y. It must
		   			// also exceed three touch slops and move faster than 1000 pixels per second in
		   			// X.
		   			if(xDistance > yDistance * 1.7321								// x移动的距离要大于y移动的距离 
	    					&& xDistance > 3 * mTouchSlop							// x移动距离要大于mTouchSlop的3倍 
	    					&& Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) {		// x方向移动速度超过某一值
		  				if(afterX > beforeX) {
		  					DoCancelMoveWnd(true);  
		  				} else {
		  					DoCancelMoveWnd(false);  
		  				}
		  				return true;
		  			}
		  			return true;
	  			}
			}
		}
    	
        // Actions other than DOWN, and MOVE or UP with no DOWN seen, are left unhandled.
        return false;
    }
	   
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event)  {
	    // Back acts as a cancel sliding to the right.
	    if (keyCode == KeyEvent.KEYCODE_BACK)  { 						// 当按返回键时
	    	DoCancelMoveWnd(true);  	
	        return true;
	    }
	    return super.onKeyUp(keyCode, event);
	}	
}
