/*
 * Same layout and text handling as DlgMessageBox, differing only in passing 2 as the last
 * base-constructor argument.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.widget.TextView;

public class DlgMessageBox1 extends DlgModalView  {
   	public DlgMessageBox1(Context context, String title, String info) {
   		super(context, title, R.layout.messagebox1_dlg, 0, true, 2);	
    	TextView tv1 = (TextView) findViewById(R.id.TextInfo1);   	
   		tv1.setText(info);         		
   	}
   	
}
