/*
 * Builds one help-list row laid out like the chapter row but indented further. It inflates
 * help_lineline and places a 28 by 28 icon 40 dp from the left, with the title to its right, all
 * sized by screen density times the caller's zoom. SetTitleText shows the text and also keeps it
 * in the public tmpString so other code can read it back. drawBackgroundColor recolors only the
 * title's background.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HelpLineLine extends RelativeLayout{

	float m_fDensity = 3.0f;
	float m_fZoom = 1.0f;
	/**
	 * Holds the last text passed to SetTitleText, and stays null until that method is first
	 * called.
	 */
	public String tmpString;
	private Context nowcontext;
	public HelpLineLine(Context context, float fZoom){
		super(context);
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.help_lineline, this);
		nowcontext = context;
		m_fDensity = context.getResources().getDisplayMetrics().density;
		m_fZoom = fZoom;
		
		ImageView iv = (ImageView) findViewById(R.id.ItemImage);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                dip2px(28), dip2px(28));
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        params1.topMargin = dip2px(4);
        params1.leftMargin = dip2px(40);
        iv.setLayoutParams(params1);
        iv.setBackgroundColor(0xfff7f7f7);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setAdjustViewBounds(true);
        
        TextView tv = (TextView) findViewById(R.id.ItemTitle);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT, dip2px(36));
        params2.addRule(RelativeLayout.RIGHT_OF, R.id.ItemImage);
        params2.leftMargin = dip2px(12);
        tv.setLayoutParams(params2);
        // setTextSize takes sp, so only the zoom is applied here; 18 at zoom 1.5 gives 27 sp.
        tv.setTextSize(18 * m_fZoom);
        tv.setTextColor(0xff031167);
        tv.setBackgroundColor(0xfff7f7f7);
    }
	/**
	 * Rounds to the nearest pixel. For example, 40 dp at density 2.0 and zoom 1.0 is 80.0, plus
	 * 0.5 is 80.5, which truncates to 80.
	 */
	private int dip2px(float fX){
         float fTemp = fX * m_fDensity * m_fZoom;
         return (int)(fTemp + 0.5);
    }
    
    void SetTitleText(String strTitle){
    	TextView tv = (TextView) findViewById(R.id.ItemTitle);
    	tv.setText(strTitle);
    	tmpString = strTitle;
    }
    
    void drawBackgroundColor(int nColor){
    	TextView tv = (TextView) findViewById(R.id.ItemTitle);
    	tv.setBackgroundColor(nColor);
    }

}
