package com.zennero.navigationchart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Main container of the chart screen. Children are added with a plain addView(v) and every one
 * of them is measured and laid out at the full size of the group (0,0,w,h); each floating window
 * draws its own panel inside that area.
 */
public class MyViewGroup extends ViewGroup
{
	public MyViewGroup(Context context)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int nWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int nHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(nWidth, nHeight);

		// 每个子窗口都占满整个窗口
		int nChildWidthSpec = MeasureSpec.makeMeasureSpec(nWidth, MeasureSpec.EXACTLY);
		int nChildHeightSpec = MeasureSpec.makeMeasureSpec(nHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			child.measure(nChildWidthSpec, nChildHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean bChanged, int l, int t, int r, int b)
	{
		int nWidth = r - l;
		int nHeight = b - t;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			child.layout(0, 0, nWidth, nHeight);
		}
	}
}
