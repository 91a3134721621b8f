/*
 * Welcome screen view that the host creates in code, choosing the portrait or landscape layout.
 * AnimationShow loads the background and logo bitmaps and starts two timers. After 500 ms a
 * one-shot timer posts 512, and the logo slides in from the right over 250 ms. A one-second timer
 * posts 514 ticks, and once 10 have passed with finishing enabled, the view slides left over 400
 * ms. It then reports command -1 with the view given to AnimationShow and hides itself. A touch
 * release or a back key release triggers the same exit early, but only after
 * setEnableFinish(true).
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
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeLayout extends RelativeLayout{
	private boolean m_bScreen_portrait;
	private boolean m_bIsPad;
	
	private Timer timer_exit; //等待返回消息的控制时钟体
	private OnCommandListener mCommand = null;
	private Animation translateAnimation = null;
	private TimerTask task;//控制时钟过程
	private TimerTask task_exit;//控制时钟过程，用于等待用户退出
	/**
	 * Counts 514 ticks since AnimationShow; it keeps growing while finishing is disabled.
	 */
	private int timerCount=0;
	private boolean m_bEnableFinish=false;
	private Handler handler;
	private ImageView imageview;
	private View m_view;
	private Bitmap backbitmap,flashbitmap;
	private Context nowcontext;
	
	/**
	 * The context is cast to Activity to reach its inflater, so a non-Activity context fails here.
	 */
	public WelcomeLayout(Context context,boolean bScreen_portrait,boolean bIsPad) {//该初始化体只能从Activity中直接调用，不能通过XML自动调用
		super(context);
		m_bScreen_portrait=bScreen_portrait;
		m_bIsPad=bIsPad;
		if(m_bScreen_portrait)
			((Activity) getContext()).getLayoutInflater().inflate(R.layout.welcome_layout, this);
		else
			((Activity) getContext()).getLayoutInflater().inflate(R.layout.welcome_layout_land, this);
		nowcontext=context;
	}
    //通过这个函数把响应函数传递进来
    public void setOnCommandListener(OnCommandListener listen){
    	mCommand = listen;
    }
    //监听对层次化子窗体中的响应的接口实现
	public interface OnCommandListener {
        public void OnCommand(int Command,View view);
    }
    void StartAnimationLogo(){
    	//让LOGO可以移动
    	imageview = (ImageView)findViewById(R.id.imageLogoView);
    	Rect rect=new Rect();
    	imageview.getGlobalVisibleRect(rect);//注意：得到的是实际绘图位置
    	//下面这句不能删除，当图片缩放后（给pad），将影响animation的计算
    	if(m_bIsPad) imageview.layout(rect.left, rect.top, rect.left+(int)(rect.width()*1.5f), rect.top+(int)(rect.height()*1.5f));//注意计算，要把图片放大的影响去掉对位置的影响，现在的rect是未放大的
		// Starts offset by this view's full width and ends at its laid-out position, so the logo
		// enters from the right edge.
		translateAnimation = new TranslateAnimation(this.getWidth(), 0, 0, 0);
    	translateAnimation.setDuration(250);
    	imageview.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
        	public void onAnimationStart(Animation animation) {//动画启动
            }
            public void onAnimationRepeat(Animation animation) {//动画重复
            }
            public void onAnimationEnd(Animation animation) {//动画结束
               	imageview.setVisibility(View.VISIBLE);//显示一闪烁效果
            }
        });
    }
    public void AnimationShow(View view){
    	this.setFocusableInTouchMode(true); 
    	m_view=view;
    	ImageView imageview = (ImageView)findViewById(R.id.imageBackgroundView);
		if(m_bScreen_portrait)
			backbitmap=BmpProcess.getBitmap(nowcontext,R.drawable.welcomephoto2,"R.drawable.welcomephoto2");
		else
			backbitmap=BmpProcess.getBitmap(nowcontext,R.drawable.welcomephoto4,"R.drawable.welcomephoto4");
		imageview.setImageBitmap(backbitmap);
    	//让LOGO不要显示,等待一闪烁效果
    	imageview = (ImageView)findViewById(R.id.imageLogoView);
    	if(m_bIsPad) flashbitmap=BmpProcess.getBitmap(nowcontext,R.drawable.logoimageb,"R.drawable.logoimageb");
    	else flashbitmap=BmpProcess.getBitmap(nowcontext,R.drawable.logoimage,"R.drawable.logoimage");
		imageview.setImageBitmap(flashbitmap);
    	// Hidden until the slide-in animation ends, when its listener makes it visible.
    	imageview.setVisibility(View.INVISIBLE);
    	
    	FlashImageView flashimageview = (FlashImageView)findViewById(R.id.imageFlashView);
    	flashimageview.AddPhotoID(R.drawable.worldmap3,"R.drawable.worldmap3");
		// Local and final so the one-shot task can cancel it after firing, which ends that timer's
		// thread.
		final Timer timer = new Timer();//开始启动一闪烁效果
		timer_exit = new Timer();
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 512) {
					StartAnimationLogo();
				}else if(msg.what == 514){
					// Example: if finishing is enabled only at 12 s, tick 12 closes the screen; if
					// enabled at 3 s, tick 10 at about 10 s does.
					timerCount++;//计时满10次且允许关闭时，认为开机时间已完成，当然启动的动画可能还没完成
					if((timerCount>=10)&&(m_bEnableFinish)){
						timer_exit.cancel();
						DoCancelMoveWnd(false);
					}
				}
			}
		};
		task = new TimerTask() {//声明计时器执行内容
			public void run() {
				Message message = new Message();
				message.what = 512;
				handler.sendMessage(message);
				timer.cancel();
			}
		};
		task_exit = new TimerTask() {//声明计时器执行内容
			public void run() {
				Message message = new Message();
				message.what = 514;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 500);//启动计时器，Logo延迟500毫秒出现
		timer_exit.schedule(task_exit, 1000,1000);//每秒计时一次，一共跑10秒时间，或者用户中断
    }
    
    public void setEnableFinish(boolean bEnable){
    	m_bEnableFinish=bEnable;
    }

    /**
     * All shown callers pass false, so the view slides left by getRight() pixels.
     */
    private void DoCancelMoveWnd(boolean bRight){
	    if(bRight)
			translateAnimation = new TranslateAnimation(0,getRight(),0,0);
		else
			translateAnimation = new TranslateAnimation(0,-getRight(),0,0);
		translateAnimation.setDuration(400);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
        	public void onAnimationStart(Animation animation) {//动画启动
            }
            public void onAnimationRepeat(Animation animation) {//动画重复
            }
            public void onAnimationEnd(Animation animation) {//动画结束
            	// setOnCommandListener must have been called before any exit finishes, since
            	// mCommand is used without a check.
            	mCommand.OnCommand(-1,m_view);//-1代表关闭登录界面窗体
               	setVisibility(View.INVISIBLE);//隐藏欢迎界面
            }
        });
    	startAnimation(translateAnimation);
    }

    //用户触发退出动作
	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {// 触屏事件，拦截开关菜单操作
		// Only single-pointer events are examined, and every touch is consumed so nothing reaches
		// views underneath.
		if(event.getPointerCount()==1){
			int action=event.getAction();
			if(action==MotionEvent.ACTION_UP){
				if(!m_bEnableFinish) return true;
				// Stops the ticks and drops queued 514 messages so the timer path cannot start a
				// second exit animation.
				if(timer_exit!=null) timer_exit.cancel();
				if(handler!=null) handler.removeMessages(514);
				DoCancelMoveWnd(false);
			}
		}
		return true;
	};
	//剩下来不处理的交给最外层集合窗口处理
	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent event) {
		// Back press is always consumed so default back handling never runs while this screen is
		// shown.
		if ( nKeyCode == KeyEvent.KEYCODE_BACK) 
			return true;
		return super.onKeyDown(nKeyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int nKeyCode, KeyEvent event) {
		if ( nKeyCode == KeyEvent.KEYCODE_BACK) 
		{
			if(!m_bEnableFinish) return true;
			DoCancelMoveWnd(false);
			return true;
		}
		return super.onKeyUp(nKeyCode, event);
	}
	/**
	 * Needs AnimationShow to have loaded both bitmaps first; each is detached from its view before
	 * being recycled so nothing draws a recycled bitmap.
	 */
	void deleteBmp(){
    	FlashImageView flashimageview = (FlashImageView)findViewById(R.id.imageFlashView);
    	flashimageview.deleteBmp();
    	ImageView imageview = (ImageView)findViewById(R.id.imageBackgroundView);
    	//释放背景图块
		imageview.setImageBitmap(null);
		backbitmap.recycle();//bitmap.isRecycled()检查状态
		backbitmap = null;
		//释放主LOGO图块
    	imageview = (ImageView)findViewById(R.id.imageLogoView);
		imageview.setImageBitmap(null);
		flashbitmap.recycle();//bitmap.isRecycled()检查状态
		flashbitmap = null;
    	System.gc();//请求虚拟机执行回收工作
	}
}
