package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Full-window cover placed under a modal window. While visible it swallows every touch so the
 * windows underneath cannot be operated, and it dims them lightly.
 */
public class CoverView extends View
{
	private final int COVER_COLOR = 0x20000000;		//半透明的覆盖颜色

	public CoverView(Context context)
	{
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawColor(COVER_COLOR);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// 全部吃掉，防止操作底层窗口
		return true;
	}
}
