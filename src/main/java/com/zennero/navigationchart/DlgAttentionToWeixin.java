/*
 * A two-button DlgModalView prompt that relabels both buttons and sets the text size of the
 * ButtonView with id cancel_btn to 16.
 */
package com.zennero.navigationchart;

import android.content.Context;

public class DlgAttentionToWeixin extends DlgModalView{
	
	public DlgAttentionToWeixin(Context context){
		super(context,"关注公众号",R.layout.attentiontoweixin_dlg,0,true,2);
		SetButton1Text("以后再说");
		SetButton2Text("继续");
		ButtonView bv;
		bv = (ButtonView)this.findViewById(R.id.cancel_btn);
		bv.SetTextSize(16);
	}
	
}
