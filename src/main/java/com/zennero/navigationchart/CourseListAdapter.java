/*
 * Feeds a ListView of routes: each ShowCourseClass entry becomes a row with an icon, a numbered
 * name, and the modify time with a position. AdjustString shortens each text line to
 * nItemTextWidth pixels. The selected row, given by m_SelectItem, and each entry's show flag
 * together choose the row's colours.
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

class CourseListAdapter extends BaseAdapter {
	/**
	 * -1 means no row is selected, because no position matches it.
	 */
	public int		m_SelectItem = -1;
	private final int SHOWTEXT_COLOR = 0xFF000000; //显示的字体颜色
	private final int NOSHOWTEXT_COLOR = 0xFFA0A0A0; //不显示字体颜色
	private final int SEL_NOSHOWTEXT_COLOR = 0xFFFFFFFF; //被选择但是不显示字体颜色
	private final int NOSEL_BACKGROUND_COLOR = 0xFFF7F7F7; //背景色
	private final int SEL_BACKGROUND_COLOR = 0xFF63BFE2; //被选择的背景色
	public  ArrayList<ShowCourseClass> m_CourseClassList;
	/**
	 * Pixel width that both text lines are cut to. It should be set before rows are drawn: at 0,
	 * any text that measures wider than 0 comes back empty.
	 */
	public 	int nItemTextWidth = 0;
	private LayoutInflater mInflater;
	private Context nowcontext;

	public CourseListAdapter (Context context) {
		mInflater = LayoutInflater.from(context);
		m_CourseClassList = new ArrayList<ShowCourseClass>();
		nowcontext = context;
	}

	@Override
	public int getCount() {
		return m_CourseClassList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// 调整字符串
	String AdjustString(String text,float Font_Size,float width){
		// If the full text fits, it is returned as is. Otherwise one character at a time is cut
		// from the end until the prefix plus "..." fits the width. If no prefix fits, the result
		// is "".
		int i,n;
		Paint paint = new Paint();
		paint.setTextSize(Font_Size);
		float f1 = paint.measureText(text);
		if (f1 <= width) return text;
		n = text.length();
		if (n == 0) return text;
		for (i = 1; i <= n; i++){
			String temp = text.substring(0,n-i);
			if (!(paint.measureText(temp) <= width)) continue;
			temp += "...";
			f1 = paint.measureText(temp);
			if (f1 <= width) return temp;
		}
		return "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Rows are reused through the ViewHolder tag, so every field set below must be set on
		// every call, or an old row's values would show.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.courselist_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.ItemImage);
			holder.title = (TextView) convertView.findViewById(R.id.ItemTitle);
			holder.info = (TextView) convertView.findViewById(R.id.ItemText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShowCourseClass myrecord = m_CourseClassList.get(position);
		int id = R.drawable.ic_course;
		if (!myrecord.m_bShowFlag) id = R.drawable.ic_coursenull;
		holder.img.setImageDrawable(nowcontext.getResources().getDrawable(id ));
		int year,month,day,hour,minute;
		Time t = new Time();

		String sInfo; //当前的记录的信息
		// A route with no name is shown with a placeholder, numbered from 1, e.g. position 0 shows
		// " 1. (空)".
		if (myrecord.m_sCourseName.isEmpty()) sInfo = String.format("%2d. %s", position+1,"(空)");
		else sInfo = String.format("%2d. %s", position+1,myrecord.m_sCourseName);
		sInfo = AdjustString(sInfo,holder.title.getTextSize(),nItemTextWidth);
		holder.title.setText(sInfo);

		// The stored seconds are widened to long before *1000, to turn them into milliseconds
		// without int overflow.
		t.set((long)myrecord.m_nModifyTime*1000);
		year = t.year;
		month = t.month + 1;
		day = t.monthDay;
		hour = t.hour;
		minute = t.minute;
		sInfo = String.format("%d-%02d-%02d %02d:%02d",year,month,day,hour,minute);
		int latflag = 1,longflag = 1;
		String sLatflag,sLongflag;
		if (myrecord.fLatitude < 0) latflag = 0;
		if (myrecord.fLongitude < 0) longflag = 0;
		int n;
		float t1,t2;
		t1 = Math.abs(myrecord.fLatitude);
		n = (int)t1;
		// Degrees and decimal minutes of the absolute value, with the hemisphere added after, e.g.
		// -22.25 becomes "22-15.000S". Minutes are not rolled over into degrees here, unlike in
		// Geo2LatLongString.
		sLatflag = String.format("%02d-%06.3f", n,(t1-n)*60);
		if (latflag == 1) sLatflag += "N";
		else sLatflag += "S";
		t2 = Math.abs(myrecord.fLongitude);
		n = (int)t2;
		sLongflag = String.format("%03d-%06.3f", n,(t2-n)*60);
		if (longflag == 1) sLongflag += "E";
		else sLongflag += "W";
		sInfo = String.format("%s / %s %s", sInfo,sLatflag,sLongflag);
		sInfo = AdjustString(sInfo,holder.info.getTextSize(),nItemTextWidth);
		holder.info.setText(sInfo);

		// A selected row gets the highlight background and white text. An unselected row gets the
		// light background and grey text. In both cases the text turns black when the route's show
		// flag is set.
		if (position == m_SelectItem){
			convertView.setBackgroundColor(SEL_BACKGROUND_COLOR);
			holder.title.setTextColor(SEL_NOSHOWTEXT_COLOR);
			holder.info.setTextColor(SEL_NOSHOWTEXT_COLOR);
			if (myrecord.m_bShowFlag) {
				holder.title.setTextColor(SHOWTEXT_COLOR);
				holder.info.setTextColor(SHOWTEXT_COLOR);
			}
		} else {
			convertView.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
			holder.title.setTextColor(NOSHOWTEXT_COLOR);
			holder.info.setTextColor(NOSHOWTEXT_COLOR);
			if (myrecord.m_bShowFlag) {
				holder.title.setTextColor(SHOWTEXT_COLOR);
				holder.info.setTextColor(SHOWTEXT_COLOR);
			}
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
	}
}
