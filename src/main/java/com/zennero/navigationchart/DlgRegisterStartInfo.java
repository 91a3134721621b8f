/*
 * Shows the user notice with exit and continue buttons, a chart icon, and an extra ButtonView from
 * the layout titled for the detailed user agreement.
 */
package com.zennero.navigationchart;

import android.content.Context;

public class DlgRegisterStartInfo extends DlgModalView {

	public DlgRegisterStartInfo(Context nowcontext) {
		super(nowcontext,"用户通知", R.layout.dlg_registerstartinfo,0,true,2);
		SetButton1Text("退出");
		SetButton2Text("继续");
		SetImageID(R.drawable.ic_chart2);
		final ButtonView button = (ButtonView)findViewById(R.id.moreinfo_btn);
		button.SetTitle("查看详细用户协议");
		button.SetTextSize(18);
		button.setOnCommandListener(new ButtonView.OnCommandListener() 
		{
			@Override
			public void OnCommand(int cmd,int value) 
			{
			}
		});

	}

}
