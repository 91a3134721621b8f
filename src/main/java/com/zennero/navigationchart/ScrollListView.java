/*
 * A ListView that lets vertical drags scroll the list but takes over mostly horizontal gestures.
 * It records where a touch starts and tracks its speed, then on release turns a fast horizontal
 * fling into a left or right command for the listener. During the drag, horizontal moves are kept
 * from the ListView, and at release the ListView gets a cancel so it drops its own touch state.
 * SetEnableScroll(false) makes the view swallow every touch.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class ScrollListView extends ListView {
	private OnCommandListener mCommand = null;
	public void setOnCommandListener(OnCommandListener mCommand) {
		this.mCommand = mCommand;
	}

	private int mTouchSlop;//最小识别距离
	private int beforeX;
	private int beforeY;
	private int afterX;
	private int afterY;

    boolean m_bEnableScroll = true;
    private boolean m_bTouch = false;
    
    public ScrollListView(Context context) {
        super(context);
     	Init();
    }
    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
     	Init();
	}

    void Init( ) {
 	    mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
     
	void SetEnableScroll(boolean bScroll ) {
		m_bEnableScroll = bScroll;
	}
	
	//快速拖动速度临界值  
	private final float MIN_MOUSEMOVE_SPEED = 1000;
	private VelocityTracker vTracker = null;
	@Override  
    public boolean onTouchEvent(MotionEvent event) {
	    if (m_bEnableScroll == false){
	    	return true;
	    }
	    boolean bSucc = true; 
	    // Down resets the start point and the velocity tracker, and sets m_bTouch; later events
	    // are only tracked while m_bTouch is set.
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	beforeX = (int)event.getX();
	 		beforeY = (int)event.getY();
	 		afterX = beforeX;
	 		afterY = beforeY;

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
	    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
	    	if ( this.m_bTouch == true ) {
	    		vTracker.addMovement(event);
		    	afterX = (int)event.getX();
				afterY = (int)event.getY();
    		    // Inside the slop the move goes to the list. Past it, a move whose horizontal
    		    // distance exceeds the vertical by more than 1.7321 (the square root of 3, so
    		    // within 30 degrees of horizontal) is consumed so the list does not scroll.
    		    if ( Math.abs(afterX - beforeX) < mTouchSlop &&
    		    	 Math.abs(afterY - beforeY) < mTouchSlop ) {
  	    		} else if (Math.abs(afterX - beforeX) > Math.abs(afterY - beforeY) * 1.7321) {
      				return true;       					
    		     }
	    	} else {
	    		bSucc = false;
	    	}
	    } else if (event.getAction() == MotionEvent.ACTION_UP && this.m_bTouch == true) {
	    	 	m_bTouch = false;
	    	 	vTracker.addMovement(event); 
	    	 	// Velocity is in pixels per second, matching MIN_MOUSEMOVE_SPEED.
	    	 	vTracker.computeCurrentVelocity(1000);
	    		this.afterX = (int)event.getX();
		    	this.afterY = (int)event.getY();
  		       	if ( Math.abs(this.afterX - this.beforeX) >= this.mTouchSlop ||
    		    	 Math.abs(this.afterY - this.beforeY) >= this.mTouchSlop ) {
                 	float velocityX = Math.abs(vTracker.getXVelocity());  
                 	// A fling needs all three: mostly horizontal, longer than three slops, faster
                 	// than 1000 px/s. For example, with a slop of 24, dx 100, dy 50 and 1500 px/s
                 	// all pass (100 > 86.6, 100 > 72).
                 	if (Math.abs(this.afterX - this.beforeX) > Math.abs(this.afterY - this.beforeY) * 1.7321
                 			&& Math.abs(this.afterX - this.beforeX) > 3*mTouchSlop &&
                 			velocityX > this.MIN_MOUSEMOVE_SPEED ) {
                 		cancelTouch(event);
                 		// A rightward fling sends param 1 and a leftward one sends 0; nID is -1 in
                 		// both.
                 		if (afterX > beforeX){//向右拖动  
                			mCommand.OnCommand(-1, 1);
                			return true;
                 		} else {
                			mCommand.OnCommand(-1, 0);
                			return true;
                 		}
                 	} else if (Math.abs(this.afterX - this.beforeX) > Math.abs(this.afterY - this.beforeY) * 1.7321) {
                 		// A slow horizontal drag still cancels the list's touch but sends no
                 		// command.
                 		cancelTouch(event);
                 		return bSucc;
                 	}
             	}
	    } else {
	    	bSucc = false;
	    }
	    
     	// Every path not returned above, including vertical drags and releases inside the slop,
     	// reaches the list's own handling.
     	super.onTouchEvent(event);
        return bSucc;
    	
	}

	/**
	 * A copy of the current event with its action changed to cancel is fed to the ListView, then
	 * recycled.
	 */
	private void cancelTouch(MotionEvent event) {
		MotionEvent cancel = MotionEvent.obtain(event);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	public interface OnCommandListener {
        void OnCommand(int nID, int nParam);
    }

}
