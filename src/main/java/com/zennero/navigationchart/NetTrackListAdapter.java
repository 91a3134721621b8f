/*
 * Feeds a list view with one row per NetTrackClass in m_NetTrackClassList, reading that list,
 * m_SelectItem and nItemTextWidth each time a row is drawn. getView reuses row views through
 * ViewHolder, picks a coloured or gray icon from m_bShowFlag, builds a numbered title with the
 * IMSI or call number and an info line with either a track time span or a single position time,
 * and trims both to nItemTextWidth pixels with AdjustString. Colours then mark the selected row
 * and whether the item is shown.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Paint;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class NetTrackListAdapter extends BaseAdapter 
{
	private final int SHOWTEXT_COLOR =  			0xff000000;
	private final int NOSHOWTEXT_COLOR = 			0xffa0a0a0;
	private final int SEL_NOSHOWTEXT_COLOR = 		0xffffffff;
	private final int NOSEL_BACKGROUND_COLOR = 		0xfff7f7f7;
	private final int SEL_BACKGROUND_COLOR = 		0xff63bfe2;
	
	
	private Context nowcontext;
	private LayoutInflater mInflater;

	/**
	 * Position of the highlighted row; -1 highlights none.
	 */
	public int m_SelectItem = -1;
		
	/**
	 * Pixel width that titles and info lines are trimmed to; with the default 0, AdjustString
	 * reduces any non-empty text to the empty string, so it has to be set before rows are drawn.
	 */
	public int nItemTextWidth = 0;
	
	public ArrayList<NetTrackClass> m_NetTrackClassList;
	
	
	public NetTrackListAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
		
		this.m_NetTrackClassList = new ArrayList<NetTrackClass>();
		
		nowcontext = context;
		
	}


	@Override
	public int getCount()
	{
		return m_NetTrackClassList.size();

	}

	@Override
	public Object getItem(int arg0)
	{

		return null;
	}

	@Override
	public long getItemId(int arg0)
	{

		return 0;
	}

	// Shortens the text until it fits the given width, appending "..." when cut
	String AdjustString(String strText,float fsmall,float ftargetPix)
	{
		// Fitting text comes back unchanged; otherwise one character is dropped per pass until the
		// text alone fits, and it is returned with the suffix only if the suffix fits too, else
		// cutting goes on. Example: if "ABCDEFG" is too wide and "ABCD..." is the first form that
		// fits, that is returned; if nothing fits, the loop ends at the empty string.
		String sSuffix = "...";
 		String sResult = strText;
 		 		
		// Width is measured with a new Paint carrying only the given text size, not the TextView's
		// own typeface.
		Paint tPaint = new Paint();
		tPaint.setTextSize(fsmall);
		
		float fWidthresult;
		String sOppResultNew;
		
		fWidthresult = tPaint.measureText(sResult);
		if(fWidthresult <= ftargetPix)
			return sResult;

		while(true)	
		{
			int nLen = sResult.length();
			if(nLen == 0)
				return sResult;
				
			sOppResultNew = sResult.substring(0,--nLen);
			sResult = sOppResultNew;
			
			fWidthresult = tPaint.measureText(sResult);
			if(fWidthresult > ftargetPix)
				continue;
				
			sOppResultNew = sResult + sSuffix;
				
			fWidthresult = tPaint.measureText(sOppResultNew);
			if(fWidthresult <= ftargetPix)
				break;
		}
 
		sResult = sOppResultNew;
						
		return sResult;
 	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		// ViewHolder keeps the three child views on the row's tag so recycled rows skip
		// findViewById.
		if (convertView == null)
		{
 			holder = new ViewHolder();
 			                     
			convertView = mInflater.inflate(R.layout.tracklist_item, null);
			
			holder.img = (ImageView)convertView.findViewById(R.id.ItemImage);
			holder.title = (TextView)convertView.findViewById(R.id.ItemTitle);
			holder.info = (TextView)convertView.findViewById(R.id.ItemText);
						
			convertView.setTag(holder);
		}
		else
		{
 			holder = (ViewHolder) convertView.getTag();
		}
		
		NetTrackClass pTrackClass = m_NetTrackClassList.get(position);
		
		int resID = R.drawable.ic_nettrack;
		if(pTrackClass.m_bShowFlag == false)
			resID = R.drawable.ic_nettrackgray;
		
		holder.img.setImageDrawable(nowcontext.getResources().getDrawable(resID));
		
		String strTitle = "";
		// Same 10-character rule as the download dialog; position + 1 numbers the first row as 1.
		if(pTrackClass.strCallNumber.length() <= 10)
		{
			strTitle = String.format("%d. IMSI:%s",(position+1),pTrackClass.strIMSI);
		}
		else
			strTitle = String.format("%d. CALL:%s",(position+1),pTrackClass.strCallNumber);
	 
		strTitle = AdjustString(strTitle,holder.title.getTextSize(),nItemTextWidth);
				
		holder.title.setText(strTitle);
						
		int nyear,nmonth,nday;		
		String sTime = "";
		
		// Shown items need both times for a span with minutes; other items show only nStartTime as
		// a position with seconds; a zero time in either case gives the error text.
		if(pTrackClass.m_bShowFlag)
		{
			if((pTrackClass.nStartTime > 0)&&(pTrackClass.nEndTime > 0))
			{
			   	Time t = new Time();
		    	t.set((long)pTrackClass.nStartTime*(long)1000);

		    	nyear = t.year;
	   			nmonth = t.month + 1;
	   			nday = t.monthDay;
   			
	   			int hour1 = t.hour; 	
				int minute1 = t.minute; 

				t.set((long)pTrackClass.nEndTime*(long)1000);
				
				int nyear2 = t.year;
	   			int nmonth2 = t.month + 1;
	   			int nday2 = t.monthDay;
			
				int hour2 = t.hour; 	
				int minute2 = t.minute; 
				
				// Only the end year is cut to two digits; the start year is printed in full.
				nyear2 = nyear2 % 100;
				sTime = String.format("航迹 %d-%02d-%02d %02d:%02d 至 %02d-%02d-%02d %02d:%02d",nyear,nmonth,nday,hour1,minute1,nyear2,nmonth2,nday2,hour2,minute2);
			
			}
			else
				sTime = "数据错误........";
		}
		else
		{
			if((pTrackClass.nStartTime > 0))
			{
			   	Time t = new Time();
		    	t.set((long)pTrackClass.nStartTime*(long)1000);

		    	nyear = t.year;
	   			nmonth = t.month + 1;
	   			nday = t.monthDay;
   			
	   			int hour = t.hour;
				int minute = t.minute; 
				int second = t.second; 
				
				sTime = String.format("船位 %d-%02d-%02d %02d:%02d:%02d",nyear,nmonth,nday,hour,minute,second);
								
			}
			else
				sTime = "数据错误........";
		}
		
		sTime = AdjustString(sTime,holder.info.getTextSize(),nItemTextWidth);
	    holder.info.setText(sTime);
		
		
	    // Selected rows get SEL_BACKGROUND_COLOR with SEL_NOSHOWTEXT_COLOR text, other rows
	    // NOSEL_BACKGROUND_COLOR with NOSHOWTEXT_COLOR text; in both cases a shown item switches
	    // to SHOWTEXT_COLOR.
	    if(position == m_SelectItem)
		{
	    	convertView.setBackgroundColor(SEL_BACKGROUND_COLOR);
		
			holder.title.setTextColor(SEL_NOSHOWTEXT_COLOR);
			holder.info.setTextColor(SEL_NOSHOWTEXT_COLOR);
			
			if(pTrackClass.m_bShowFlag)
			{
				holder.title.setTextColor(SHOWTEXT_COLOR);
				holder.info.setTextColor(SHOWTEXT_COLOR);
			}
		}
		else
		{
			convertView.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
		
			holder.title.setTextColor(NOSHOWTEXT_COLOR);
			holder.info.setTextColor(NOSHOWTEXT_COLOR);
			
			if(pTrackClass.m_bShowFlag)
			{
				holder.title.setTextColor(SHOWTEXT_COLOR);
				holder.info.setTextColor(SHOWTEXT_COLOR);
			}
		}	
		
			
		return convertView;
	}
		
	public final class ViewHolder
	{
		public ImageView img;
		public TextView title;
		public TextView info;
	}
}
