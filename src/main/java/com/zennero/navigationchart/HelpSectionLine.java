/*
 * Builds one help-list section row: the help_sectionline layout is inflated into this view, then
 * its icon and title are sized in code. All sizes are scaled by screen density and the caller's
 * zoom factor. The constructor casts the context to Activity to get an inflater, so it must be an
 * Activity. After construction, SetTitleText fills the title and drawBackgroundColor recolors its
 * background.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HelpSectionLine extends RelativeLayout{
	float m_fDensity = 3.00f;
	float m_fZoom = 1.00f;

	/**
	 * Zoom multiplies every size, e.g. density 2, zoom 1.5 and 28 dp gives 84+0.5, so 84 px.
	 */
	private int dip2px(float fX) {
		final float f = m_fDensity * fX * m_fZoom;

		return (int) (f + 0.5);

	}
	public  HelpSectionLine(Context context, float nZoom) {
		super(context);
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.help_sectionline, this);
		// Set before the first dip2px call below, so all sizes use the real density and zoom.
		m_fDensity = context.getResources().getDisplayMetrics().density;
		m_fZoom = nZoom;
		// 设定图标的宽度和高度
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
				dip2px(28.0f), dip2px(28.0f));
		ImageView iv = (ImageView) findViewById(R.id.ItemImage);
		// -1 is RelativeLayout.TRUE, so this turns the rule on.
		param1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		param1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		param1.topMargin = dip2px(4.0f);
		param1.leftMargin = dip2px(20.0f);
		iv.setLayoutParams(param1);
		iv.setBackgroundColor(0xfff7f7f7);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setAdjustViewBounds(true);
		
		// 设定标题的大小
		TextView tv = (TextView) findViewById(R.id.ItemTitle);
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, dip2px(36.0f));
		// The title sits to the right of the icon and is 36 dp tall, scaled by zoom.
		param2.addRule(RelativeLayout.RIGHT_OF, R.id.ItemImage);
		param2.leftMargin = dip2px(8.0f);
		tv.setLayoutParams(param2);
		// setTextSize takes sp, so zoom is applied directly rather than through dip2px.
		tv.setTextSize(18.0f * nZoom);
		tv.setTextColor(0xff404040);
		tv.setBackgroundColor(0xfff7f7f7);
	}
	void SetTitleText(String strTitle){
		TextView tv = (TextView) findViewById(R.id.ItemTitle);
		tv.setText(strTitle);
	}
	
	/**
	 * Only the title's background changes; the icon keeps its fixed light grey.
	 */
	void drawBackgroundColor(int nColor) {
		TextView tv = (TextView) findViewById(R.id.ItemTitle);
		tv.setBackgroundColor(nColor);
	}
}
