/*
 * Offers a share prompt with a later button and a share button, and sets the cancel button's text
 * size to 16.
 */
package com.zennero.navigationchart;

import android.content.Context;

public class DlgSharetoWeixin extends DlgModalView {

	public DlgSharetoWeixin(Context nowcontext) {
		super(nowcontext,"分享朋友圈", R.layout.sharetoweixin_dlg,0,true,2);
		SetButton1Text("以后再说");
		SetButton2Text("分享");
		ButtonView cancel_btnview = (ButtonView)findViewById(R.id.cancel_btn);
		cancel_btnview.SetTextSize(16);
	}

}
