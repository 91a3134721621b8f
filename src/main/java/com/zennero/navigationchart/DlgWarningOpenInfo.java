/*
 * Non-modal confirmation guarded by a multiplication question. Init picks two random operands and
 * shows the question, and processOKbtn accepts only their exact product. Init must run before the
 * dialog is used; otherwise both operands stay 0 and only the answer 0 passes.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class DlgWarningOpenInfo extends DlgNoModalView {

	private int operandA;
	private int operandB;
	private Context nowcontext;

	public DlgWarningOpenInfo(Context context, String title) {
		super(context, title, R.layout.warnopeninfo_dlg);

		operandA = 0;
		operandB = 0;

		nowcontext = context;
	}

	void Init() {

		// Math.random() is in [0,1), so each operand is 1 to 10. For example, 0.99 gives
		// (int)10.9, which is 10.
		operandA = (int) (Math.random() * 10 + 1);
		operandB = (int) (Math.random() * 10 + 1);

		String str = String.format("请输入:  %d X %d = ", operandA, operandB);

		TextView textview4 = (TextView) findViewById(R.id.TextInfo4);
		textview4.setText(str);
	}

	@Override
	boolean processOKbtn() {

		EditText edit = (EditText) findViewById(R.id.EditText1);
		String str = edit.getText().toString();

		// An empty field, a non-numeric entry or a wrong product all return false and keep the
		// keyboard up. For 3 X 9, only 27 passes.
		if (str.isEmpty()) {
			return false;
		}

		int value;
		try {
			value = Integer.valueOf(str);
		} catch (NumberFormatException e) {
			return false;
		}
		if (value != operandA * operandB) {
			return false;
		}

		InputMethodManager imm = (InputMethodManager) nowcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 2);

		return true;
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
