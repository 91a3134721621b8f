/*
 * Modal message dialog that puts the given text into messagebox1_dlg, passing 1 as the last
 * base-constructor argument.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.widget.TextView;

public class DlgMessageBox extends DlgModalView  {
   	public DlgMessageBox(Context context, String title, String info) {
   		super(context, title, R.layout.messagebox1_dlg, 0, true, 1);	
    	TextView tv1 = (TextView) findViewById(R.id.TextInfo1);   	
   		tv1.setText(info);  
         		
   	}
   	
}
