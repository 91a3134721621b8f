/*
 * Draws a horizontal bar of equal-width blocks separated by gaps, filling the leftmost blocks in
 * the foreground color and the rest in the background color. The number of filled blocks comes
 * from a counter that callers advance one step with AddWork or set directly with setwork. Each
 * change triggers a redraw. SetEnableWindow can suppress drawing entirely, leaving the view blank.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class WorkingFlagView extends View 
{
	/**
	 * Starts at 3 but is replaced by the display density in the constructor.
	 */
	float m_fDensity=3;

	private boolean m_bShowWindow=true;	
	private int m_nFingerInt=0;
	private int m_subwidth=10;
	private int m_subspace=2;			
	private int m_nColor=0XFF000080;
	private int m_nBackColor=0XFFE0E0E0;	
	  
	
	private int dip2px(float dip) 
	{
		// Adding 0.5 before truncating rounds to the nearest pixel for non-negative inputs.
		return (int) (dip * m_fDensity + 0.5);
	}
	
		  
    public WorkingFlagView(Context context, AttributeSet attrs) 
    {
    	super(context, attrs);
    	
    	m_fDensity= context.getResources().getDisplayMetrics().density;
    }    
    
    void SetEnableWindow(boolean bEnable)
    {
    	m_bShowWindow=bEnable;
    	this.invalidate();    
    }
    void AddWork()
    {
    	m_nFingerInt++;
    	this.invalidate();
    }
    void setwork(int nWork)
    {
    	m_nFingerInt=nWork;
    	this.invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas)
    {        
        super.onDraw(canvas);
        
        if(m_bShowWindow==false)
        	return;
               
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        
        int w=this.getWidth();
        int h=this.getHeight();
        
        int subwidth=dip2px(m_subwidth);
        int subspace=dip2px(m_subspace);
        
        // The +1 adds a block that may be clipped at the right edge. For example, a width of 300
        // px at density 3 gives 300/(30+6)+1 = 9 blocks.
        int count=w/(subwidth+subspace)+1;
        // number of filled blocks, cycling back to zero after a full bar
        int 	 filled=m_nFingerInt%(count+1);

        
        Rect rect= new Rect();        
        int i;
        
        paint.setColor(m_nColor);
        for(i=0;i<filled;i++)
        {
        	rect.set(i*(subwidth+subspace), 0, (i)*(subwidth+subspace)+subwidth, h);            
        	canvas.drawRect(rect, paint);
        }   
        paint.setColor(m_nBackColor);
        // Continues from the index where the filled loop stopped, so each block is painted exactly
        // once.
        for(;i<count;i++)
        {
        	rect.set(i*(subwidth+subspace), 0, i*(subwidth+subspace)+subwidth, h);            
        	canvas.drawRect(rect, paint);
        }                     
    }
}
