/*
 * Modal dialog that gives the base dialog a portrait and a landscape barcode layout, then passes
 * orientation and test flag to the C2DbarcodeView inside.
 */
package com.zennero.navigationchart;

import android.content.Context;

public class Dlg2Dbarcode   extends DlgModalView {
	public Dlg2Dbarcode(Context context,String strTitle,boolean bScreen_portrait,boolean bForTestFlag)
	{
		super(context,strTitle,R.layout.c2dbarcode_dlg,R.layout.c2dbarcode_dlg_land,bScreen_portrait,1);
		C2DbarcodeView c2dbarview=(C2DbarcodeView)this.findViewById(R.id.TableView);
		c2dbarview.SetPortrait(bScreen_portrait);
		c2dbarview.SetTestFlag(bForTestFlag);
	}

}
