/*
 * Modal dialog for entering the backup interval in days: the constructor writes the current value
 * into the edit field, GetTimerDays parses it back, and both buttons hide the soft keyboard before
 * returning true.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class DlgBackupTimer extends DlgModalView {
    private Context nowcontext;     
    
	public DlgBackupTimer(Context context, int timedays) {
		super(context, "定时备份", R.layout.backuptimer_dlg,0, true, 2);    
	    nowcontext = context; 
	    EditText edit = (EditText)findViewById(R.id.EditText1); 
	    edit.setText(String.format("%d", timedays));
	    edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	 @Override
             public boolean onEditorAction(TextView v, int actionId,
                                           KeyEvent event) {
                 // Returning false leaves the editor action unconsumed, so the default
                 // input-method handling still runs.
                 return false;
             }   
         });
	}	
 
	public int GetTimerDays() {
		EditText edit = (EditText)findViewById(R.id.EditText1);
		
		String szInfo = edit.getText().toString();
		// Throws NumberFormatException when the field is empty or not a decimal integer; no range
		// is checked, so 0 or negative values pass through.
		return Integer.parseInt(szInfo);
	}
	   	boolean processOKbtn() {  	
       	EditText editext = (EditText)findViewById(R.id.EditText1);
    	InputMethodManager imm = ((InputMethodManager)nowcontext.getSystemService(Context.INPUT_METHOD_SERVICE));   
    	imm.hideSoftInputFromWindow(editext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
       	return true;
   	}    	
 	boolean processCancelbtn() {  	
		EditText editext = (EditText)findViewById(R.id.EditText1);
		InputMethodManager imm = ((InputMethodManager)nowcontext.getSystemService(Context.INPUT_METHOD_SERVICE));   
		imm.hideSoftInputFromWindow(editext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		return true;
	} 	

}
