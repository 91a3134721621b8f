/*
 * Non-modal upgrade prompt filled from two VersionClass objects: the current version name comes
 * from oldver, and the new version name, release date and change log come from newver. The buttons
 * are relabelled "later" and "upgrade now".
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.widget.TextView;

public class DlgUpdateInfor extends DlgNoModalView {
	public DlgUpdateInfor(Context context, VersionClass oldver,
			VersionClass newver) {
		super(context, "升级提示", R.layout.updateinfor_dlg);

		SetCancelButtonText("以后再说");
		SetOKButtonText("立即升级");

		TextView textview2 = (TextView) findViewById(R.id.TextInfo2);
		textview2.setText(String.format("当前APP版本：Ver%s", oldver.vername));

		TextView textview3 = (TextView) findViewById(R.id.TextInfo3);
		textview3.setText(String.format("最新APP版本：Ver%s", newver.vername));

		TextView textview4 = (TextView) findViewById(R.id.TextInfo4);
		textview4.setText(String.format("发布日期：%s", newver.datestring));

		TextView textview6 = (TextView) findViewById(R.id.TextInfo6);
		// The four leading spaces indent the first line of the change log.
		textview6.setText("    " + newver.loginfo);
	}
}
