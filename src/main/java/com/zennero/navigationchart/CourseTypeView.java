package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a sample of the course line type: a horizontal line across the middle of the view.
 * Type 0 is solid; types 1 and 2 are dashed with the intervals Course.drawDashCourseLine uses.
 * Display only.
 */
public class CourseTypeView extends View
{
	private final int LINE_COLOR = 0xff404040;	//线的颜色

	int m_nLineType = 0;			//线型
	float m_fDensity = 3;			//屏幕密度

	public CourseTypeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_fDensity = context.getResources().getDisplayMetrics().density;
	}

	private int dip2px(float fDpValue)
	{
		return (int) (m_fDensity * fDpValue + 0.5);
	}

	public void SetLineType(int nLineType)
	{
		m_nLineType = nLineType;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(LINE_COLOR);
		p.setStrokeWidth(dip2px(3));
		if (m_nLineType == 1)
			p.setPathEffect(new DashPathEffect(new float[] {dip2px(15), dip2px(6)}, 0));
		else if (m_nLineType == 2)
			p.setPathEffect(new DashPathEffect(new float[] {dip2px(5), dip2px(3)}, 0));

		int nMargin = dip2px(4);
		float fY = getHeight() / 2.0f;
		canvas.drawLine(nMargin, fY, getWidth() - nMargin, fY, p);
	}
}
