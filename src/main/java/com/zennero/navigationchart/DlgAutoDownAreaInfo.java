/*
 * Shows an informational dialog whose layout text can be reworded for tablets, and stores the
 * checkbox state in m_bCheckNoInfo whichever button closes it.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

public class DlgAutoDownAreaInfo extends DlgNoModalView  {
	public boolean m_bCheckNoInfo; 
    private Context nowcontext;     	
   	public DlgAutoDownAreaInfo(Context context, String title, boolean bPad) {
   		super(context, title, R.layout.autodownareainfo_dlg);	
   		nowcontext = context;
   		TextView Text1 = (TextView)findViewById(R.id.TextInfo1);
   		String szInfo = Text1.getText().toString();
   		// replace changes every occurrence of the first word, but the result is applied only when
   		// bPad is true; otherwise the layout text stays as is.
   		szInfo = szInfo.replace("手机", "平板");
   		
   		if(bPad == true)
   			Text1.setText(szInfo);
   	}						 
   	boolean processOKbtn() {
   		CheckBox ckbox = (CheckBox)findViewById(R.id.checkBox1);
   		m_bCheckNoInfo = ckbox.isChecked();
   		return true;
   	}   	
   	boolean processCancelbtn() {
   		CheckBox ckbox = (CheckBox)findViewById(R.id.checkBox1);
   		m_bCheckNoInfo = ckbox.isChecked();
   		return true;
   	}  
	
 
}
