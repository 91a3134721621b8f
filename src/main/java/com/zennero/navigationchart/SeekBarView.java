/*
 * A horizontal slider with eleven whole-number stops, 0 to 10. onDraw maps the stop to a thumb
 * centre that lies half the height in from either end, then paints a rounded track, a filled part
 * up to the thumb, and the thumb bitmap. onTouchEvent lets the user drag the thumb from where it
 * was grabbed and snaps to the nearest stop while moving. It reports the final stop, with the view
 * ID, once the finger lifts. nowPosition is what drawing and touch handling share; the drag start
 * is kept between touch events.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekBarView extends View {
	private OnCommandListener mCommand = null;
	public void setOnCommandListener(OnCommandListener mCommand) {
		this.mCommand = mCommand;
	}
	
	private GradientDrawable mDrawableBack;
	private GradientDrawable mDrawableWork;
	private Bitmap slip_btn;
	
	private float m_fDensity = 3;
	private int m_viewID = -1;
	private int nowPosition = 0;
	private int slip_beforeX;
	private int beforeX;
	private int beforeY;
	private int afterX;
	private int afterY;
    private boolean bTouchDown = false;
    
    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.m_fDensity = context.getResources().getDisplayMetrics().density;
        
    	// The corner radius is 5 dp, converted to pixels by the screen density.
    	final float roundness = 5*m_fDensity;
        int colorsBack[] = { 0xFFFFFFFF, 0xFFC0C0C0, 0xFFE0E0E0 };
        int colorsWork[] = { 0xFFFFFFFF, 0xFF00C0C0, 0xFF00E0E0 };
        
        mDrawableBack = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsBack);
        mDrawableBack.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        setCornerRadii( mDrawableBack, roundness, roundness, roundness, roundness);
        
        mDrawableWork = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsWork);
        mDrawableWork.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Corners go top-left, top-right, bottom-right, bottom-left, so the filled part is rounded
        // only on its left end.
        setCornerRadii( mDrawableWork, roundness, 0, 0, roundness);
        
        slip_btn = BitmapFactory.decodeResource(this.getResources(), R.raw.switch_block);
    	this.setFocusableInTouchMode(true);
    }

    private void setCornerRadii(GradientDrawable drawable, float r0, float r1, float r2, float r3) {
        // GradientDrawable takes an x and a y radius per corner, hence each value twice.
        drawable.setCornerRadii(new float[] { r0, r0, r1, r1, r2, r2, r3, r3 });
    }
    
    /**
     * The ID is passed back as the third argument of the listener call.
     */
    void SetViewID(int nID, float fDensity) {
        m_viewID = nID;
        m_fDensity = fDensity;
    }
    void SetSeekBarPosition(int nPos) {
    	nowPosition = nPos;
    	invalidate();
    };
    int GetSeekBarPosition() {
    	return nowPosition;
    };
    
	@Override
    protected void onDraw(Canvas canvas) {

		int nHeight = this.getHeight(); 	// 取得组件的Height  
        int nWidth = this.getWidth(); 		// 取得组件的Width  
        int nCircle = nHeight/2;
		Paint mPaint = new Paint();
		
        // Stop 0 puts the thumb centre at nCircle and stop 10 at nWidth - nCircle. For example,
        // width 300 and height 50 give nDrawPos 100 and a centre of 125 for stop 4.
        int nDrawPos = nowPosition * (nWidth - nHeight)/ 10;
        float fPos = nCircle + nDrawPos;
        // The track is half the view height, centred vertically.
        Rect rect = new Rect(0, (nHeight - nCircle)/2 + 0, 
        		nWidth, (nHeight - nCircle)/2 + nCircle);
        mDrawableBack.setBounds(rect);
        mDrawableBack.draw(canvas);
        Rect rect2 = new Rect(0, (nHeight - nCircle)/2 + 0,(int)fPos, (nHeight - nCircle)/2 + nCircle);
        mDrawableWork.setBounds(rect2);
        mDrawableWork.draw(canvas);

		// The thumb bitmap is scaled into a square as tall as the view, centred on the end of the
		// filled part.
		Rect r = new Rect((int)(fPos - nCircle),0, (int)(fPos + nCircle), nHeight);
        Rect src = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
		canvas.drawBitmap(slip_btn, src, r, mPaint);
    }
	
	@Override  
    public boolean onTouchEvent(MotionEvent event) { 
		
        int nHeight = this.getHeight(); 	// 取得组件的Height 
        int nWidth = this.getWidth(); 	// 取得组件的Width  
        int nCircle = nHeight/2;
	    int nTouchX = (int)(event.getX() + 0.5);
		int nTouchY = (int)(event.getY() + 0.5);
		
		int nDrawPos = nowPosition * (nWidth - nHeight)/ 10;
        int mx = nDrawPos+nCircle;
        
        // A press counts only within one full height on either side of the thumb centre, which is
        // wider than the thumb itself.
        Rect rect = new Rect(mx - nCircle - nCircle,0,mx + nCircle + nCircle,nHeight);
        
        if ( event.getPointerCount() != 1 )
        	return false;
        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if ( rect.contains(nTouchX, nTouchY) == true ) {
            	beforeX = nTouchX;
            	beforeY = nTouchY;
            	afterX = nTouchX;
            	afterY = nTouchY;
            	slip_beforeX = mx;
            	bTouchDown = true;
            	return true;
    		}
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        	if ( bTouchDown == true ) {
		    	afterX = nTouchX;
				afterY = nTouchY;
				// The thumb follows the finger relative to where it was grabbed, not to the
				// finger's absolute x, so pressing beside the thumb does not make it jump.
				mx = slip_beforeX + (afterX - beforeX); 
	            
	            //限制滑块在可移动范围内
	            if ( mx > nWidth - nCircle )
	            	mx = nWidth - nCircle;
	            else if ( mx < 0 + nCircle )
	            	mx = 0 + nCircle;
	            float fPos = mx - nCircle; 
	            // This rounds to the nearest stop. With width 300 and height 50, a centre of 155
	            // gives 10 * 130 / 250 = 5.2, and 5.2 + 0.5 truncates to 5.
	            nowPosition = (int)(10 * fPos/(nWidth - nHeight) + 0.5);
	            nDrawPos = nowPosition * (nWidth - nHeight)/ 10;
				invalidate();//绘制组件外观
         	    return true;
	    	}
	    } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	if ( bTouchDown == true ) {
    	    	bTouchDown = false;
       		 	afterX = nTouchX;
       		 	afterY = nTouchY;
       		 	
	    		// Release repeats the move computation with the final point, so the reported stop
	    		// matches where the finger lifted.
	    		mx = slip_beforeX + (afterX - beforeX); 

	            //限制滑块在可移动范围内
	            if ( mx > nWidth - nCircle )
	            	mx = nWidth - nCircle;
	            else if ( mx < 0 + nCircle )
	            	mx = 0 + nCircle;
	            	
	            float fPos = mx - nCircle; 
	            nowPosition = (int)(10 * fPos/(nWidth - nHeight) + 0.5);
	            nDrawPos = nowPosition * (nWidth - nHeight)/ 10;
                //触发滚动条被移动的事件
                mCommand.OnCommand(1, nowPosition, m_viewID);
 				invalidate();//绘制组件外观
       		 	return true;
    	   		
    	    }
	    }  
	    
    	// Presses outside the thumb area, and moves or releases without a grabbed thumb, return
    	// false and are left to other views.
    	return false;
	}

    public interface OnCommandListener {
        void OnCommand(int nID, int nMessage, int nViewID);
    }

}
