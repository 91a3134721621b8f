/*
 * Drives a non-modal dialog for choosing which track of one ship to download. Five radio buttons
 * map to types 0 to 4 through SetRadioButtonType, which checks one button, stores m_nRadioType
 * and, only for type 4, enables the date-range text and the calendar button. SetNetShipData fills
 * the identity line, the position-time line, the type and the range for a ship, while
 * SetStartEndDateTime updates just the range. The calendar button forwards command 2 to the
 * inherited command handler only while type 4 is selected.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

public class NetTrackDownloadLayout extends DlgNoModalView  
{
	private final int TEXT_COLOR =  	0xff202020;
	private final int GRAYTEXT_COLOR = 	0xffa0a0a0;
	
	/**
	 * Gate for the calendar button's click handler; SetRadioButtonType sets it true for type 4 and
	 * false for every other type.
	 */
	private boolean m_bEnableTimeButton;
	
	/**
	 * Last value passed to SetRadioButtonType, stored as given; a value outside 1 to 4 shows
	 * button 0 checked but keeps the raw number here.
	 */
	public int m_nRadioType;
	/**
	 * Range bounds in seconds since the epoch, multiplied by 1000 before Time.set; the range text
	 * is drawn only when both are positive.
	 */
	public int m_nStartTime;
	public int m_nEndTime;
	
	private Context nowcontext;
	
	/**
	 * Auto number of the ship last given to SetNetShipData; -1 until then.
	 */
	public int m_nCurrentAutoNo;
	
	public NetTrackDownloadLayout(Context context,String strTitle,int nMask) 
	{
		super(context,strTitle,nMask);

		m_bEnableTimeButton = false;
		
		m_nRadioType = 0;
	    m_nStartTime = 0;
	    m_nEndTime = 0;
	    
	    m_nCurrentAutoNo = -1;
	    

	    nowcontext = context;
	    
		// Each listener only passes its index on; SetRadioButtonType unchecks all five and then
		// checks one, which keeps exactly one checked.
		RadioButton radioButton0 = (RadioButton) findViewById(R.id.radioButton0);
		radioButton0.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				SetRadioButtonType(0);
			}
		});	
			
		RadioButton radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		radioButton1.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				SetRadioButtonType(1);
			}
		});	

		RadioButton radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		radioButton2.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				SetRadioButtonType(2);
			}
		});	
				
		RadioButton radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
		radioButton3.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				SetRadioButtonType(3);
			}
		});	
				
		RadioButton radioButton4 = (RadioButton) findViewById(R.id.radioButton4);
		radioButton4.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				SetRadioButtonType(4);
			}
		});	
					
		ImageButton imgButton4 = (ImageButton) findViewById(R.id.Button4);
		imgButton4.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				// Clicks do nothing unless type 4 is selected; SetRadioButtonType grays the icon
				// at the same moment it closes this gate.
				if(m_bEnableTimeButton == false)
					return;
				
				mCommand.OnCommand(2,m_view,0);
			}
		});
	}

	/**
	 * Stores both bounds even when one is zero, but rewrites the range text only when both are
	 * positive, so otherwise the earlier text stays on screen.
	 */
	public void SetStartEndDateTime(int pStartTime,int pEndTime)
	{
		int nyear,nmonth,nday;
		m_nStartTime = pStartTime;
	    m_nEndTime = pEndTime;
	    if((m_nStartTime > 0)&&(m_nEndTime > 0))
	    {
	    	Time t = new Time();
	    	t.set((long)m_nStartTime*(long)1000);

	    	nyear = t.year;
   			// Time.month counts from 0, so January comes back as 0 and is shown as 01.
   			nmonth = t.month + 1;
   			nday = t.monthDay;
   			
   			t.set((long)m_nEndTime*(long)1000);
   			int nyear2 = t.year;
   			int nmonth2 = t.month + 1;
   			int nday2 = t.monthDay;
   			
   			// Only the end year is cut to its last two digits by % 100, so the text shows a
   			// four-digit start year and a two-digit end year.
   			nyear2 = nyear2 % 100;
	    	String sTime = String.format("%4d-%02d-%02d 至 %02d-%02d-%02d",nyear,nmonth,nday,nyear2,nmonth2,nday2);
	   		TextView t2 = (TextView)findViewById(R.id.TextInfo3);
	   		t2.setText(sTime);
	    }
	}
	/**
	 * Fills the whole dialog for one ship: identity, position time (four-digit year with seconds
	 * when bYear, else two-digit year), the type via SetRadioButtonType, then the range exactly as
	 * SetStartEndDateTime does.
	 */
	public void SetNetShipData(boolean bYear,NetShipStatus mAndShipData,int pType,int pStartTime,int pEndTime)
	{
		m_nCurrentAutoNo = mAndShipData.m_nAuto;
		
		String shipID = "";
	    String sTime = "";
	    int nPosTime = 0;
	    
	    int nyear,nmonth,nday;

		// Phone numbers of up to 10 characters fall back to showing the IMSI; an 11-character
		// number is shown as CALL plus the number.
		if(mAndShipData.m_sAndroidNumber.length() <= 10)
	   		shipID = 	String.format("IMSI:%s",mAndShipData.m_sAndroidIMSI);
		else
			shipID = String.format("CALL:%s",mAndShipData.m_sAndroidNumber);
			
        TextView t0 = (TextView)findViewById(R.id.TextInfo0);
        t0.setText(shipID);
		
		// Without a position time the second line repeats the ship ID
		sTime = shipID;
		nPosTime = mAndShipData.m_tPosTime;
		if(nPosTime > 0)
	    {
	    	Time t = new Time();
	    	t.set((long)nPosTime*(long)1000);

	    	nyear = t.year;
   			nmonth = t.month + 1;
   			nday = t.monthDay;
   			
	   		int hour = t.hour;
			int minute = t.minute; 
			int second = t.second; 

			if(bYear)
			{
				sTime = String.format("   船位：%4d-%02d-%02d %02d:%02d:%02d",nyear,nmonth,nday,hour,minute,second);
			}
			else
			{
				nyear = nyear % 100;
				sTime = String.format("船位 %02d-%02d-%02d %02d:%02d:%02d",nyear,nmonth,nday,hour,minute,second);
			}
	    	
	    }
        TextView t1 = (TextView)findViewById(R.id.TextInfo1);
        t1.setText(sTime);
		
		// Also sets the range text colour and the calendar button state to match pType.
		SetRadioButtonType(pType);
		
		
		m_nStartTime = pStartTime;
	    m_nEndTime = pEndTime;
	    if((m_nStartTime > 0)&&(m_nEndTime > 0))
	    {
	    	Time t = new Time();
	    	t.set((long)m_nStartTime*(long)1000);

	    	nyear = t.year;
   			nmonth = t.month + 1;
   			nday = t.monthDay;
   			
   			t.set((long)m_nEndTime*(long)1000);
   			int nyear2 = t.year;
   			int nmonth2 = t.month + 1;
   			int nday2 = t.monthDay;
   			
   			nyear2 = nyear2 % 100;
	    	String sTime2 = String.format("%4d-%02d-%02d 至 %02d-%02d-%02d",nyear,nmonth,nday,nyear2,nmonth2,nday2);
	   		TextView t2 = (TextView)findViewById(R.id.TextInfo3);
	   		t2.setText(sTime2);
	    }
		
		
	}

	/**
	 * Resets all five buttons, the range text colour and the calendar button to the disabled look
	 * first, then enables only what pType asks for, so switching away from type 4 disables the
	 * calendar again.
	 */
	private void SetRadioButtonType(int pType)
	{
		RadioButton radioButton0 = (RadioButton) findViewById(R.id.radioButton0);
		RadioButton radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		RadioButton radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		RadioButton radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
		RadioButton radioButton4 = (RadioButton) findViewById(R.id.radioButton4);
		
		radioButton0.setChecked(false);
		radioButton1.setChecked(false);
		radioButton2.setChecked(false);
		radioButton3.setChecked(false);
		radioButton4.setChecked(false);
		
		TextView t2 = (TextView)findViewById(R.id.TextInfo3);
		t2.setTextColor(GRAYTEXT_COLOR);	
			
		ImageButton imgButton4 = (ImageButton) findViewById(R.id.Button4);
		imgButton4.setImageResource(R.drawable.ic_calendars_gray);
		m_bEnableTimeButton = false;
		
		// Types 1 to 3 only check their button; type 4 also restores the text colour, the coloured
		// icon and the click gate; any other value, including 0 and negatives, checks button 0.
		if(pType == 1)
		{
			radioButton1.setChecked(true);
		}
		else if(pType == 2)
		{
			radioButton2.setChecked(true);
		}
		else if(pType == 3)
		{
			radioButton3.setChecked(true);
		}
		else if(pType == 4)
		{
			t2.setTextColor(TEXT_COLOR);
			imgButton4.setImageResource(R.drawable.ic_calendars);
			
			m_bEnableTimeButton = true;
			radioButton4.setChecked(true);
		}
		else
		{
			radioButton0.setChecked(true);
		}
		
		m_nRadioType = pType;
		
	    
	}

	

}
