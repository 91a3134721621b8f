/*
 * Asks whether to continue on a device whose Android version is below the one the app needs. The
 * version string becomes the title, SetVersitonString fills in the message, and getCheck reads the
 * check box.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

public class DlgQuestionAndroidVer extends DlgModalView  {

	private Context nowcontext;
	public DlgQuestionAndroidVer(Context nowcontext,String version) {
		super(nowcontext,version, R.layout.questionandroidver_dlg,0,true,2);
		this.nowcontext=nowcontext;
		SetButton2Text("继续");

	}
	/**
	 * The constructor leaves TextInfo1 untouched, so this must be called for the version message
	 * to appear.
	 */
	public void SetVersitonString(String version)
	{
		TextView textinfo1 = (TextView)findViewById(R.id.TextInfo1);
		textinfo1.setText("    当前设备的Android系统版本过低("+version+")，此应用需要V6.0以上 Android系统支持，是否继续？");
	}
	public boolean getCheck()
	{
		CheckBox checkbox1 = (CheckBox)findViewById(R.id.checkBox1);
		return checkbox1.isChecked();
	}	
}
