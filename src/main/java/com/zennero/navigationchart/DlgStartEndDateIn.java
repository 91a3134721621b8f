/*
 * Collects a start and an end date from two date pickers in a layout chosen by the caller, keeping
 * the hour and minute of the calendars passed to SetDateTime. SetDateTime must run before the
 * getters or processOKbtn, because they read those stored calendars.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

public class DlgStartEndDateIn 
extends DlgNoModalView
{
	private Context nowcontext;
	private Calendar m_cStartDateTime;
	private Calendar m_cEndDateTime;
	
	/**
	 * viewid is passed to the base as the layout, and it must contain TextInfo1, TextInfo2,
	 * datePicker1 and datePicker2.
	 */
	public DlgStartEndDateIn(Context context,String title,int viewid) 
	{
		super(context,title,viewid);
		nowcontext=context;
	}
	
	void SetTitleInfo(String strTitle1,String strTitle2)
	{
		TextView text = (TextView)findViewById(R.id.TextInfo1);
		text.setText(strTitle1);
		text = (TextView)findViewById(R.id.TextInfo2);
		text.setText(strTitle2);
	}
	
	void SetDateTime(Calendar cStartDateTime,Calendar cEndDateTime)
	{
		// Stores the caller's calendar objects, not copies. They are only read later, for their
		// hour and minute.
		m_cStartDateTime=cStartDateTime;
		m_cEndDateTime=cEndDateTime;
		DatePicker d = (DatePicker)findViewById(R.id.datePicker1);
		d.updateDate(cStartDateTime.get(Calendar.YEAR), cStartDateTime.get(Calendar.MONTH), cStartDateTime.get(Calendar.DAY_OF_MONTH));
		d= (DatePicker)findViewById(R.id.datePicker2);
		d.updateDate(cEndDateTime.get(Calendar.YEAR), cEndDateTime.get(Calendar.MONTH), cEndDateTime.get(Calendar.DAY_OF_MONTH));
	}
	Calendar GetStartDateTime()
	{
		Calendar c = Calendar.getInstance();
		DatePicker d = (DatePicker)findViewById(R.id.datePicker1);
		// Takes the date from the picker, hour and minute from the stored start calendar, and
		// seconds as zero. Milliseconds are left as Calendar.getInstance set them.
		c.set(d.getYear(), d.getMonth(), d.getDayOfMonth(),m_cStartDateTime.get(Calendar.HOUR_OF_DAY),m_cStartDateTime.get(Calendar.MINUTE),0);
		return c;
	}
	
	Calendar GetEndDateTime()
	{
		Calendar c = Calendar.getInstance();
		DatePicker d = (DatePicker)findViewById(R.id.datePicker2);
		c.set(d.getYear(), d.getMonth(), d.getDayOfMonth(),m_cEndDateTime.get(Calendar.HOUR_OF_DAY),m_cEndDateTime.get(Calendar.MINUTE),0);
		return c;
	}
	
	@Override
	boolean processOKbtn()
	{
		Calendar startDateTime = GetStartDateTime();
		Calendar endDateTime = GetEndDateTime();
		Calendar now = Calendar.getInstance();
		// Accepts only when start is strictly before end and strictly before the current time, so
		// equal start and end values are rejected.
		if(startDateTime.compareTo(endDateTime)>=0)return false;
		if(startDateTime.compareTo(now)>=0)return false;
		return true;
	}
}
