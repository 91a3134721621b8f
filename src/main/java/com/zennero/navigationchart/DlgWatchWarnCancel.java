/*
 * Non-modal dialog with one checkbox. OK copies the checkbox state into the public m_bCheckNoInfo,
 * while Cancel leaves it untouched. Both buttons return true.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.widget.CheckBox;

public class DlgWatchWarnCancel extends DlgNoModalView {

	public boolean m_bCheckNoInfo;
	private Context nowcontext;

	public DlgWatchWarnCancel(Context context, String title) {
		super(context, title, R.layout.watchwarncancel_dlg);

		m_bCheckNoInfo = false;
		nowcontext = context;
	}

	@Override
	boolean processOKbtn() {

		CheckBox checkbox = (CheckBox) findViewById(R.id.checkBox1);
		m_bCheckNoInfo = checkbox.isChecked();
		return true;
	}

	@Override
	boolean processCancelbtn() {

		return true;
	}

}
