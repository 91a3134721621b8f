/*
 * Non-modal dialog for editing a call number and a ship name in two text fields. Init copies both
 * strings into the fields. processOKbtn reads them back into m_sCallNumber and m_sShipName, which
 * remain readable on the dialog afterwards. Both buttons hide the soft keyboard for both fields.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DlgWarnRegisterInfo extends DlgNoModalView {

	String m_sCallNumber;
	String m_sShipName;

	private Context nowcontext;

	public DlgWarnRegisterInfo(Context context, String title) {
		super(context, title, R.layout.warnregisterinfo_dlg);
		// Empty defaults keep both fields non-null before Init runs.
		m_sCallNumber = "";
		m_sShipName = "";

		nowcontext = context;
	}

	void Init(String number, String shipname) {
		m_sCallNumber = number;
		m_sShipName = shipname;

		EditText edit1 = (EditText) findViewById(R.id.EditText1);
		EditText edit2 = (EditText) findViewById(R.id.EditText2);

		edit1.setText(m_sCallNumber);
		edit2.setText(m_sShipName);
	}

	@Override
	boolean processOKbtn() {

		EditText edit1 = (EditText) findViewById(R.id.EditText1);
		EditText edit2 = (EditText) findViewById(R.id.EditText2);

		// Both fields are overwritten before validation, so even a rejected OK leaves the edited
		// text in them.
		m_sCallNumber = edit1.getText().toString();
		m_sShipName = edit2.getText().toString();

		boolean bret = false;
		// Only the call number is required; an empty ship name is accepted. The keyboard is hidden
		// whether OK succeeds or not.
		if (!m_sCallNumber.isEmpty()) {
			bret = true;
		}

		InputMethodManager imm = (InputMethodManager) nowcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit1.getWindowToken(), 2);
		imm.hideSoftInputFromWindow(edit2.getWindowToken(), 2);
		
		return bret;
	}

	@Override
	boolean processCancelbtn() {

		InputMethodManager imm = (InputMethodManager) nowcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		EditText edit1 = (EditText) findViewById(R.id.EditText1);
		EditText edit2 = (EditText) findViewById(R.id.EditText2);

		imm.hideSoftInputFromWindow(edit1.getWindowToken(), 2);
		imm.hideSoftInputFromWindow(edit2.getWindowToken(), 2);
		
		return true;
	}

}
