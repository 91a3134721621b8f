/*
 * A push button drawn from two raw bitmaps, a normal and a pressed image, stretched to the view's
 * width by keeping the square end caps and tiling the middle strip. Touch handling tracks a press:
 * down selects the button if it is enabled, moving past the touch slop cancels the selection, and
 * an up within the slop while still selected posts message 512 to the view's Handler. The Handler
 * then calls the listener with command 1. SetTitle, SetEnable and SetTextSize set the label, its
 * enabled color and its size in dp.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.InputStream;

public class ButtonNewView extends View 
{
	private OnCommandListener m_Command = null;
	private String m_sTitleString = null;
    private boolean m_bSelected = false;
    float m_fDensity = 3;	//屏幕密度
    boolean  m_bEnableButton = true;
    private int beforeX;
	private int beforeY;
	private int afterX;
	private int afterY;
    private	int mTouchSlop;
    
    private Bitmap button1bmp1;
    private Bitmap button1bmp2;
    
    private int m_TextSize = 17;
    
    private final int TEXTITEM_COLOR = 0xff404040;
	private final int DISABLETEXT_COLOR = 0xffa0a0a0;

	
	public interface OnCommandListener
	{
		void OnCommand(int command,int nCnt);
	};	
	

	public void setOnCommandListener(OnCommandListener onCommandListener)
	{
		m_Command = onCommandListener;
	}

	public ButtonNewView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
    	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    	m_fDensity = metrics.density;

        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        setFocusableInTouchMode(true);
        
        button1bmp1 = decodeRaw(R.raw.ic_longbutton);
        button1bmp2 = decodeRaw(R.raw.ic_longbutton_press);

    	// Created on the constructor's thread, so the listener runs from that thread's message
    	// queue after the touch event that posted the message has returned.
    	handler = new Handler()
        {
    		@Override
        public void handleMessage(Message msg) 
        {
    			if(msg.what == 512)
    			{
    				m_Command.OnCommand(1, 0);
    			}
            super.handleMessage(msg);
        }
    };

        
        
	}
	
	/**
	 * Reads a raw resource as a bitmap and closes the stream even when decoding throws; a failure
	 * to close is ignored.
	 */
	private Bitmap decodeRaw(int resId)
	{
		InputStream is = getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try { is.close(); } catch (IOException e) { }
		}
	}

	private int dip2px(float fDpValue) 
	{
        return (int) (m_fDensity * fDpValue + 0.5);
    }


	/**
	 * Does not invalidate; the new title appears on the next redraw, as does a size set through
	 * SetTextSize.
	 */
	void SetTitle(String str)
	{
		m_sTitleString= str;
	}

	void SetEnable(boolean bEnable)
	{
		m_bEnableButton = bEnable;
		invalidate();
	}
	
	
	public void SetTextSize(int nSize)
	{
		m_TextSize = nSize;
	}
	
	 // Handler线程处理类
    private Handler handler;
	
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);           		

		int nHeight = 0;		
		int nWidth = 0;

		nWidth = this.getWidth();
		nHeight = this.getHeight();	
		
        if ((nWidth == 0) || (nHeight == 0))
        	return;
      
        // The two square end caps take one view height each, so a view narrower than twice its
        // height stays blank.
        if(nWidth < (2*nHeight)) return;
        
        int nBitmapWidth;
        int nBitmapHeight;
        
        Bitmap btpic;
        
        
        nBitmapWidth = button1bmp1.getWidth();
        nBitmapHeight= button1bmp1.getHeight();
        // The bitmap is cut into a left square whose side equals the bitmap height, a right square
        // of the same size, and the strip between them; the view is cut the same way using its own
        // height.
        Rect src1 = new Rect(0,0,nBitmapHeight,nBitmapHeight);
        Rect src2 = new Rect(nBitmapHeight,0,nBitmapWidth - nBitmapHeight,nBitmapHeight);
        Rect src3 = new Rect(nBitmapWidth - nBitmapHeight,0,nBitmapWidth,nBitmapHeight);

        Rect dst1 = new Rect(0,0,nHeight,nHeight);
        Rect dst2 = new Rect(nHeight,0,nWidth - nHeight,nHeight);
        Rect dst3 = new Rect(nWidth - nHeight,0,nWidth,nHeight);

        if(m_bSelected == true)
        	btpic = button1bmp2;
        else
        	btpic = button1bmp1;


        Paint  paint = new Paint(); 
		paint.setStyle(Paint.Style.FILL);
		
        canvas.drawBitmap(btpic, src1, dst1, paint);       
        canvas.drawBitmap(btpic, src3, dst3, paint);       
        // fratio converts view pixels to bitmap pixels: bitmap height divided by view height.
        double fratio = nBitmapHeight;
        fratio /= nHeight;
        
        // Tile the middle part of the bitmap across the stretched middle area
        while(true)
        {
        	// Each pass measures the unfilled middle in bitmap pixels. While that is wider than
        	// the strip, a whole strip is drawn scaled to src2.width()/fratio view pixels and
        	// dst2.left advances; the last pass draws only the leading part of the strip that
        	// fills what is left. Example: a 90x30 bitmap in a 300x50 view gives fratio 0.6 and a
        	// 30-pixel strip; three full copies fill 50 to 200, and the final pass maps bitmap
        	// columns 30 to 60 onto 200 to 250.
        	int nDstLength = (int)(dst2.width() * fratio + 0.5);
        	int nSrcLength = (int)(src2.width()+0.5);
        	if(nDstLength > nSrcLength)
        	{
        		// src4 here is a destination rectangle in view pixels, not a source.
        		Rect src4 = new Rect(dst2.left,0,dst2.left+(int)(src2.width() / fratio+0.5),nHeight);
        		canvas.drawBitmap(btpic, src2, src4, paint);       
        		dst2.left += (int)(src2.width() / fratio+0.5);
        	}
        	else
        	{
        		Rect src4 = new Rect(src2.left,0,src2.left+nDstLength,nBitmapHeight);
        		canvas.drawBitmap(btpic, src4, dst2, paint);       
        		break;
        	}
        	
        }
        
		paint.setStyle(Paint.Style.FILL);

		
		if (m_sTitleString != null)
		{
			if (m_bEnableButton == true)
				paint.setColor(TEXTITEM_COLOR);
			else
				paint.setColor(DISABLETEXT_COLOR);

			paint.setStyle(Paint.Style.FILL);
			int fontSize = dip2px(m_TextSize);
			paint.setTextSize(fontSize);
			// 重新分配字符串的位置
			int nX = 0, nY = 0;
			int testWidth = (int) paint.measureText(m_sTitleString);
			nX = (nWidth - testWidth) / 2;
			// Centers a font-sized box vertically with the baseline at its bottom, then lifts it 2
			// dp; at density 3, size 17 gives font 51, and height 150 gives 49 + 51 = 100, minus
			// 6, so 94.
			nY = (nHeight - (fontSize)) / 2 + fontSize;
			
			nY -= dip2px(2);

			canvas.drawText(m_sTitleString, nX, nY, paint);
		}
	}

	private boolean 	m_bTouch = false;

	public boolean onTouchEvent(MotionEvent event) 
	{

		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			beforeX = (int) event.getX();
			beforeY = (int) event.getY();

			afterX = beforeX;
			afterY = beforeY;
			
			m_bTouch = true;
			// A disabled button is never selected, so it never shows the pressed image or fires.
			m_bSelected = false;
			if(m_bEnableButton == true)
				m_bSelected = true;
			invalidate();
			return true;
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if(m_bTouch == false)
				return false;

			if(m_bEnableButton == false)
				return true;

			afterX = (int) event.getX();
			afterY = (int) event.getY();

			
			// Once the finger strays past the slop the press is cancelled; moving back does not
			// reselect it, so the release will not fire.
			if(Math.abs(afterX - beforeX) >= mTouchSlop  || Math.abs(afterY - beforeY) >= mTouchSlop ) 
			{
				if(m_bSelected == true)
				{
					m_bSelected = false;
					invalidate();
				}
			}
			return true;
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if(m_bTouch == true)
			{
				m_bTouch = false;
				
				if(m_bEnableButton == false)
					return true;

				
				afterX = (int) event.getX();
				afterY = (int) event.getY();

				// Firing needs both a release within the slop and a press that is still selected;
				// the listener is reached through the handler rather than called here.
				if (Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop) 
				{
					if(m_bSelected == true)
					{
						m_bSelected = false;
						invalidate();
						
		                Message message = new Message();
		                message.what = 512;
		                handler.sendMessage(message);
					}
				}
				else
				{
					if(m_bSelected == true)
					{
						m_bSelected = false;
						invalidate();
					}
				}
				return true;
			}
		}
		return false;
	}
};
