/*
 * Shows a share dialog with portrait and landscape layouts. When hascode is set, two radio buttons
 * switch between two images so that only one is visible at a time. Without a code, no listeners
 * are wired and the layout shows as loaded.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

public class DlgShareCode extends DlgModalView  {
	public DlgShareCode(Context nowcontext,String title,boolean hascode,boolean hasqrcode) {
		super(nowcontext,title, R.layout.sharecode_dlg,R.layout.sharecode_dlg_land, hascode,1);
		if(hascode)
		{
			ImageView myImage1= (ImageView) findViewById(R.id.imageView1);
			ImageView myImage2= (ImageView) findViewById(R.id.imageView2);
			RadioButton radio1=(RadioButton) findViewById(R.id.radioButton1);
			// The radio buttons are kept exclusive by hand. Each click checks its own button,
			// clears the other and swaps which image is visible, looking each view up again by ID.
			radio1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					RadioButton radioButton1 = (RadioButton)findViewById(R.id.radioButton1);
					RadioButton radioButton2 = (RadioButton)findViewById(R.id.radioButton2);
					ImageView myImage1= (ImageView) findViewById(R.id.imageView1);
					ImageView myImage2= (ImageView) findViewById(R.id.imageView2);
					radioButton1.setChecked(true);
					radioButton2.setChecked(false);
					myImage1.setVisibility(View.VISIBLE);
					myImage2.setVisibility(View.INVISIBLE);
				}
			});
			RadioButton radio2=(RadioButton) findViewById(R.id.radioButton2);
			radio2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					RadioButton radioButton1 = (RadioButton)findViewById(R.id.radioButton1);
					RadioButton radioButton2 = (RadioButton)findViewById(R.id.radioButton2);
					ImageView myImage1= (ImageView) findViewById(R.id.imageView1);
					ImageView myImage2= (ImageView) findViewById(R.id.imageView2);
					radioButton1.setChecked(false);
					radioButton2.setChecked(true);
					myImage1.setVisibility(View.INVISIBLE);
					myImage2.setVisibility(View.VISIBLE);
				}
			});

			// Starts with the first option selected and the first image shown, the same state a
			// click on the first button produces.
			radio1.setChecked(true);
			radio2.setChecked(false);
			myImage1.setVisibility(View.VISIBLE);
			myImage2.setVisibility(View.INVISIBLE);
		}
	}


}
