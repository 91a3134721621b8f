/*
 * Warns that a phone number is already registered and offers cancel or continue-verification
 * buttons.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.widget.TextView;

public class DlgRegisterPNumberCheckInfo extends DlgModalView {

	public DlgRegisterPNumberCheckInfo(Context nowcontext,String phonenumberstring) {
		super(nowcontext,"重复注册提示", R.layout.dlg_registerpnumbercheckinfo,0,true,2);
		
		SetButton1Text("取消");
		SetButton2Text("继续验证");
		SetImageID(R.drawable.ic_phone);
		TextView text = (TextView)findViewById(R.id.TextInfo1);
		String strText;
		// The leading spaces indent the message, as in the other dialogs' texts.
		strText=String.format("     %s 手机号码已注册！", phonenumberstring);
        text.setText(strText);
	}


}
