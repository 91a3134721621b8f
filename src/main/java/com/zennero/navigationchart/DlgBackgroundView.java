/*
 * Custom view that paints the dialog frame: a rounded light background, a title rule, a footer
 * rule, a border, an optional icon, the title text and a close bitmap near the top-right corner.
 * Every size is given in dp and converted by dip2px using the display density read in the
 * constructor. Each onDraw records the close bitmap's rectangle, and GetExitButtonect translates
 * it into parent-level coordinates for hit-testing.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class DlgBackgroundView extends View {
	/**
	 * Title-bar height in dp, converted at draw time.
	 */
	private int m_TitleHeight = 66; 
	/**
	 * Overwritten by the real display density in the constructor.
	 */
	float m_fDensity = 3;   
	 
	private final int LINE_COLOR = 0xFFC7C7C7;  
    private final int TITLE_COLOR = 0xFF0A9DCC; 
    private final int NOSEL_BACKGROUND_COLOR = 0xFFf7f7f7; 
    private Bitmap bmpImage = null;
    private Bitmap bmpexit = null;
    private int mTouchSlop;
    private String m_sTitleString;
    Rect m_ExitButtonRect;	
	/**
	 * Adds 0.5 before truncating to round to the nearest pixel: 4dp at density 2.625 is 10.5 + 0.5
	 * = 11.0, giving 11.
	 */
	private int dip2px(float dpValue) {
        return (int) (dpValue * m_fDensity + 0.5);
    }    
	public DlgBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        m_fDensity = res.getDisplayMetrics().density;  
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();  
		setFocusableInTouchMode(true);    
		m_ExitButtonRect = new Rect();
	    bmpexit = BitmapFactory.decodeResource(getResources(), R.raw.ic_close5);
    }	
    public void SetImageView(int resId) {
    	// A negative id leaves any earlier bitmap in place.
    	if( resId >= 0 )   	
    		bmpImage = BitmapFactory.decodeResource(getResources(), resId);
    }
    void SetTitle(String title)
    {
    	m_sTitleString = title; 
    }
	/**
	 * Sums the view's offset in its parent and the parent's offset in its own parent; further
	 * ancestors are not added. The parent must be a RelativeLayout, otherwise the cast throws
	 * ClassCastException.
	 */
	private void getViewLeftTopOnScreen(int[] location) {
		RelativeLayout parent = (RelativeLayout)this.getParent();
		location[0] = getLeft() + parent.getLeft(); 
		location[1] = getTop() + parent.getTop();				
	}
	/**
	 * Works on a copy so the stored rectangle is not shifted; the stored rectangle stays empty
	 * until the first onDraw fills it.
	 */
	Rect GetExitButtonect(){
		int location[] = new int[2];
		getViewLeftTopOnScreen(location);
		Rect rect = new Rect(m_ExitButtonRect);
		rect.offset(location[0], location[1]);
		return rect;
	}	
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        int width = getWidth();  
        int height = getHeight();  
        
        Paint paint = new Paint();  
        int offset = dip2px(4);  
        
        // Inset by half the 4dp border width so the outline stroked later stays inside the view.
        Rect rect = new Rect(offset / 2, offset / 2, width - offset / 2, height  
                - offset / 2);  
        // background
        paint.setAntiAlias(true); 
        paint.setStyle(Style.FILL); 
        paint.setColor(NOSEL_BACKGROUND_COLOR);
        float rx = dip2px(5);  
        float ry = rx;  
        RectF rectF = new RectF(rect);  
        canvas.drawRoundRect(rectF, rx, ry, paint);   
        
        
        paint.setStyle(Style.STROKE);    
        paint.setColor(TITLE_COLOR);
        paint.setStrokeWidth(dip2px(2));   
        canvas.drawLine(rect.left, rect.top+dip2px(m_TitleHeight), rect.right,
                rect.top+dip2px(m_TitleHeight), paint);
        
        paint.setColor(LINE_COLOR);
        paint.setStrokeWidth(dip2px(1));   
        canvas.drawLine(rect.left, rect.bottom-dip2px(50), rect.right,
                rect.bottom-dip2px(50), paint);
 
        
        paint.setStrokeWidth(dip2px(4));   
        canvas.drawRoundRect(rectF, rx, ry, paint);
        paint.setStyle(Style.FILL);
        
        // draw text
        paint.setColor(TITLE_COLOR);
        int nFontSize = dip2px(29); 
        paint.setTextSize(nFontSize); 
        // draw image
        int imageWidth = 0;
        if(bmpImage != null) {
        	int left = rect.left + dip2px(18);
        	// At density 3 this is 138 - 43 - 48, so the 96px icon starts 47px below rect.top.
        	int top = rect.top + dip2px(m_TitleHeight-22+2) - nFontSize / 2 - dip2px(16);
        	int scale = 32;
        	Rect dstRect = new Rect(left,top,left+dip2px(scale),top+dip2px(scale));
        	Rect srcRect = new Rect(0, 0, bmpImage.getWidth(), bmpImage.getHeight());
        	canvas.drawBitmap(bmpImage, srcRect, dstRect, paint); 
        	imageWidth = dip2px(scale) + dip2px(6);
        }
        
        if(m_sTitleString != null) {
	        if(bmpImage == null) {    
	            int x = rect.left + dip2px(18); 
	            int y = rect.top + dip2px(m_TitleHeight-22) - dip2px(2);
	            canvas.drawText(m_sTitleString, x, y, paint);
	        }
	        else {
	            // Shifts the title right by the icon width plus a 6dp gap.
	            int x = rect.left + dip2px(18) + imageWidth; 
	            int y = rect.top + dip2px(m_TitleHeight-22) - dip2px(2);
	            canvas.drawText(m_sTitleString, x, y, paint); 
	        }
        }
        // draw exit        
        paint.setStyle(Style.FILL);
        // Uses the full view width rather than rect.right, so with the 2dp inset the bitmap's left
        // edge sits about 54dp in from the view's right edge.
        int left1 = rect.left + getWidth() - dip2px(56) ;
        int top1 = rect.top + dip2px(m_TitleHeight-22+2) - nFontSize / 2 -dip2px(16);
    	int scale1 =32;
    	Rect dstRect1 = new Rect(left1,top1,left1+dip2px(scale1), top1 +dip2px(scale1));
    	Rect srcRect1 = new Rect(0, 0, bmpexit.getWidth(), bmpexit.getHeight());
    	// Stored in view coordinates on every draw, so a later size change is picked up by
    	// GetExitButtonect.
    	m_ExitButtonRect.set(dstRect1);
    	canvas.drawBitmap(bmpexit, srcRect1, dstRect1, paint); 
        
    }
}
