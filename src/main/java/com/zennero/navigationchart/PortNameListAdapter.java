/*
 * Supplies list rows that show port names from m_PortNameIndexList and paints the row at
 * m_SelectItem in the selection color. It also offers helpers that format coordinates as degrees
 * and minutes and trim text to a pixel width. Callers fill the public list and set m_SelectItem
 * directly, and getView reuses recycled rows through a ViewHolder tag.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class PortNameListAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    public ArrayList<PortNameIndex> m_PortNameIndexList;
    public int m_SelectItem = -1;
	private final int SHOWTEXT_COLOR 		= 0xFF000000;
  	private final int NOSEL_BACKGROUND_COLOR= 0xFFF7F7F7;
    private final int SEL_BACKGROUND_COLOR	= 0xFF63BFE2;
    private Context nowcontext;
    public int nItemTextWidth = 0;
    public PortNameListAdapter(Context context)
    {
    	mInflater=LayoutInflater.from(context); 
    	m_PortNameIndexList = new ArrayList<PortNameIndex>();
    	nowcontext = context;
    	
    }

    @Override
    public int getCount()
    {
    	return m_PortNameIndexList.size();
    }

    @Override
    public Object getItem(int position)
    {
    	return null;
    }

    @Override
    public long getItemId(int position)
    {
    	return 0;
    }
    
	/**
	 * Rounds to whole minutes and carries 60 into the degrees: 31.9999 gives 31 degrees and 60
	 * minutes, carried to 32°00'N. Zero and positive values get N, negative values S.
	 */
	String LatitudeToString(float nlat)
	{
		int nBN = nlat < 0 ? 0 : 1;
		float TempA = (float)(Math.abs(nlat));
		int int1 = (int)TempA;
		int int2 = (int)(60*(TempA - int1) + 0.5);
		if(int2 >= 60)
		{
			int1 += 1;
			int2 -= 60;
		}
		
		String str = String.format("%02d°%02d'",int1,int2);
		if(nBN != 0)
			str += "N";
		else 
			str += "S";
		return str;
	}
	/**
	 * Uses the same rounding as LatitudeToString, with three-digit degrees and E or W; -120.5
	 * gives 120°30'W.
	 */
	String LongitudeToString(float nlon)
	{
		int nEW = nlon < 0 ? 0 : 1;
		float TempA = (float)(Math.abs(nlon));
		int int1 = (int)TempA;
		int int2 = (int)(60*(TempA - int1) + 0.5);
		if(int2 >= 60)
		{
			int1 += 1;
			int2 -= 60;
		}
		
		String str = String.format("%03d°%02d'",int1,int2);
		if(nEW != 0)
			str += "E";
		else 
			str += "W";
		return str;
	}
	/**
	 * Returns the text unchanged if it fits. Otherwise it drops trailing characters until the
	 * shortened text plus "..." fits the width at fTextSize. If every character is dropped, it
	 * returns "..." alone, or an empty string if even that is too wide.
	 */
	String AdjustString(String sTemp,float fTextSize,float width)
	{
		Paint p = new Paint(); 
		float textWidth;
		p.setTextSize(fTextSize);  //设置字体大小
    	textWidth = p.measureText(sTemp);   
    	
    	if(textWidth <= width)
    	{
    		return sTemp;
    	}
    	else
    	{
    		while(true)
    		{
    			if(sTemp.length() == 0)
    				return sTemp;
    			sTemp = sTemp.substring(0,sTemp.length()-1);
    			textWidth = p.measureText(sTemp);   
    			if(textWidth <= width)
    			{
    				String sDotted = sTemp + "...";
    				textWidth = p.measureText(sDotted);
    				if(textWidth <= width)
    				{
    					return sDotted;
    				}
    			}
    		}
    	}        
	}
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		 ViewHolder holder=null;
		 // A fresh row is inflated only when no recycled view is given; on reuse, the holder saves
		 // the findViewById lookup.
		 if (convertView==null)
		 {
			 holder=new ViewHolder();  
			 convertView=mInflater.inflate(R.layout.portnamelist_item, null);
			 holder.portname = (TextView)convertView.findViewById(R.id.ItemPortName);
			 convertView.setTag(holder);
		 }
		 else
		 {
			 holder=(ViewHolder)convertView.getTag();
		 }		 
		 PortNameIndex bc = (PortNameIndex)m_PortNameIndexList.get(position);

		 holder.portname.setText(bc.m_sPortName);
		 
		 // Both branches set the background and text color, since a recycled row may still carry
		 // the previous row's selection.
		 if(position == m_SelectItem)
		 {
			 convertView.setBackgroundColor(SEL_BACKGROUND_COLOR);
			 holder.portname.setTextColor(0xFF000000);
		 }
		 else
		 {
			 convertView.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
	     	 holder.portname.setTextColor(SHOWTEXT_COLOR);
		 }

		 return convertView;
    }
    
	public final class ViewHolder 
	{     
		 public TextView portname;
	}
}
