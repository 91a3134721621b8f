/*
 * Non-modal alert about a received distress signal. Init stores the group id and distance and
 * writes a message containing the distance. Either button copies the checkbox state into
 * m_bCheckNoInfo before returning true.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

public class DlgWatchWarningInfo extends DlgNoModalView {

	public int m_nGroupID;
	public float m_fDistance;
	public boolean m_bCheckNoInfo;
	private Context nowcontext;

	public DlgWatchWarningInfo(Context context, String title) {
		super(context, title, R.layout.watchwarninginfo_dlg);

		m_nGroupID = 0;
		m_fDistance = 0.0f;
		m_bCheckNoInfo = false;
		nowcontext = context;
	}

	void Init(int groupid, float fDistance) {
		m_nGroupID = groupid;
		m_fDistance = fDistance;

		// %4.1f prints one decimal in a width of at least four, so 12.345 shows as 12.3 and 3.0 as
		// " 3.0".
		String str = String
				.format("      本机收到一个海上遇险报警信号 ，"
						+ " 发出地点距离您当前位置大约 %4.1f 海里，报警呼号 '不详'， 你是否需要关注？",
						m_fDistance);

		TextView textview1 = (TextView) findViewById(R.id.TextInfo1);
		textview1.setText(str);
	}

	@Override
	boolean processOKbtn() {

		CheckBox checkbox = (CheckBox) findViewById(R.id.checkBox1);
		m_bCheckNoInfo = checkbox.isChecked();
		return true;
	}

	@Override
	boolean processCancelbtn() {

		// Cancel records the checkbox too, so the choice is kept whichever button closes the
		// dialog.
		CheckBox checkbox = (CheckBox) findViewById(R.id.checkBox1);
		m_bCheckNoInfo = checkbox.isChecked();
		return true;
	}

}
