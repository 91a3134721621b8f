/*
 * Scrolls a bitmap sideways across the view in an endless loop, scaled so the bitmap's height
 * fills the view. AddPhotoID loads the bitmap and starts a Timer whose task posts message 512 to a
 * Handler every 20 ms after a 100 ms delay. The handler calls invalidate, so each tick runs
 * onDraw, which draws the current window of the bitmap and then advances m_startX. stopTimer ends
 * the ticks and is run on reload, detach and deleteBmp.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class FlashImageView extends View {
	private Context nowcontext;
	private float m_fDensity;
    private float speed = 1.2f;
    private float m_fScale = 1.0f;
    private Bitmap m_bmp = null;
    private Timer timer;
    private TimerTask task;
    private Handler handler;
    private int m_startX = 0;
    private View m_view;

	public FlashImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.nowcontext = context;
    	m_fDensity = context.getResources().getDisplayMetrics().density;
    	speed = dip2px(speed);
	}
	
	/**
	 * Converts dp to pixels with rounding; with speed 1.2 and density 2.0 the result is
	 * (int)(1.2*2*1+0.5) = 2 px per frame.
	 */
	private int dip2px(float dpValue) {
		return (int) (dpValue * m_fDensity * m_fScale + 0.5);
	}	

	void AddPhotoID(int nPhotoID,String path){
	      m_bmp = BmpProcess.getBitmap(nowcontext,nPhotoID,path);
	      invalidate();
	    
 		stopTimer();
 		// Stopping the old timer first means a reload never leaves two timers driving the same
 		// view.
 		timer = new Timer();          
                // The timer task runs on the Timer's own thread, so it only posts a message and
                // invalidate runs on the thread that created this Handler.
                handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                       	invalidate();
                    }
                };
                task = new TimerTask() {
                    @Override
                  public void run() {
                        Message message = new Message();
                        message.what = 512;
                        handler.sendMessage(message);
                    }
                };
                timer.schedule(task, 100, 20);    	    	
    }


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas); 
	
		if (m_bmp==null) return;
		    
		int screenWidth = this.getWidth();	//View显示宽度
		int screenHeight = this.getHeight();//View显示高度
		int imageWidth  = m_bmp.getWidth();	// 图片宽度 
        int imageHeight = m_bmp.getHeight();// 图片高度 
    	float destOffestX = screenWidth;	// 目标宽度 
        float fScale = (float)imageHeight/(float)screenHeight;// 比例
        
 
        
		//只需一点背景色,和整个窗口的透明度
		Paint paint = new Paint(); 
    	paint.setStyle(Paint.Style.STROKE); 
    	// Alpha 96 of 255 draws the bitmap partly transparent.
    	paint.setAlpha(96);            
    	
    	
        // Example: view 400x200 and bitmap 3000x600 give fScale 3.0, so the view shows 1200 bitmap
        // px; at m_startX 2400, 2400+1200 > 3000 and the window wraps.
        if( (m_startX+destOffestX*fScale) >imageWidth) { //如果超过尾部
        	
        	// In the example, (3000-2400)/3 = 200 screen px are left before the bitmap's end.
        	int endScreenX = (int) ((imageWidth-m_startX)/fScale);//尾部剩余长度
        	
        	Rect screenRect = new Rect(0, 0, endScreenX, screenHeight); //目标矩形
        	Rect bmpRect   = new Rect(m_startX, 0, m_startX+(int)(endScreenX*fScale), imageHeight);//图片矩形
        	canvas.drawBitmap(m_bmp, bmpRect, screenRect, paint);           	 //从目标起绘图    		    	        	
        	
	
        	//头部剩余宽度, 
        	int startScreenWidth=screenWidth-endScreenX;//屏幕剩余长度
        	screenRect.set(endScreenX, 0, screenWidth, screenHeight);//屏幕从另一边绘图

        	// The wrapped part comes from the bitmap's start; in the example bitmap 0..600 fills
        	// screen 200..400.
        	bmpRect.set(0, 0, (int)(startScreenWidth*fScale), imageHeight);//从头部开始   		    	
        	canvas.drawBitmap(m_bmp, bmpRect, screenRect, paint);           	 //从目标起绘图    		    	        	
        }else {
        	Rect screenRect = new Rect(0, 0, screenWidth, screenHeight);
        	Rect bmpRect = new Rect(m_startX, 0, m_startX+(int)(destOffestX*fScale), imageHeight);
        	canvas.drawBitmap(m_bmp, bmpRect, screenRect, paint);       		    		    			    	
		}

        // 滚动偏移,到尾部后从头开始
        m_startX = (int)(m_startX + speed * fScale);
        if (m_startX >= imageWidth){ 
               	m_startX=0; 
        } 
        
	}	

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (handler != null) {
			// Drops ticks already queued, so no redraw follows a stop.
			handler.removeMessages(512);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopTimer();
		super.onDetachedFromWindow();
	}

	void deleteBmp(){
		// The timer stops before the bitmap is recycled so no new frames are requested for it;
		// onDraw returns at once once m_bmp is null.
		stopTimer();
		m_bmp.recycle();
		m_bmp = null;
	}
}
