package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain colour swatch: the whole view is filled with m_nCurColor. Display only; it takes no
 * touches.
 */
public class ColorView extends View
{
	int m_nCurColor = Color.RED;	//当前颜色

	public ColorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void SetColor(int nColor)
	{
		m_nCurColor = nColor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		Paint p = new Paint();
		p.setColor(m_nCurColor);
		p.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, getWidth(), getHeight(), p);
	}
}
