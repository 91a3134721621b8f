/*
 * Shows a one-key modal notice that a named user is refused, with a fixed title, an icon and a
 * close caption.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.widget.TextView;

public class DlgPNumberBlackListInfo extends DlgModalView{
	public DlgPNumberBlackListInfo(Context context,String title) {
		super(context, "用户拒绝", R.layout.dlg_pnumberblacklistinfo, 0, true, 1);//0有两个按钮   1只有一个按钮
			
	    SetImageID(R.drawable.ic_delete1);
	    SetButton1Text("关闭");
	    
	    
	    TextView vtv = (TextView)findViewById(R.id.TextInfo1);
	    // The passed title is the name placed into the message.
	    vtv.setText(String.format("     %s 用户被拒绝使用！",title));
	    
	}

}
