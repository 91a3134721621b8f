/*
 * Feeds a list view with one row per TrackClass in m_TrackClassList, laid out like
 * TrackListAdapter rows. The title holds the 1-based position and the date of nFileNameTime. The
 * info line holds the start date, the start and end times, and fDistance, each cut to
 * nItemTextWidth by AdjustString. The icon marks the row whose nFileNameTime equals
 * m_nCurTrackFileTime. Text colours follow m_bShowFlag, and the background follows m_SelectItem.
 * Callers fill the list and set nItemTextWidth and m_nCurTrackFileTime before rows are drawn.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class TrackSelListAdapter extends BaseAdapter {
	private final int   SHOWTEXT_COLOR = 0xff000000;		//显示的字符的颜色
	private final int   NOSHOWTEXT_COLOR = 0xffa0a0a0;		//没有显示的字符的颜色
	private final int   SEL_NOSHOWTEXT_COLOR = 0xffffffff;	//寻址的未显示的字符颜色
	private final int   NOSEL_BACKGROUND_COLOR = 0xfff7f7f7;//没有寻址的背景颜色
	private final int   SEL_BACKGROUND_COLOR = 0xff63bfe2;//寻址的背景颜色
	
	/**
	 * Highlighted row index; -1 matches no position.
	 */
	public int m_SelectItem = -1;
	
	private Context nowcontext;					//当前的语境
	private LayoutInflater mInflater;			//布局服务
	public ArrayList<TrackClass> m_TrackClassList;
	/**
	 * Pixel width each text line is cut to; with 0 every line comes out empty.
	 */
	public int nItemTextWidth = 0;
	/**
	 * File time of the track to mark with the course icon; -1 marks no row unless a track's
	 * nFileNameTime is itself -1.
	 */
	public int m_nCurTrackFileTime = -1;
	public TrackSelListAdapter(Context context) { 
		mInflater = LayoutInflater.from(context);
		m_TrackClassList = new ArrayList<TrackClass>() ;
		this.nowcontext = context;

	}
	
    public int getCount() {
        return m_TrackClassList.size();
    }
    
    /**
     * Returns null and id 0 for every position; tracks are reached only through m_TrackClassList.
     */
    public Object getItem(int arg0) {
        return null;
    }
    
    public long getItemId(int arg0) {
        return 0;
    }
    
    // 按宽度截短字符串，放不下时末尾加 "..."
    String AdjustString(String s,float fTextSize,float nTextWidth)
    {
    	// A new Paint with only the row's text size does the measuring.
    	Paint p = new Paint(); 
    	p.setTextSize(fTextSize);
    	if(p.measureText(s) <= nTextWidth)
    		return s;
    	
    	String stemp;
    	// Trims one character per pass until the prefix plus "..." fits; returns "" when even
    	// "..." is too wide.
    	while(true)
    	{
    		if(s.length() == 0)
    			return s;
    		s = s.substring(0,s.length() - 1);
    		if(p.measureText(s) <= nTextWidth)
    		{
    			stemp = s + "...";
    			if(p.measureText(stemp) <= nTextWidth)
    				return stemp;
    		}    		
    	}    	
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row only when the list has none to recycle; otherwise the cached ViewHolder
        // is taken from the tag.
        if (convertView == null) {
        	holder=new ViewHolder();
        	convertView = mInflater.inflate(R.layout.tracklist_item, null);
            holder.img = (ImageView)convertView.findViewById(R.id.ItemImage);
            holder.title = (TextView)convertView.findViewById(R.id.ItemTitle);
            holder.info = (TextView)convertView.findViewById(R.id.ItemText);          
            convertView.setTag(holder);
       
        }else {
        	holder = (ViewHolder)convertView.getTag();
        }
        
        // position must lie inside m_TrackClassList or get throws.
        TrackClass pTrackclass=m_TrackClassList.get(position);
        
        int nDrawableID = 0;
        // Matching is by nFileNameTime, so the mark stays with the track wherever it sits in the
        // list, and tracks with equal times are all marked.
        if(pTrackclass.nFileNameTime == m_nCurTrackFileTime)
        	nDrawableID = R.drawable.ic_course;
        else
        	nDrawableID = R.drawable.ic_null;
        
        Drawable drawable = nowcontext.getResources().getDrawable(nDrawableID);
        holder.img.setImageDrawable(drawable);
        
        String ss;
                
        Time t=new Time();       
        // Seconds are cast to long before scaling to milliseconds so the product cannot overflow
        // int.
        t.set((long)pTrackclass.nFileNameTime*(long)1000);
        
        int nYear = t.year;
        // Time.month is 0-based, hence the +1.
        int nMonth = t.month + 1;
        int nDay = t.monthDay;
        
        // Position 0 prints as " 1": rows are numbered from one and padded to two characters.
        ss = String.format("%2d. 时间:%d年%02d月%02d日",position + 1,nYear,nMonth,nDay);
        ss = AdjustString(ss,holder.title.getTextSize(),nItemTextWidth);
        
        holder.title.setText(ss);
        t=new Time();       
        t.set((long)pTrackclass.nStartTime*(long)1000);
        nYear = t.year;
        nMonth = t.month + 1;
        nDay = t.monthDay;
        
        Time t2=new Time();       
        // Only hours, minutes and seconds of the end time are used; the date shown belongs to the
        // start time.
        t2.set((long)pTrackclass.nEndTime*(long)1000);
        
        // fDistance prints with one decimal in a five-character field, e.g. 12.34 becomes " 12.3".
        ss = String.format("%d-%02d-%02d %02d:%02d:%02d 至 %02d:%02d:%02d %5.1f海里",
        		nYear,nMonth,nDay,t.hour,t.minute,t.second,t2.hour,t2.minute,t2.second,pTrackclass.fDistance);
        ss = AdjustString(ss,holder.info.getTextSize(),nItemTextWidth);
        
        holder.info.setText(ss);        
        // Every colour is reassigned because recycled rows keep old colours; a shown track gets
        // SHOWTEXT_COLOR whether selected or not, and a hidden one gets SEL_NOSHOWTEXT_COLOR only
        // when selected.
        if(position == m_SelectItem)
        {
        	convertView.setBackgroundColor(SEL_BACKGROUND_COLOR);
        	holder.title.setTextColor(SEL_NOSHOWTEXT_COLOR);
        	holder.info.setTextColor(SEL_NOSHOWTEXT_COLOR);
        	if(pTrackclass.m_bShowFlag)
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
           	if(pTrackclass.m_bShowFlag)
        	{
            	holder.title.setTextColor(SHOWTEXT_COLOR);
            	holder.info.setTextColor(SHOWTEXT_COLOR);        		
        	}        	
        }        
        return convertView;
    }

    /**
     * Child views of one row, cached as its tag.
     */
    public final class ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView info;
    } 
}
