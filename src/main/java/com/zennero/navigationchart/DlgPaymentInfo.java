/*
 * Shows a payment reminder with a later button and a pay button; the body states the app's
 * validity period from info1 and, when info3 is non-empty, the time left.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.widget.TextView;

public class DlgPaymentInfo extends DlgModalView {

	public DlgPaymentInfo(Context nowcontext,String info1,String info3) {
		super(nowcontext,"付费提示", R.layout.paymentinfo_dlg,0,true,2);
		SetButton1Text("知道了 以后再说");
		SetButton2Text("付费");
		ButtonView cancel_btnview = (ButtonView)findViewById(R.id.cancel_btn);
		cancel_btnview.SetTextSize(16);
		TextView TextInfo2=(TextView) findViewById(R.id.TextInfo2);
		// An empty info3 selects the expired message. Any other value is shown as the time
		// remaining before expiry.
		if("".equals(info3))
			TextInfo2.setText(String.format("    本海图APP有效期%s  目前已经过期。",info1,info3));
		else
			TextInfo2.setText(String.format("    本海图APP有效期%s  还剩下%s，过期将会失效。",info1,info3));
	}

}
