/*
 * Edits a ship's length and width plus a confirm flag. SetShipSize fills two text fields and a
 * custom check box, and GetShipSize parses them back into a three-slot float array. processOKbtn
 * accepts only parseable sizes from 0 to 1000, then hides the soft keyboard. Cancel hides the
 * keyboard without reading the fields.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import java.util.Locale;

public class DlgShipSize extends DlgNoModalView  
{
	private Context nowcontext;
	public DlgShipSize(Context context,String title) 
	{
		super(context,title, R.layout.shipsize_dlg);
		nowcontext=context;
		 
	}
	void SetShipSize(float fLength, float fWidth,boolean confirm)
	{
		// Locale.US keeps the decimal separator a period, so the Float parse in GetShipSize can
		// read the text back. For example, 12.345 is shown as "12.3".
		String strText=String.format(Locale.US, "%2.1f", fLength);
		EditText EditText1 = (EditText)findViewById(R.id.EditText1);
		EditText1.setText(strText);
		strText=String.format(Locale.US, "%2.1f", fWidth);
		EditText EditText2 = (EditText)findViewById(R.id.EditText2);
		EditText2.setText(strText);
		
        final CheckBoxView checkbox1=(CheckBoxView) findViewById(R.id.CheckBox1);
        checkbox1.SetCheckedStatus(confirm);
        TextView text=(TextView)findViewById(R.id.TextCheck1);
		// Tapping the label text also flips the check box.
		text.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				checkbox1.SetCheckedStatus(checkbox1.GetCheckedStatus()?false:true);
			}
		});

	}
	
	/**
	 * Slots hold length, width, then 1 if the box is checked or -1 if not. An empty or non-numeric
	 * field throws NumberFormatException to the caller.
	 */
	float[] GetShipSize()
	{
		float[] result=new float[3];
		EditText EditText1 = (EditText)findViewById(R.id.EditText1);
		Editable eb1 = EditText1.getText();
		result[0]=new Float(eb1.toString());
		EditText EditText2 = (EditText)findViewById(R.id.EditText2);
		Editable eb2 = EditText2.getText();
		result[1]=new Float(eb2.toString());
		
		CheckBoxView checkbox1=(CheckBoxView) findViewById(R.id.CheckBox1);
		if(checkbox1.GetCheckedStatus())
			result[2]=1;
		else
			result[2]=-1;
		return result;
	}
	
	@Override
	boolean processOKbtn()
	{
		float[] shipsize;
		// A parse failure rejects the entry before any range check runs.
		try {
			shipsize=GetShipSize();
		} catch (NumberFormatException e) {
			// 输入为空或不是数字
			return false;
		}
		// Both bounds are inclusive, so 0 and 1000 pass while 1000.1 fails.
		if(shipsize[0]<0f||shipsize[0]>1000f)
				return false;
		if(shipsize[1]<0f||shipsize[1]>1000f)
			return false;
    	
    	// The keyboard is hidden only after validation passes, so a rejected entry leaves it
    	// showing.
    	EditText my_edittext = (EditText) this.findViewById(R.id.EditText1);  
    	EditText my_edittext2 = (EditText) this.findViewById(R.id.EditText2);  
    	InputMethodManager imm = (InputMethodManager) nowcontext.getSystemService(Context.INPUT_METHOD_SERVICE);  
    	imm.hideSoftInputFromWindow(my_edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘  
    	imm.hideSoftInputFromWindow(my_edittext2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘 
		return true;
	}
	@Override
	boolean processCancelbtn()
	{
		// Cancel hides the keyboard for both fields without parsing them, so invalid text cannot
		// block it.
		EditText my_edittext = (EditText) this.findViewById(R.id.EditText1);  
    	EditText my_edittext2 = (EditText) this.findViewById(R.id.EditText2);  
    	InputMethodManager imm = (InputMethodManager) nowcontext.getSystemService(Context.INPUT_METHOD_SERVICE);  
    	imm.hideSoftInputFromWindow(my_edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘  
    	imm.hideSoftInputFromWindow(my_edittext2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘 
		
		return true;
	}

    

}
