/*
 * Fills the whole view with a settable color as a rectangle whose corner radius is 5 times the
 * display density, so the rounding looks the same on every screen density.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class RoundRectView extends View {

	private float m_fDensity = 4.0f;
	private int m_Color = 0xFFFFFFFF;
	
	public RoundRectView(Context context, AttributeSet attrs) {
		super(context, attrs);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Replaces the default of 4; at density 2.0 onDraw uses a 10-pixel corner radius.
        m_fDensity = dm.density; 
	}
	
	void SetColor(int nColor)
	{
		m_Color = nColor;
		// invalidate makes the new color appear on the next draw.
		invalidate();
	}

    @Override  
	protected void onDraw(Canvas canvas)
	{
        int nHeight = getHeight();
        int nWidth = getWidth();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);          //设置实心  
        paint.setColor(m_Color);

        RectF rectF0 = new RectF(0, 0, nWidth, nHeight);  
        canvas.drawRoundRect(rectF0, 5.0f*m_fDensity, 5.0f*m_fDensity, paint);

     }
}
