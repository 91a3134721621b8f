/*
 * Shows the phone-number verification dialog with a fixed title, a phone icon and the content of
 * its layout.
 */
package com.zennero.navigationchart;

import android.content.Context;

public class DlgRegisterPNumberInfo extends DlgModalView {

	public DlgRegisterPNumberInfo(Context nowcontext) {
		super(nowcontext,"手机号验证", R.layout.dlg_registerpnumberinfo,0,true,1);
		
		SetImageID(R.drawable.ic_phone);

	}


}
