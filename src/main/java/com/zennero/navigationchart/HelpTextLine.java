/*
 * Builds a help-list row holding one grey text line from the help_textline layout. The line is
 * indented 40 dp, and that indent and the 16 sp text size are both multiplied by the zoom given to
 * the constructor. The context must be an Activity since it is cast to get an inflater, and
 * SetTitleText sets the text.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HelpTextLine extends RelativeLayout {
	float m_fDensity = 3.00f;
	float m_fZoom = 1.00f;

	/**
	 * Rounds density times dp times zoom, e.g. density 2, zoom 0.8, 40 dp gives 64 px.
	 */
	private int dip2px(float fX) {
		final float f = m_fDensity * fX * m_fZoom;

		return (int) (f + 0.5);

	}

	public HelpTextLine(Context context, float nZoom) {
		super(context);
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.help_textline, this);
		// Assigned before dip2px is used below, so the margins reflect them.
		m_fDensity = context.getResources().getDisplayMetrics().density;
		m_fZoom = nZoom;

		// 设定文字的大小
		TextView tv = (TextView) findViewById(R.id.ItemText);
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		param2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		param2.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		param2.topMargin = dip2px(0.0f);
		param2.leftMargin = dip2px(40.0f);
		tv.setLayoutParams(param2);
		// Text size is in sp and scaled by zoom directly.
		tv.setTextSize(16.0f * nZoom);
		tv.setTextColor(0xff606060);
		tv.setBackgroundColor(0xfff7f7f7);
	}

	/**
	 * Looks up the text view on each call and replaces its text.
	 */
	void SetTitleText(String strTitle) {
		TextView tv = (TextView) findViewById(R.id.ItemText);
		tv.setText(strTitle);
	}

}
