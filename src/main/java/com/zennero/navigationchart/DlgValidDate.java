/*
 * Modal dialog that shows the app's expiry date with either the remaining days or an expired
 * notice, and a checkbox the caller sets and reads back.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.text.format.Time;
import android.widget.CheckBox;
import android.widget.TextView;

public class DlgValidDate  extends DlgModalView  {

	private Context nowcontext;
	public DlgValidDate(Context context,String strTitle)
	{
		super(context,strTitle,R.layout.validdate_dlg,0,true,1);
		nowcontext=context;
		SetButton2Text("继续");
	}
	public void SetDateString(long times,int nDays,boolean bCheck)
	{
		CheckBox checkbox=(CheckBox)findViewById(R.id.checkBox1);
		checkbox.setChecked(bCheck);   	    	
        Time  tTime=new Time();        
        // times is in seconds since the epoch; Time.set takes milliseconds.
        long ti=times*1000;
        tTime.set(ti);

        int year=tTime.year;

        // Time.month counts from 0, so 1 is added for display.
        int month=tTime.month+1;

        int day=tTime.monthDay;

        // Month and day are not zero-padded.
        String strDate=String.format("%d-%d-%d",year,month,day);

        TextView textview=(TextView) findViewById(R.id.TextInfo1);


        // Any positive count shows the days left; zero or negative shows the expired text.
        if(nDays>0)
        {      
            String strInfo="    此版本海图APP应用的有效日期截止于";
            
            strInfo+=strDate;   
             
            String sTemp=String.format("，还有%d天时间可以使用，请在‘设置菜单’中打开‘自动更新’开关，立即升级新版本软件。",nDays);

            strInfo+=sTemp;
            textview.setText(strInfo);
        }
        else
        {
            String strInfo="    此版本海图APP应用的有效日期截止于";
            
            strInfo+=strDate;   
             
            String sTemp=String.format("，目前已过期，无法使用，请在‘设置菜单’中打开‘自动更新’开关，立即升级新版本软件。",nDays);

            strInfo+=sTemp;
            textview.setText(strInfo);
        }         
	}
	public boolean  getCheck()
	{
		// Reads the checkbox state at call time, so it reflects any change the user made.
		CheckBox checkbox=(CheckBox)findViewById(R.id.checkBox1);
		boolean checked=checkbox.isChecked();
		return checked;
	}
	
	
}
