/*
 * Builds a help-list row for a link. It inflates help_sectionline and places a 39 by 28 icon 60 dp
 * from the left, with the title immediately to its right, every size scaled by density times zoom.
 * SetLink fills the row from a HelpBookLinK, choosing the icon from its link type and showing its
 * title. drawBackgroundColor recolors the title's background.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HelpLinkPhoto  extends RelativeLayout{

	float m_fDensity = 3.0f;
	float m_fZoom = 1.0f;
	/**
	 * Kept so that SetLink can reach the resources it needs to load the icon.
	 */
	Context nowcontext;
	public HelpLinkPhoto(Context context, float fZoom){
		super(context);
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.help_sectionline, this);
		
		nowcontext = context;
		m_fDensity = context.getResources().getDisplayMetrics().density;
		m_fZoom = fZoom;
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                dip2px(39), dip2px(28));
        ImageView iv = (ImageView) findViewById(R.id.ItemImage);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        params1.topMargin = dip2px(5);
        params1.leftMargin = dip2px(60);
        iv.setLayoutParams(params1);
        iv.setBackgroundColor(0xfff7f7f7);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setAdjustViewBounds(true);
        
        TextView tv = (TextView) findViewById(R.id.ItemTitle);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT, dip2px(32));
        params2.addRule(RelativeLayout.RIGHT_OF, R.id.ItemImage);
        // A zero margin puts the title directly against the icon's right edge.
        params2.leftMargin = dip2px(0);
        tv.setLayoutParams(params2);
        tv.setTextSize(16 * m_fZoom);
        tv.setTextColor(0xff036315);
        tv.setBackgroundColor(0xfff7f7f7);
    }
	private int dip2px(float fX){
         float fTemp = fX * m_fDensity * m_fZoom;
         return (int)(fTemp + 0.5);
    }
    /**
     * Type 2 gives the help_vedio icon. Type 3 and every other value, including unknown ones, give
     * help_photo.
     */
    private int GetIconResID(int nLinkType){
    	int nIconResID;
    	if (nLinkType == 2) {
			nIconResID = R.drawable.help_vedio;
		} else if (nLinkType == 3) {
			nIconResID = R.drawable.help_photo;
		} else {
			nIconResID = R.drawable.help_photo;
		}
    	return nIconResID;
    }
    /**
     * Reads nLinkType and strTitle directly, so nlink must not be null.
     */
    void SetLink(HelpBookLinK nlink){
    	ImageView iv = (ImageView) findViewById(R.id.ItemImage);
    	int nIconResID = GetIconResID(nlink.nLinkType);
    	iv.setImageDrawable(nowcontext.getResources().getDrawable(nIconResID));
    	
    	TextView tv = (TextView) findViewById(R.id.ItemTitle);
    	tv.setText(nlink.strTitle);
    }
	
    void drawBackgroundColor(int nColor){
    	TextView tv = (TextView) findViewById(R.id.ItemTitle);
    	tv.setBackgroundColor(nColor);
    }

}
