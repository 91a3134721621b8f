/*
 * Builds list rows for the chart areas held in the public m_ChartAreaIndexList. Each row shows a
 * status icon and a colored label chosen from m_nStatus, a numbered area name, and an info line.
 * The info line holds the area number, the file size and the center of the area's bounds in
 * degrees and minutes. Both text lines are cut with an ellipsis to fit nItemTextWidth, and the row
 * at m_SelectItem gets the selected background.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class ChartAreaListAdapter extends BaseAdapter {
	private Context nowcontext;

	private LayoutInflater mInflater;
	public ArrayList<ChartAreaIndex> m_ChartAreaIndexList;
	/**
	 * The default -1 matches no position, so no row is highlighted until it is set.
	 */
	public int m_SelectItem = -1;

	private final int SHOWTEXT_COLOR = android.graphics.Color.BLACK;
	private final int NOSHOWTEXT_COLOR = (int)0xffa0a0a0;
	private final int SEL_NOSHOWTEXT_COLOR = android.graphics.Color.WHITE;
	private final int NOSEL_BACKGROUND_COLOR = (int)0xfff7f7f7;
	private final int SEL_BACKGROUND_COLOR = (int)0xff63bfe2;
	/**
	 * Pixel width that both text lines are trimmed to. At 0, AdjustString cuts any nonempty text
	 * down to an empty string, because even "..." is wider than 0.
	 */
	public int nItemTextWidth = 0;

	public ChartAreaListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		m_ChartAreaIndexList = new ArrayList<ChartAreaIndex>();
		nowcontext = context;
	}

	@Override
	public int getCount() {
		return m_ChartAreaIndexList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Adds 0.5 before truncating to round to the nearest minute, and carries into degrees when the
	 * minutes reach 60. For example, 12.5 gives "12°30'N" and -0.25 gives "00°15'S"; 0 counts as
	 * north.
	 */
	String	LatitudeToString(float dLat){
		int		nDegField;
		double	dMins;
		int	i;
		boolean	bNorth	= dLat >= 0;

		dLat	= Math.abs(dLat);
		nDegField	= (int)dLat;
		dMins	= (dLat - nDegField) * 60.0f + 0.5;			// round to minutes
		i	= (int)dMins;
		if(i >= 60){	i -= 60;	nDegField++;	}
		String str = String.format("%02d°%02d'", nDegField, i);
		if(bNorth == true)	str += "N";
		else				str += "S";
		return	str;

	}

	/**
	 * Uses the same rounding as LatitudeToString with three-digit degrees, so 121.75 gives
	 * "121°45'E" and negative values end in W.
	 */
	String	LongitudeToString(float dLon){
		int		nDegField;
		double	dMins;
		int		i;
		boolean	bEast	= dLon >= 0;

		dLon	= Math.abs(dLon);
		nDegField	= (int)dLon;
		dMins	= (dLon - nDegField) * 60.0f + 0.5;			// round to minutes
		i	= (int)dMins;
		if(i >= 60){	i -= 60;	nDegField++;	}
		String str = String.format("%03d°%02d'", nDegField, i);
		if(bEast == true)	str += "E";
		else				str += "W";
		return	str;
	}

	/**
	 * Returns str unchanged if it fits. Otherwise it drops one trailing character at a time until
	 * the text plus "..." fits within sWidth, and returns an empty string if nothing fits. A new
	 * Paint set to fontsize measures every candidate.
	 */
	String AdjustString(String str, float fontsize, float sWidth){
		Paint paint = new Paint();
		paint.setTextSize(fontsize);
		if(paint.measureText(str) <= sWidth) return str;
		while(true) {
			int nLen = str.length();
			if(nLen == 0)	return str;
			str = str.substring(0, nLen - 1);
			if(paint.measureText(str) <= sWidth){
				String sDots = str + "...";
				if(paint.measureText(sDots) <= sWidth)
					return sDots;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row carries its ViewHolder in its tag, so findViewById runs only when a row
		// is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chartarealist_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.ItemImage);
			holder.title = (TextView) convertView.findViewById(R.id.ItemTitle);
			holder.info = (TextView) convertView.findViewById(R.id.ItemText);
			holder.status = (TextView) convertView.findViewById(R.id.ItemStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChartAreaIndex com = m_ChartAreaIndexList.get(position);

		//set status description
		int nStatus = com.m_nStatus;
		String sStatus;
		int nColor;
		int	nStatusImg;
		// Statuses 0, 1, 3, 4, 5, 6 and 8 each get their own label, color and icon, and every
		// other value, including 2 and 7, falls to the last branch. Statuses 4 and 5 share a label
		// and color but use different icons.
		if(nStatus == 0){
			sStatus = String.format("");
			nColor = 0xFFffffff;
			nStatusImg = R.drawable.ic_checkboxnull;
		}else if(nStatus == 1){
			sStatus = String.format("选择");
			nColor = 0xFF208010;
			nStatusImg = R.drawable.ic_checkbox;
		}else if(nStatus == 3){
			sStatus = String.format("下载中");
			nColor = 0xFF208010;
			nStatusImg = R.drawable.ic_download1;
		}else if(nStatus == 4){
			sStatus = String.format("错误");
			nColor = 0xFFff0000;
			nStatusImg = R.drawable.ic_error1;
		}else if(nStatus == 5){
			sStatus = String.format("错误");
			nColor = 0xFFff0000;
			nStatusImg = R.drawable.ic_error2;
		}else if(nStatus == 6){
			sStatus = String.format("处理中");
			nColor = 0xFF208010;
			nStatusImg = R.drawable.ic_process;
		}else if(nStatus == 8){
			sStatus = String.format("已安装");
			nColor = 0xFFc08010;
			nStatusImg = R.drawable.ic_chart;
		}else {
			sStatus = String.format("未知");
			nColor = 0xFFe0b000;
			nStatusImg = R.drawable.ic_null;
		}
		holder.img.setImageDrawable(nowcontext.getResources().getDrawable(nStatusImg));
		holder.status.setText(sStatus);
		holder.status.setTextColor(nColor);

		//set name
		String sTitle = String.format("%d. %s", (position + 1), com.m_sAreaName);
		sTitle = AdjustString(sTitle, holder.title.getTextSize(), nItemTextWidth);
		holder.title.setText(sTitle);

		//set info: area no, position, file size...
		float mlat = com.m_dTop / 2 + com.m_dBottom / 2;
		float mlon = com.m_dLeft / 2 + com.m_dRight / 2;
		String sText;
		String sAreaNo = com.m_sAreaNo;
		String sLat = this.LatitudeToString(mlat);
		String sLon = this.LongitudeToString(mlon);
		String sSize;
		// Sizes are formatted by range. For example, 204800 rounds to "200MB", 20480 gives
		// "20.0MB", 1000 gives "0.98MB", and values under 1000 print with KB; 0 leaves the size
		// field empty.
		if(com.m_FileSize == 0)
			sSize = "";
		else {
			if(com.m_FileSize >= 100 * 1024) {
				int n = (int)(com.m_FileSize / 1024.0 + 0.5);
				sSize = String.format("%3dMB", n);
			} else if(com.m_FileSize >= 10 * 1024) {
				float f = (float) com.m_FileSize / 1024;
				sSize = String.format("%4.1fMB", f);
			} else if(com.m_FileSize >= 1000) {
				float f = (float) com.m_FileSize / 1024;
				sSize = String.format("%4.2fMB", f);
			} else {
				sSize = String.format("%3dKB", com.m_FileSize);
			}
		}
		sText = String.format("%s / %s / %s %s", sAreaNo, sSize, sLat, sLon);
		sText = AdjustString(sText, holder.info.getTextSize(), nItemTextWidth);
		holder.info.setText(sText);

		// The selected row gets SEL_BACKGROUND_COLOR with SEL_NOSHOWTEXT_COLOR text, and other
		// rows get NOSHOWTEXT_COLOR text. Statuses 1, 3, 4, 5, 6 and 8 then override both lines to
		// SHOWTEXT_COLOR, so only status 0 and unrecognized statuses keep the other text colors.
		if (position == m_SelectItem) {
			convertView.setBackgroundColor(SEL_BACKGROUND_COLOR);
			holder.title.setTextColor(SEL_NOSHOWTEXT_COLOR);
			holder.info.setTextColor(SEL_NOSHOWTEXT_COLOR);
			if(nStatus == 1 || nStatus == 3 || nStatus == 4 || nStatus == 5 || nStatus == 6 || nStatus == 8){
				holder.title.setTextColor(SHOWTEXT_COLOR);
				holder.info.setTextColor(SHOWTEXT_COLOR);
			}
		} else {
			convertView.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
			holder.title.setTextColor(NOSHOWTEXT_COLOR);
			holder.info.setTextColor(NOSHOWTEXT_COLOR);
			if(nStatus == 1 || nStatus == 3 || nStatus == 4 || nStatus == 5 || nStatus == 6 || nStatus == 8){
				holder.title.setTextColor(SHOWTEXT_COLOR);
				holder.info.setTextColor(SHOWTEXT_COLOR);
			}
		}

		return convertView;
	}

	/* class ViewHolder */
	public final class ViewHolder {
		public ImageView img;		//image
		public TextView title;		//area name
		public TextView info;		//position, area no., file size and so on.
		public TextView status;		//select, download, downloading, install, etc.
	}
}
