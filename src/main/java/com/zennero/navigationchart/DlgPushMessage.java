/*
 * Shows a message dialog with a title, two text lines and up to two check boxes. On the cancel
 * path it copies the check box states into public fields, which the caller can then read.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class DlgPushMessage extends DlgModalView  {

	private Context nowcontext;
	public boolean m_bCheckHide;
	public boolean m_bCheckConfirm;
	
	public DlgPushMessage(Context nowcontext,String title,String info1,String info2,boolean bHideCheck,boolean bConfirmCheck) {
		super(nowcontext,title, R.layout.pushmessage_dlg,0,true,1);
		this.nowcontext=nowcontext;
		SetButton2Text("关闭");
		TextView textinfo1 = (TextView)findViewById(R.id.TextInfo1);
		textinfo1.setText(info1);
		
		TextView textinfo2 = (TextView)findViewById(R.id.TextInfo2);
		textinfo2.setText(info2);
		
		CheckBox checkBox1 = (CheckBox)findViewById(R.id.checkBox1);
		CheckBox checkBox2 = (CheckBox)findViewById(R.id.checkBox2);
		// INVISIBLE hides the box but keeps its space in the layout.
		if(!bHideCheck)
			checkBox1.setVisibility(View.INVISIBLE);
		// Without the confirm option, the first box gets the "don't show again" text and the
		// second box is hidden.
		if(!bConfirmCheck){
			checkBox1.setText("以后将不再显示此信息");
			checkBox2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Copies both boxes into m_bCheckHide and m_bCheckConfirm. The fields stay false until this
	 * runs, and a hidden box still reports its checked state.
	 */
	@Override
	boolean processCancelbtn()
	{
		CheckBox checkBox1 = (CheckBox)findViewById(R.id.checkBox1);
		CheckBox checkBox2 = (CheckBox)findViewById(R.id.checkBox2);
		m_bCheckHide=checkBox1.isChecked();
		m_bCheckConfirm=checkBox2.isChecked();
		return true;
		
	}}
