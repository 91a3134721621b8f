/*
 * Edits a speed stabilizer setting made of a type, picked from four radio buttons, and a count
 * typed in a text field. The constructor makes the buttons exclusive by hand. SetSpeedStabilizer
 * loads a type and count into the views, and GetStabilizerType and GetStabilizerCount read them
 * back. The class declares no OK or cancel handling of its own.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

public class DlgSpeedStabilizer extends DlgNoModalView   {
	public DlgSpeedStabilizer(Context context,String title) 
	{
		super(context,title, R.layout.speedstabilizer_dlg);
		// Each of the four listeners checks its own button and clears the other three, so only one
		// stays selected. IDs radioButton0 to radioButton3 map to types 0 to 3.
		RadioButton radio1=(RadioButton) findViewById(R.id.radioButton0);
		radio1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RadioButton radioButton1 = (RadioButton)findViewById(R.id.radioButton0);
				RadioButton radioButton2 = (RadioButton)findViewById(R.id.radioButton1);
				RadioButton radioButton3 = (RadioButton)findViewById(R.id.radioButton2);
				RadioButton radioButton4 = (RadioButton)findViewById(R.id.radioButton3);
				radioButton1.setChecked(true);
				radioButton2.setChecked(false);
				radioButton3.setChecked(false);
				radioButton4.setChecked(false);
			}
		});
		// radio1 holds each button in turn. Each listener looks all four views up again by ID
		// instead of capturing this variable.
		radio1=(RadioButton) findViewById(R.id.radioButton1);
		radio1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RadioButton radioButton1 = (RadioButton)findViewById(R.id.radioButton0);
				RadioButton radioButton2 = (RadioButton)findViewById(R.id.radioButton1);
				RadioButton radioButton3 = (RadioButton)findViewById(R.id.radioButton2);
				RadioButton radioButton4 = (RadioButton)findViewById(R.id.radioButton3);
				radioButton1.setChecked(false);
				radioButton2.setChecked(true);
				radioButton3.setChecked(false);
				radioButton4.setChecked(false);
			}
		});
		radio1=(RadioButton) findViewById(R.id.radioButton2);
		radio1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RadioButton radioButton1 = (RadioButton)findViewById(R.id.radioButton0);
				RadioButton radioButton2 = (RadioButton)findViewById(R.id.radioButton1);
				RadioButton radioButton3 = (RadioButton)findViewById(R.id.radioButton2);
				RadioButton radioButton4 = (RadioButton)findViewById(R.id.radioButton3);
				radioButton1.setChecked(false);
				radioButton2.setChecked(false);
				radioButton3.setChecked(true);
				radioButton4.setChecked(false);
			}
		});
		radio1=(RadioButton) findViewById(R.id.radioButton3);
		radio1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RadioButton radioButton1 = (RadioButton)findViewById(R.id.radioButton0);
				RadioButton radioButton2 = (RadioButton)findViewById(R.id.radioButton1);
				RadioButton radioButton3 = (RadioButton)findViewById(R.id.radioButton2);
				RadioButton radioButton4 = (RadioButton)findViewById(R.id.radioButton3);
				radioButton1.setChecked(false);
				radioButton2.setChecked(false);
				radioButton3.setChecked(false);
				radioButton4.setChecked(true);
			}
		});

	}
	void SetSpeedStabilizer(int type, int count)
	{
		RadioButton radioButton1 = (RadioButton)findViewById(R.id.radioButton0);
		RadioButton radioButton2 = (RadioButton)findViewById(R.id.radioButton1);
		RadioButton radioButton3 = (RadioButton)findViewById(R.id.radioButton2);
		RadioButton radioButton4 = (RadioButton)findViewById(R.id.radioButton3);
		// Out-of-range types are clamped. Any value at or below 0 selects type 0, and any value
		// above 2 selects type 3, so -5 reads back as 0 and 7 as 3.
		if(type<=0)
		{
			radioButton1.setChecked(true);
			radioButton2.setChecked(false);
			radioButton3.setChecked(false);
			radioButton4.setChecked(false);
		}
		else if(type==1)
		{
			radioButton1.setChecked(false);
			radioButton2.setChecked(true);
			radioButton3.setChecked(false);
			radioButton4.setChecked(false);
		}
		else if(type==2)
		{
			radioButton1.setChecked(false);
			radioButton2.setChecked(false);
			radioButton3.setChecked(true);
			radioButton4.setChecked(false);
		}
		else 
		{
			radioButton1.setChecked(false);
			radioButton2.setChecked(false);
			radioButton3.setChecked(false);
			radioButton4.setChecked(true);
		}

		// The count is written as a plain decimal integer; 12 becomes "12".
		String strText=String.format("%d", count);
		EditText EditText1 = (EditText)findViewById(R.id.EditText1);
		EditText1.setText(strText);
	}
	int GetStabilizerType()
	{
		RadioButton radioButton1 = (RadioButton)findViewById(R.id.radioButton0);
		RadioButton radioButton2 = (RadioButton)findViewById(R.id.radioButton1);
		RadioButton radioButton3 = (RadioButton)findViewById(R.id.radioButton2);
		RadioButton radioButton4 = (RadioButton)findViewById(R.id.radioButton3);
		// Buttons are tested in order and the last one is the fallback, so 3 is also returned when
		// none of the first three is checked.
		if(radioButton1.isChecked())
			return 0;
		else if(radioButton2.isChecked())
			return 1;
		else if(radioButton3.isChecked())
			return 2;
		else 
			return 3;
	}
	int GetStabilizerCount()
	{
		EditText EditText1 = (EditText)findViewById(R.id.EditText1);
		Editable eb = EditText1.getText();
		// Parses the whole field as a decimal integer. Empty text, a decimal point or spaces throw
		// NumberFormatException, which this method does not catch.
		return new Integer(eb.toString());
	}

}
