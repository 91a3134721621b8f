/*
 * Non-modal dialog built from the question layout; its constructor keeps the context and copies
 * the given info string into TextInfo1.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.widget.TextView;

public class DlgMessageBoxNoModal extends DlgNoModalView  {
    private Context nowcontext;     	
   	public DlgMessageBoxNoModal(Context context, String title, String info) {
   		super(context, title, R.layout.messageboxquestion_dlg);	
   		nowcontext = context;
   		TextView tv1 = (TextView) findViewById(R.id.TextInfo1);   	
   		tv1.setText(info);         		
   	}
   	
}
