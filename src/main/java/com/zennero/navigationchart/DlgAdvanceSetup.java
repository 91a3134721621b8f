/*
 * Shows a modal advanced-settings dialog with two checkboxes, checkBox1 for the debug log file and
 * checkBox2 for the test flag. The constructor sets their starting states from its arguments, and
 * each getter reads its checkbox again on every call, so it returns the current tick.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.widget.CheckBox;

public class DlgAdvanceSetup extends DlgModalView{
	private Context nowcontext;
	public DlgAdvanceSetup(Context context,boolean bDebugLogChecked,boolean bTestChecked){
		super(context,"高级设置",R.layout.advancesetup_dlg,0,true,2);
		nowcontext = context;
		
		CheckBox checkbox;
		checkbox = (CheckBox)this.findViewById(R.id.checkBox1);
		checkbox.setChecked(bDebugLogChecked);
		
		checkbox = (CheckBox)this.findViewById(R.id.checkBox2);
		checkbox.setChecked(bTestChecked);
	}
	
    boolean GetCheckDebugLogFile(){
    	CheckBox checkbox;
		checkbox = (CheckBox)this.findViewById(R.id.checkBox1);
		return checkbox.isChecked();
    }
    
    boolean GetTestFlag(){
    	CheckBox checkbox;
		checkbox = (CheckBox)this.findViewById(R.id.checkBox2);
		return checkbox.isChecked();
    }
	
}
