/*
 * Modal dialog showing the current app version, release date, last-modified date, validity end
 * date and change log. It has a close button, an advanced-settings button and an extra renewal
 * button. Each label is filled once in the constructor from the VersionClass and the three date
 * strings.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.widget.TextView;

public class DlgVersionInfor extends DlgModalView {
	public DlgVersionInfor(Context context, VersionClass version,
			String m_sReleaseTime, String m_sLastUpdateTime, String m_sLastDate) {
		super(context, "版本信息", R.layout.versioninfor_dlg, 0, true, 2);

		SetButton2Text("高级设置");
		SetButton1Text("关闭");

		ButtonView button = (ButtonView) findViewById(R.id.ok_btn);
		button.SetTextSize(16);

		// 加入续费按钮
		ButtonView paybutton = (ButtonView) findViewById(R.id.payment_btn);
		paybutton.SetTitle("续费");
		paybutton.SetTextSize(15);

		paybutton
				.setOnCommandListener(new ButtonView.OnCommandListener() {
					@Override
					public void OnCommand(int mid, int id) {
						// Only mid 1 acts: it records exit type 3 and then calls
						// DoCancelMoveWnd(false), which sets it apart from the two standard
						// buttons.
						if (mid == 1) {
							m_nExitType = 3;
							DoCancelMoveWnd(false);
						}
					}
				});

		

		TextView textview3 = (TextView) findViewById(R.id.TextInfo3);
		textview3.setText(String.format("当前APP版本：Ver%s", version.vername));

		// An empty version date falls back to the caller's m_sReleaseTime, so TextInfo4 is filled
		// on both paths.
		if (!version.datestring.isEmpty()) {
			TextView textview4 = (TextView) findViewById(R.id.TextInfo4);
			textview4.setText(String.format("发布日期：%s", version.datestring));
		} else {
			TextView textview4 = (TextView) findViewById(R.id.TextInfo4);
			textview4.setText(String.format("发布日期：%s", m_sReleaseTime));
		}

		TextView textview5 = (TextView) findViewById(R.id.TextInfo5);
		textview5.setText(String.format("最后修改日期：%s", m_sLastUpdateTime));

		// TextInfo8 and TextInfo6 are written only for non-empty values; otherwise they keep their
		// layout text.
		if (!m_sLastDate.isEmpty()) {
			TextView textview8 = (TextView) findViewById(R.id.TextInfo8);
			textview8.setText(String.format("有效日期至：%s", m_sLastDate));
		}

		if (!version.loginfo.isEmpty()) {
			TextView textview6 = (TextView) findViewById(R.id.TextInfo6);
			textview6.setText("    " + version.loginfo);
		}
	}
}
