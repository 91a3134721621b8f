/*
 * One-key modal dialog that shows a title, an icon, and the URLs passed to AppendBmpCodeUrl in its
 * code view.
 */
package com.zennero.navigationchart;

import android.content.Context;

public class DlgPaymentCode extends DlgModalView{
	
	private Context nowcontext = null;
	public DlgPaymentCode(Context context,String title) 
	{
		super(context, title, R.layout.paymentcode_dlg, 0, true, 1);
		nowcontext = context;
    	
    	SetButton2Text("继续");
    	SetImageID(R.drawable.ic_payment);
	}

	void AppendBmpCodeUrl(String url)
	{
		QRCodeBmpView v = (QRCodeBmpView)findViewById(R.id.codebmp_view);
		v.AppendBmpCodeUrl(url);
	}
}
