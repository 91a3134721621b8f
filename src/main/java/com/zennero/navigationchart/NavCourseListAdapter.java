/*
 * Feeds a list view with one row per ShowCourseClass. Each row has an icon marking the row whose
 * id equals m_nCurNavCourseID, a numbered title, and a line with the modify time and a
 * degree-minute position. Both text lines are cut with "..." to fit nItemTextWidth. Row colours
 * depend on whether the row is m_SelectItem and on its show flag.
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

/**
 * Course list adapt
 */

class NavCourseListAdapter extends BaseAdapter {
	/**
	 * Position of the highlighted row; -1 highlights none.
	 */
	public  int 		    m_SelectItem    	=  -1;
	public  int 		    m_nCurNavCourseID   =  -1;

	public ArrayList<ShowCourseClass> m_CourseClassList;
	private LayoutInflater mInflater;

	private final int SHOWTEXT_COLOR  = 0xFF000000;    //字体显示
	private final int NOSHOWTEXT_COLOR  = 0xFFA0A0A0;    //字体不显示

	private final int SEL_NOSHOWTEXT_COLOR  = 0xFFFFFFFF;//选择的字体不显示
	
	private final int NOSEL_BACKGROUND_COLOR    = 0xFFF7F7F7;//非选择颜色
	private final int SEL_BACKGROUND_COLOR      = 0xFF63BFE2;//选择颜色
	/**
	 * Pixel width limit passed to AdjustString. At 0, any text with a positive measured width is
	 * cut down to an empty string, because even "..." cannot fit.
	 */
	public int nItemTextWidth = 0;
	private Context nowcontext;

	@Override
	public int getCount() {
		return m_CourseClassList.size();
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
	}	

	public NavCourseListAdapter(Context context) {
		mInflater =  LayoutInflater.from(context);
		m_CourseClassList = new ArrayList<ShowCourseClass>();
		nowcontext = context;
	}
	
	/**
	 * Returns the input if it fits. Otherwise it drops one trailing character at a time until the
	 * shortened text plus "..." fits, e.g. "Harbour" becomes "Harb..." if that is the first
	 * version that fits. If nothing fits, the result is empty.
	 */
	String AdjustString(String inputstring,float nTextSize,float nLimitSize)
	{
		Paint paint = new Paint();
		paint.setTextSize(nTextSize);
		
		if(paint.measureText(inputstring)<=nLimitSize)return inputstring;
		
		String   newStr = inputstring;
		while(true)
		{
			int nLen  = newStr.length();
			if(nLen==0)return newStr;
			
			newStr = newStr.substring(0,nLen-1);
			
			if(paint.measureText(newStr)<=nLimitSize)
			{
				String dotStr = newStr+"...";
				if(paint.measureText(dotStr)<=nLimitSize)
				{
					newStr = dotStr;
					break;
				}
			}
		}
		
		return newStr;
	}
	

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		
		// Row views are reused: a new view is inflated only when none is handed in, and its child
		// views are cached in the tag.
		if (convertView == null) {
			holder=new ViewHolder();  
			
			convertView = mInflater.inflate(R.layout.courselist_item, null);
			holder.img = (ImageView)convertView.findViewById(R.id.ItemImage);
			holder.title = (TextView)convertView.findViewById(R.id.ItemTitle);
			holder.info= (TextView)convertView.findViewById(R.id.ItemText);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}       
		
		ShowCourseClass m_CourseClass = m_CourseClassList.get(position);
		
		int id = R.drawable.ic_null;
		if(m_CourseClass.m_nID==m_nCurNavCourseID){
			id = R.drawable.ic_navcourse;
		}
		
		holder.img.setImageDrawable(nowcontext.getResources().getDrawable(id));
		
		//标题
		String  t_strName;
		// The number is padded to two columns, e.g. " 3. name"; an empty name shows a placeholder
		// instead.
		if(m_CourseClass.m_sCourseName.isEmpty())
		{
			t_strName = String.format("%2d. %s",position+1,"(空)");   
		}
		else
		{
			t_strName = String.format("%2d. %s",position+1,m_CourseClass.m_sCourseName);   
		}
		
		Time mTimer = new Time();
		
		//按字符长度调整一下
		String  t_name =  AdjustString(t_strName,holder.title.getTextSize(),nItemTextWidth);
		holder.title.setText(t_name);  
		
		
		//信息
		String  t_strInfo;
		// The modify time is in seconds, so it is scaled to milliseconds; Time months count from
		// 0, hence the +1.
		mTimer.set(m_CourseClass.m_nModifyTime*1000L);
		String t_sDateTime = String.format("%d-%02d-%02d %02d:%02d",mTimer.year,mTimer.month+1,mTimer.monthDay,mTimer.hour,mTimer.minute);
		// The flag is true for latitude 0 or above, which gives the N suffix. Example: -12.5
		// becomes "12-30.000S".
		boolean south = m_CourseClass.fLatitude<0.0 ? false:true;
		float sLatitude=Math.abs(m_CourseClass.fLatitude);
		int slatdu=(int)sLatitude;
		float sflatffen=(sLatitude-slatdu)*60;
		String slatdu_total ="";
		slatdu_total=String.format("%02d-%06.3f",slatdu,sflatffen);
		if(south==true){
			slatdu_total=slatdu_total+"N";
		}else{
			slatdu_total=slatdu_total+"S";
		}
		String slongdu_total="";
		boolean Eastlong=m_CourseClass.fLongitude<0.0 ? false:true;
		float sLongtitude=Math.abs(m_CourseClass.fLongitude);
		int slongdu=(int)sLongtitude;
		float sflongffen=(sLongtitude-slongdu)*60;
		// Longitude uses three degree digits, e.g. 5.25 becomes "005-15.000E".
		slongdu_total=String.format("%03d-%06.3f",slongdu,sflongffen);
		if(Eastlong==true){
			slongdu_total=slongdu_total+"E";
		}else{
			slongdu_total=slongdu_total+"W";
		}
		t_strInfo = String.format("%s / %s %s",t_sDateTime,slatdu_total,slongdu_total); 
		String  t_info =  AdjustString(t_strInfo,holder.info.getTextSize(),nItemTextWidth);
		holder.info.setText(t_info);
		
		// A selected row gets a blue background and white text, other rows light grey with grey
		// text; in both cases a set show flag turns the text black.
		if(position==m_SelectItem)
		{
			convertView.setBackgroundColor(SEL_BACKGROUND_COLOR);
			holder.title.setTextColor(SEL_NOSHOWTEXT_COLOR);
			holder.info.setTextColor(SEL_NOSHOWTEXT_COLOR);
			
			if(m_CourseClass.m_bShowFlag)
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
			
			if(m_CourseClass.m_bShowFlag)
			{
				holder.title.setTextColor(SHOWTEXT_COLOR);
				holder.info.setTextColor(SHOWTEXT_COLOR);
			}
		}
		return convertView;
	}
}
