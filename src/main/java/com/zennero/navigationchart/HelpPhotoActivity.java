/*
 * Shows a single help photo full screen. onCreate reads the title and file name from the launching
 * intent, hands them to the HelpPhotoBarView and the PhotoView, and connects the bar's close and
 * zoom commands. The activity finishes on the bar's close command or on a fast horizontal swipe
 * that reaches it, using the same slop, angle and speed tests as HelpLayout. The velocity tracker
 * obtained for swipes is released in onDestroy.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class HelpPhotoActivity extends Activity {
	private int beforeX;
	private int afterX;
	private int beforeY;
	private int afterY;
	private boolean bTouchDown = false;
	private VelocityTracker vTracker = null;
    private final float MIN_MOUSEMOVE_SPEED = 1000;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpphoto_activity);
		mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		
		Intent intent=getIntent();
		// getExtras returns null when the intent carries no extras, so the activity must be
		// started with sPhotoTitle and sFileName supplied as extras.
		Bundle bundle=intent.getExtras();
		
		String sPhotoTitle = bundle.getString("sPhotoTitle");
		String sFileName = bundle.getString("sFileName");
		
		
		HelpPhotoBarView   titlebar   =  (HelpPhotoBarView) findViewById(R.id.WorkTitleView);
		titlebar.SetTitleString(sPhotoTitle);
		PhotoView photoview = (PhotoView) findViewById(R.id.Photo);
		photoview.setFileName(sFileName);
		
		
		
		titlebar.setOnCommandListener(new HelpPhotoBarView.OnCommandListener() {
			public void OnCommand(int nCommand, int nValue) {
				// Command -1 closes the activity. Command 1 zooms the photo: value 1 zooms in,
				// value 2 zooms out.
				if(nCommand==-1){
					finish();
				}else if(nCommand==1){
					PhotoView photoview = (PhotoView) findViewById(R.id.Photo);
	        		if(nValue == 1){
	        			photoview.zoomIn();
	        		}else if(nValue == 2){
	        			photoview.zoomOut();
	        		}
				}
			}
        });
		// The photo view's commands are received and ignored.
		photoview.setOnCommandListener(new PhotoView.OnCommandListener() {
			public void OnCommand(int nCommand, int nValue) {
			}
        });
	}
	
	/**
	 * Returns the tracker to the platform pool. It is created only on the first press, so it can
	 * still be null here.
	 */
	protected void onDestroy() {
		if (vTracker != null) {
			vTracker.recycle();
			vTracker = null;
		}
		super.onDestroy();
	}
	
	private int mTouchSlop;
	/**
	 * Only touches that no view consumes reach this method. Unlike HelpLayout, coordinates are
	 * truncated rather than rounded, and no area check limits where a swipe may start.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int event_x = (int) event.getX();
		int event_y = (int) event.getY();
		if(event.getPointerCount()!=1)
			return false;
		if(event.getAction()==MotionEvent.ACTION_DOWN){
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
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			if(bTouchDown == false)
				return false;
			vTracker.addMovement(event);
	    	return true;
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			if(bTouchDown == false)
				return false;
			vTracker.addMovement(event);
			vTracker.computeCurrentVelocity(1000);
			afterX = event_x;
			afterY = event_y;
			bTouchDown = false;
			
			// A release within the slop on both axes counts as a tap and does nothing.
			if(Math.abs(afterX-beforeX)<mTouchSlop && Math.abs(afterY-beforeY)<mTouchSlop)
				return true;
			
			int dx = Math.abs(afterX-beforeX);
			int dy = Math.abs(afterY-beforeY);
			// Finishes only on a drag within 30 degrees of horizontal (1.7321 ≈ √3), longer than
			// three slops and faster than 1000 px/s along X. Either direction closes the activity.
			if(dx>1.7321*dy){
				if(dx>mTouchSlop*3){
					if(Math.abs(vTracker.getXVelocity())> MIN_MOUSEMOVE_SPEED){
						finish();
					}
				}
			}
			return true;
		}else
			return false;
	}
}
