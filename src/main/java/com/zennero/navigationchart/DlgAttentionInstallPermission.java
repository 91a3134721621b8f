/*
 * A DlgModalView that shows the install-permission prompt layout and adds no behaviour of its own.
 */
package com.zennero.navigationchart;

import android.content.Context;

public class DlgAttentionInstallPermission extends DlgModalView{
	public DlgAttentionInstallPermission(Context context){
		super(context,"操作提示",R.layout.attentioninstallpermission_dlg,0,true,1);
	}
	
}
