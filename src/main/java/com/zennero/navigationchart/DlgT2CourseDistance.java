/*
 * Dialog for editing one whole-number distance in a single text field. Callers preload it with
 * SetT2CDistance and read it back with GetT2CDistance, and the DlgNoModalView base calls
 * processOKbtn or processCancelbtn. OK accepts only integers from 0 to 1000 and hides the soft
 * keyboard. Cancel always hides the keyboard and returns true.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class DlgT2CourseDistance extends DlgNoModalView {

	/**
	 * Kept so the button handlers can reach the input method service after construction.
	 */
	private Context nowcontext;

	public DlgT2CourseDistance(Context context, String title) {
		super(context, title, R.layout.track2coursedistance_dlg);
		nowcontext = context;

		EditText edit1 = (EditText) findViewById(R.id.EditText1);
		
		// Returning false leaves the field's default editor action in effect.
		edit1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				return false;
			}
		});
	}

	void SetT2CDistance(int value) {
		String str = String.format("%d", value);
		EditText edit = (EditText) findViewById(R.id.EditText1);
		edit.setText(str);
	}

	int GetT2CDistance() {
		EditText edit = (EditText) findViewById(R.id.EditText1);
		Editable str = edit.getText();
		// An empty or non-numeric field throws NumberFormatException here, which processOKbtn
		// catches to reject the entry.
		return new Integer(str.toString());
	}

	@Override
	boolean processOKbtn() {
		int value;
		try {
			value = GetT2CDistance();
		} catch (NumberFormatException e) {
			// 输入为空或不是数字
			return false;
		}
		// Example: 0 and 1000 pass, while -1 or 1001 returns false and leaves the keyboard
		// showing.
		if (value < 0 || value > 1000) {
			return false;
		} else {
			EditText edit = (EditText) findViewById(R.id.EditText1);
			InputMethodManager imm = (InputMethodManager) nowcontext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 2);

			return true;
		}
	}

	@Override
	boolean processCancelbtn() {

		EditText edit = (EditText) findViewById(R.id.EditText1);

		InputMethodManager imm = (InputMethodManager) nowcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 2);
		return true;
	}

}
