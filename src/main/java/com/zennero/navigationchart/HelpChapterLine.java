/*
 * Builds one fixed-look row for the help list. It inflates help_chapterline into itself, then
 * sizes and places an icon and a title in code, scaling every dimension and the text size by the
 * screen density and a zoom given by the caller. After construction the owner sets the text with
 * SetTitleText and can recolor the title's background with drawBackgroundColor.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HelpChapterLine extends RelativeLayout{

	/**
	 * This default stands only until the constructor reads the real density, and dip2px depends on
	 * that read happening before any layout sizes are computed.
	 */
	float m_fDensity = 3.0f;
	float m_fZoom = 1.0f;
	public HelpChapterLine(Context context, float fZoom){
		super(context);
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.help_chapterline, this);
		m_fDensity = context.getResources().getDisplayMetrics().density;
       	m_fZoom = fZoom;
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                dip2px(28), dip2px(28));
        ImageView iv = (ImageView) findViewById(R.id.ItemImage);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        params1.topMargin = dip2px(4);
        params1.leftMargin = dip2px(6);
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
        // setTextSize takes sp, so the platform already applies density and only the zoom is
        // applied here; 18 at zoom 1.5 gives 27 sp.
        tv.setTextSize(18 * m_fZoom);
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundColor(0xfff7f7f7);
    }
	/**
	 * Rounds to the nearest pixel. For example, 6 dp at density 1.5 and zoom 1.1 is 9.9, plus 0.5
	 * is 10.4, which truncates to 10.
	 */
	private int dip2px(float fX){
         float fTemp = fX * m_fDensity * m_fZoom;
         return (int)(fTemp + 0.5);
    }
    
    void SetTitleText(String strTitle){
    	TextView tv = (TextView) findViewById(R.id.ItemTitle);
    	tv.setText(strTitle);
    }
    
    void drawBackgroundColor(int nColor){
    	TextView tv = (TextView) findViewById(R.id.ItemTitle);
    	tv.setBackgroundColor(nColor);
    }

}
