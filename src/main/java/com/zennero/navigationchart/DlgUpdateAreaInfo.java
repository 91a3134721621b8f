/*
 * Non-modal update prompt whose buttons read "later" and "update now"; TextInfo6 shows the
 * caller's message.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.widget.TextView;

public class DlgUpdateAreaInfo extends DlgNoModalView {
	public DlgUpdateAreaInfo(Context context, String str) {
		super(context, "更新提示", R.layout.updateareainfor_dlg);

		SetCancelButtonText("以后再说");
		SetOKButtonText("立即更新");

		TextView textview6 = (TextView) findViewById(R.id.TextInfo6);
		textview6.setText(str);
	}
}
