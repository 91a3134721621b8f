/*
 * Lets the user pick a date. The constructor seeds a DatePicker and a private copy of the given
 * calendar. It then uses reflection to reach the picker's year, month and day spinners, widening
 * them and enlarging their text. On OK the picked date is written into the copy, which getDate
 * returns.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.DatePicker;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.Calendar;

public class DlgSelectTideDate extends  DlgNoModalView{

	private float m_fDensity;
	Calendar m_date;
	
	public DlgSelectTideDate(Context context,String title,Calendar calendar) {
		super(context,title,R.layout.selecttidedate_dlg);
		ViewConfiguration config = ViewConfiguration.get(getContext());  
		DisplayMetrics dm = context.getResources().getDisplayMetrics();  
		m_fDensity = dm.density;
		
		DatePicker datePickerView = (DatePicker)findViewById(R.id.datePicker1);
		// Calendar months and DatePicker months are both zero-based, so the value passes through
		// unchanged.
		datePickerView.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// The argument is copied into a separate Calendar. As a result, processOKbtn never changes
		// the caller's object, and the copy keeps the argument's time of day.
		m_date = Calendar.getInstance();
		m_date.setTime(calendar.getTime());
		
		Field[] datePickerfFields = DatePicker.class.getDeclaredFields();  
		View yearpickerview=null;
		View monthpickerview=null;
		View daypickerview=null;
        // Only fields typed NumberPicker with these three names are taken. If DatePicker declares
        // none of them, the views stay null and the sizing below is skipped.
        for (Field datePickerField : datePickerfFields) {  
        	datePickerField.setAccessible(true);  
            if (datePickerField.getType().getSimpleName().equals("NumberPicker")) {  
                try {  
                	if(datePickerField.getName().equals("mYearSpinner"))
                		yearpickerview=(View) datePickerField.get((datePickerView));
                	else if(datePickerField.getName().equals("mMonthSpinner"))
                		monthpickerview=(View) datePickerField.get((datePickerView));
                	else if(datePickerField.getName().equals("mDaySpinner"))
                		daypickerview=(View) datePickerField.get((datePickerView));  
                } catch (Exception e) {  
                } 
            }  
        } 
        if(yearpickerview!=null)
        {
        	yearpickerview.measure(0, 0);
        	yearpickerview.getLayoutParams().width=dip2px(126f);
        	SetTextFontSize(yearpickerview,22);
        }
        if(monthpickerview!=null)
        {
        	monthpickerview.measure(0, 0);
        	monthpickerview.getLayoutParams().width=dip2px(80f);
        	SetTextFontSize(monthpickerview,22);
        }
        if(daypickerview!=null)
        {
        	daypickerview.measure(0, 0);
        	daypickerview.getLayoutParams().width=dip2px(80f);
        	SetTextFontSize(daypickerview,22);
        }

    }
	/**
	 * Converts dp to pixels, rounding to the nearest. At density 2.0, 126dp gives 252.5, which
	 * casts to 252.
	 */
	private int dip2px(float dpValue) {
		return (int) (dpValue * m_fDensity + 0.5);
    }

	/**
	 * Finds, by reflection, each EditText field declared directly on the picker's own class and
	 * sets its text size in sp. Fields of superclasses are not searched.
	 */
	void SetTextFontSize(View pickerview,int size)
	{
		Field[] fFields = pickerview.getClass().getDeclaredFields();  
		// 反射  
		for (Field field : fFields) {  
			field.setAccessible(true);  
			// 如果是需要更改的文本类型  
			if (field.getType().getName()  
					.equals(EditText.class.getName())) {  
				 try {  
				// 获取该成员的值  
					EditText editText=(EditText) field.get(pickerview);  
					editText.setTextSize(size);
				} catch (Exception e) {  
			} }
		} 
	}

	@Override
	boolean processOKbtn()
	{
		DatePicker datePickerView = (DatePicker)findViewById(R.id.datePicker1);
		// Only year, month and day are set, so the hour and minute copied in the constructor are
		// kept.
		m_date.set(
				datePickerView.getYear(), 
				datePickerView.getMonth(), 
				datePickerView.getDayOfMonth());

		return true;
		
	}
	/**
	 * Returns the internal calendar itself, not a copy, so the caller sees any later OK presses.
	 */
	Calendar getDate()
	{
		return m_date;
	}

}
