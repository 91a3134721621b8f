/*
 * Shows the register-code download dialog with a fixed title, a key icon and the content of its
 * layout.
 */
package com.zennero.navigationchart;

import android.content.Context;

public class DlgRegisterCodeInfo extends DlgModalView {

	public DlgRegisterCodeInfo(Context nowcontext) {
		super(nowcontext,"注册码下载", R.layout.dlg_registercodeinfo,0,true,1);
		
		SetImageID(R.drawable.ic_menu_key);
	}


}
