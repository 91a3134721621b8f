package com.zennero.navigationchart;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The colour swatch of the fleet colour list, under the name its layout and NetShipColorScrollView
 * use: RoundRectView (a rounded rectangle filled with the colour given to SetColor).
 */
public class ColorView extends RoundRectView
{
	public ColorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
