/*
 * A dialog with two date pickers for a start date and an end date. SetDateTime loads both pickers
 * and keeps the given calendars. The getters later combine each picker's date with the stored hour
 * and minute, so SetDateTime must run before them. processOKbtn accepts the input only when the
 * start is strictly before both the end and the current moment.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class TotalVoyageDateInDlg extends DlgNoModalView
{
  /**
   * Only the hour and minute of these calendars are read later; the date always comes from the
   * pickers.
   */
  private Calendar m_cStartDateTime;//记录原始值
  private Calendar m_cEndDateTime;//记录原始值
  private Context nowcontext;
  
  public TotalVoyageDateInDlg(Context context, String strTitle, int nLayoutID) 
  {
    super(context, strTitle, nLayoutID);

    nowcontext  = context;
  }

  void SetDateTime(Calendar cStartDateTime, Calendar cEndDateTime)
  {
    m_cStartDateTime = cStartDateTime;
    m_cEndDateTime = cEndDateTime;
    
    DatePicker datepick = (DatePicker)findViewById(R.id.datePicker1);
    // Calendar.MONTH and DatePicker months are both zero-based, so the value passes through
    // unchanged.
    datepick.updateDate(cStartDateTime.get(Calendar.YEAR), cStartDateTime.get(Calendar.MONTH), cStartDateTime.get(Calendar.DATE));
    DatePicker datepick2 = (DatePicker)findViewById(R.id.datePicker2);
    datepick2.updateDate(cEndDateTime.get(Calendar.YEAR), cEndDateTime.get(Calendar.MONTH), cEndDateTime.get(Calendar.DATE));
  }
  
  Calendar GetStartDateTime()
  {
    // Seconds and milliseconds are zeroed so that comparisons depend only on date, hour and
    // minute.
    Calendar cStartDateTime = Calendar.getInstance();
    
    DatePicker datepick = (DatePicker)findViewById(R.id.datePicker1);
    int year = datepick.getYear();
    int month = datepick.getMonth();
    int day = datepick.getDayOfMonth();
    
    int hour = m_cStartDateTime.get(Calendar.HOUR_OF_DAY);
    int min = m_cStartDateTime.get(Calendar.MINUTE);
    
    cStartDateTime.set(year, month, day, hour, min, 0);
    cStartDateTime.set(Calendar.MILLISECOND, 0);
    return cStartDateTime;
  }
  
  Calendar GetEndDateTime()
  {
    Calendar cEndDateTime = Calendar.getInstance();
    
    DatePicker datepick = (DatePicker)findViewById(R.id.datePicker2);
    int year = datepick.getYear();
    int month = datepick.getMonth();
    int day = datepick.getDayOfMonth();
    
    int hour = m_cEndDateTime.get(Calendar.HOUR_OF_DAY);
    int min = m_cEndDateTime.get(Calendar.MINUTE);
    
    cEndDateTime.set(year, month, day, hour, min, 0);
    cEndDateTime.set(Calendar.MILLISECOND, 0);
    return cEndDateTime;
  }
  
  @Override
  boolean processOKbtn()
  {
    Calendar cStartDateTime = GetStartDateTime();
    Calendar cEndDateTime = GetEndDateTime();
    Calendar cNow = Calendar.getInstance();//当前日期
    
    //  剔除非法输入
    if(!(cStartDateTime.compareTo(cEndDateTime) < 0))
    {
      return false;
    }
    // Only the start is checked against now, so an end later than the current moment is accepted.
    if(cStartDateTime.compareTo(cNow) >= 0)
    {
      return false;
    }
    return true;
  }
}
