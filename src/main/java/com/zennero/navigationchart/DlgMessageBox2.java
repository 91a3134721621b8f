/*
 * Modal message dialog like DlgMessageBox1 but built on the messagebox2_dlg layout; the info
 * string fills TextInfo1.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.widget.TextView;

public class DlgMessageBox2 extends DlgModalView  {
   	public DlgMessageBox2(Context context, String title, String info) {
   		super(context, title, R.layout.messagebox2_dlg, 0, true, 2);	
		TextView tv1 = (TextView) findViewById(R.id.TextInfo1);   	
		tv1.setText(info);         		
   	}
   	
}
