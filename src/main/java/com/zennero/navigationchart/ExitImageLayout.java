/*
 * Shows a full-screen exit splash over the app and reports when the user may leave. AnimationShow
 * scales the layout in, loads the background and logo bitmaps, and starts two one-shot timers.
 * Their tasks post messages to a Handler, so the logo slide-in starts on the Handler's thread
 * after 500 ms and the exit callback fires after 3000 ms. Exit is reported as command -1 through
 * OnCommandListener from that timer, a one-finger touch release or a back-key release, but only
 * while the finish flag is set. Each path clears the flag, so the callback runs once per enable.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class ExitImageLayout extends RelativeLayout {
	
	private View m_view;
	private OnCommandListener mCommand = null;
	private TimerTask task, task_exit;
	private Animation translateAnimation = null;
	private Animation scaleAnimation = null;
	private ImageView imageviewflash;
	private Handler handler;
	private Bitmap flashbitmap,backbitmap;
	private Context nowcontext;
	/**
	 * Shared gate for all three exit paths; it starts false, so nothing exits until
	 * setEnableFinish(true) is called.
	 */
	private boolean m_bEnableFinish=false;
	private boolean m_bScreen_portrait,m_bIsPad;
	
	/**
	 * The context is cast to Activity to reach its layout inflater, so it must be an Activity;
	 * stateport chooses the portrait or landscape layout.
	 */
	public ExitImageLayout(Context context, boolean stateport, boolean isPad) {
		super(context);
		m_bScreen_portrait = stateport;
		m_bIsPad=isPad;
		if (m_bScreen_portrait) ((Activity) getContext()).getLayoutInflater().inflate(R.layout.exitimage_layout, this);
		else ((Activity) getContext()).getLayoutInflater().inflate(R.layout.exitimage_layout_land, this);
		nowcontext=context;
	}						
	public void setOnCommandListener(OnCommandListener mCommand) {
		this.mCommand = mCommand;
	}
	
    /**
     * Reads the logo's on-screen rectangle. On pads it grows the view by half, so 200x100 becomes
     * 300x150 at the same top-left corner.
     */
    void StartAnimationLogo(){//开始动画
        imageviewflash=(ImageView)findViewById(R.id.imageLogoView);
        Rect nowrect=new Rect();
        imageviewflash.getGlobalVisibleRect(nowrect);
        int height=nowrect.height();
        int width= nowrect.width();   
        if(m_bIsPad){
    		width= width+(int) (0.5*width);
    		height= height+ (int)(0.5*height);       	
        	imageviewflash.layout(nowrect.left, nowrect.top, nowrect.left+width, nowrect.top+height);//设置动画视觉范围       	
        }
    	
    	// Starts the slide at minus the sum of top and the unenlarged height, placing the logo
    	// just above the screen, and moves it down to its place over 300 ms.
    	translateAnimation = new TranslateAnimation(0, 0, -(nowrect.top+nowrect.height()), 0);  
        translateAnimation.setDuration(300);   
        imageviewflash.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
		    	// AnimationShow hid the logo, and it is shown only once the slide finishes.
		    	imageviewflash.setVisibility(View.VISIBLE);
			}


			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}


			@Override
			public void onAnimationStart(Animation animation) {
			}
	    });
    }
    
    public void AnimationShow(final int n_command, final int arg, final View v){
    	m_view=v;
    	// Grows the whole layout from zero to full size around its centre.
    	scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,0.5f  
                ,Animation.RELATIVE_TO_SELF,0.5f);  
    	scaleAnimation.setDuration(300);
    	startAnimation(scaleAnimation); 
    	setVisibility(View.VISIBLE);  // 动画开始时，清晰显示该动画层
    	// Taking focus lets onKeyDown and onKeyUp receive the back key.
    	setFocusableInTouchMode(true);
    	requestFocus();
    	ImageView imageview=(ImageView)findViewById(R.id.imageBackgroundView);
        if(m_bScreen_portrait){
        	backbitmap = BmpProcess.getBitmap(nowcontext,-1,"R.drawable.jp_exitimage");
        }
        else{
        	backbitmap = BmpProcess.getBitmap(nowcontext,-1,"R.drawable.jp_exitimage2");
       }      	    	          
    	imageview.setImageBitmap(backbitmap);
    	imageview=(ImageView)findViewById(R.id.imageLogoView);
        if(m_bIsPad){
        	flashbitmap = BmpProcess.getBitmap(nowcontext, R.drawable.logoimageb, "R.drawable.logoimageb");
        }
        else flashbitmap = BmpProcess.getBitmap(nowcontext, R.drawable.logoimage, "R.drawable.logoimage");	          
    	imageview.setImageBitmap(flashbitmap);
    	imageview.setVisibility(View.INVISIBLE);
    	// Uses two separate timers; each task cancels its own timer after its single run.
    	final Timer timer=new Timer();
    	final Timer timer_exit=new Timer();
    	// Timer tasks run off this thread, so they send codes here: 512 starts the logo slide and
    	// 514 requests exit.
    	handler=new Handler(){ 			
            
    		@Override    		
    		public void handleMessage(Message msg){    			
    			super.handleMessage(msg);  
    			if (msg.what==512){
    				StartAnimationLogo();     			
    			}
    			else if(msg.what==514){
    				if(m_bEnableFinish){
    					// Reports exit with the view that was passed to AnimationShow.
    					mCommand.OnCommand(-1, m_view);
    					m_bEnableFinish=false;
    				}
    			}
    			
    		}    		
    	};
        task=new TimerTask(){			
    		@Override
    		public void run() {
    			Message message=new Message();
    			message.what=512;
    			timer.cancel();
    			handler.sendMessage(message);	
    		}   		
    	};
    	
        task_exit=new TimerTask(){			
    		@Override
    		public void run() {
    			Message message=new Message();
    			message.what=514;
    			timer_exit.cancel();
    			handler.sendMessage(message);   
    		}   		
    	};
    	timer.schedule(task, 500);
    	timer_exit.schedule(task_exit, 3000);
	}
	
	public void setEnableFinish(boolean bEnable){
		m_bEnableFinish=bEnable;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action=event.getAction();
		int count=event.getPointerCount();		
		// Only a single-pointer release counts as a tap. Returning true consumes every touch, so
		// views beneath the overlay get none.
		if(count==1 && action==MotionEvent.ACTION_UP){
			if(m_bEnableFinish){
				mCommand.OnCommand(-1, m_view);
				m_bEnableFinish=false;
			}
		}
		
		return  true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The press is consumed so the back key acts only on release.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 不处理返回按钮的按下动作，在抬起时处理
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键抬起时处理退出逻辑
			if(m_bEnableFinish){
				mCommand.OnCommand(-1, m_view);
				m_bEnableFinish=false;
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Requires AnimationShow to have loaded both bitmaps. Each image view is cleared before its
	 * bitmap is recycled, so it no longer draws that bitmap.
	 */
	void deleteBmp(){    	
        ImageView imageBackgroundView=(ImageView)findViewById(R.id.imageBackgroundView);
        imageBackgroundView.setImageBitmap(null);        
        backbitmap.recycle();
        backbitmap=null;  
        
    	ImageView imageviewflash=(ImageView)findViewById(R.id.imageLogoView);
        imageviewflash.setImageBitmap(null);
        flashbitmap.recycle();
        flashbitmap=null;   
        System.gc();
    }
	
	// 声明一个命令监听器
	public interface OnCommandListener {
		// 监听器的方法。这里可通过不同的命令标志来区分调用此监听器的组件
		public void OnCommand(int nCommand, View v);
	}
}
