/*
 * Feeds a list view with one row per MarkClass in m_MarkClassList, showing the mark's icon, a
 * numbered info line and a line with its creation time and position in degrees and minutes.
 * Callers fill m_MarkClassList, set nItemTextWidth to the text width in pixels, and set
 * m_SelectItem to highlight a row. Rows are recycled through a ViewHolder kept in each view's tag,
 * and both text lines are cut to fit with AdjustString.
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

class MarkListAdapter extends BaseAdapter {

	public int m_SelectItem = -1;
	public ArrayList<MarkClass> m_MarkClassList;

	/**
	 * Thirty icons: indexes 0 to 23 match MarkFlag's icon numbers, and 24 to 29 serve hidden
	 * marks.
	 */
	private int[] m_IconResID;
	private int m_IconResIDCount;

	private Context nowcontext;

	private LayoutInflater mInflater;

	private final int SHOWTEXT_COLOR = 0xff000000;
	private final int NOSHOWTEXT_COLOR = 0xffa0a0a0;
	private final int SEL_NOSHOWTEXT_COLOR = 0xffffffff;
	private final int NOSEL_BACKGROUND_COLOR = 0xffF7F7F7;
	private final int SEL_BACKGROUND_COLOR = 0xff63BFE2;

	/**
	 * Pixel width for AdjustString; while it stays 0, every non-empty line is cut down to an empty
	 * string.
	 */
	public int nItemTextWidth = 0;

	public MarkListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);

		m_MarkClassList = new ArrayList<MarkClass>();
		nowcontext = context;
		m_IconResIDCount = 30;
		m_IconResID = new int[m_IconResIDCount];

		m_IconResID[0] = R.drawable.ic_mark1;
		m_IconResID[1] = R.drawable.ic_mark2;
		m_IconResID[2] = R.drawable.ic_mark3;
		m_IconResID[3] = R.drawable.ic_mark4;
		m_IconResID[4] = R.drawable.ic_mark5;
		m_IconResID[5] = R.drawable.ic_mark6;
		m_IconResID[6] = R.drawable.ic_mark7;
		m_IconResID[7] = R.drawable.ic_mark8;
		m_IconResID[8] = R.drawable.ic_mark9;
		m_IconResID[9] = R.drawable.ic_mark10;
		m_IconResID[10] = R.drawable.ic_mark11;
		m_IconResID[11] = R.drawable.ic_mark12;
		m_IconResID[12] = R.drawable.ic_mark13;
		m_IconResID[13] = R.drawable.ic_mark14;
		m_IconResID[14] = R.drawable.ic_mark15;
		m_IconResID[15] = R.drawable.ic_mark16;
		m_IconResID[16] = R.drawable.ic_mark17;
		m_IconResID[17] = R.drawable.ic_mark18;
		m_IconResID[18] = R.drawable.ic_mark19;
		m_IconResID[19] = R.drawable.ic_mark20;
		m_IconResID[20] = R.drawable.ic_mark21;
		m_IconResID[21] = R.drawable.ic_mark22;
		m_IconResID[22] = R.drawable.ic_mark23;
		m_IconResID[23] = R.drawable.ic_mark24;
		m_IconResID[24] = R.drawable.ic_mark51;
		m_IconResID[25] = R.drawable.ic_mark52;
		m_IconResID[26] = R.drawable.ic_mark53;
		m_IconResID[27] = R.drawable.ic_mark54;
		m_IconResID[28] = R.drawable.ic_mark55;
		m_IconResID[29] = R.drawable.ic_mark56;
	}

	public int getCount() {

		return m_MarkClassList.size();
	}

	/**
	 * auto sub stringbuff and add "..."
	 * 
	 * @param oristring 原字符集
	 * @param textsize 字体大小
	 * @param textwidth 显示设置的长度
	 */
	String AdjustString(String oristring, float textsize, float textwidth) {
		Paint tmppainter = new Paint();
		tmppainter.setTextSize(textsize);

		float width;
		width = tmppainter.measureText(oristring);

		if (width <= textwidth)
			return oristring;

		// Drops one trailing character at a time until the shorter text plus "..." fits, e.g. an
		// overlong " 3. Harbour" may become " 3. Harb...". If even "..." cannot fit, the loop runs
		// down to the empty string and returns it.
		while (true) {
			int nlen = oristring.length();
			if (nlen == 0)
				break;
			oristring = oristring.substring(0, nlen - 1);
			width = tmppainter.measureText(oristring);
			if (width <= textwidth) {
				String sTrimmed = oristring + "...";
				width = tmppainter.measureText(sTrimmed);
				if (width <= textwidth)
					return sTrimmed;
			}
		}
		return oristring;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View myView = null;
		// A row is inflated only when no recycled view is offered; its child views are cached in a
		// ViewHolder tag so reuse skips findViewById.
		if (convertView == null) {

			holder = new ViewHolder();
			myView = mInflater.inflate(R.layout.marklist_item, null);
			holder.img = (ImageView) myView.findViewById(R.id.ItemImage);

			holder.title = (TextView) myView.findViewById(R.id.ItemTitle);

			holder.info = (TextView) myView.findViewById(R.id.ItemText);

			myView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
			myView = convertView;
		}

		MarkClass curmark = m_MarkClassList.get(position);

		int nItemIdx = curmark.m_nIconNo;
		// Icon numbers outside 0 to 23 fall back to the first icon.
		int nTotal = 24;
		if (nItemIdx < 0 || nItemIdx >= nTotal)
			nItemIdx = 0;

		int nIconNo = 0;

		if (curmark.m_bShowFlag == true)
			nIconNo = m_IconResID[nItemIdx];
		else {
			// Hidden marks use one of the six icons at 24 to 29, chosen by icon number mod 6; e.g.
			// icon 13 maps to m_IconResID[25].
			nItemIdx = nItemIdx % 6;
			nIconNo = m_IconResID[24 + nItemIdx];
		}

		holder.img.setImageDrawable(nowcontext.getResources().getDrawable(
				nIconNo));

		Time now_t = new Time();
		// Casting to long before multiplying keeps the seconds-to-milliseconds conversion from
		// overflowing int.
		now_t.set((long) curmark.m_CreateTime * 1000);
		int year = now_t.year;
		int month = now_t.month; // 0-11
		int day = now_t.monthDay; // 1-31
		String strTime = String.format("%d-%02d-%02d %02d:%02d", year,
				month + 1, day, now_t.hour, now_t.minute);
		String sTmpInfo;
		// Row numbers are 1-based, and an empty info string is shown as a fixed placeholder.
		if (curmark.m_sInfo.isEmpty())
			sTmpInfo = String.format("%2d. %s", position + 1, "(空)");
		else
			sTmpInfo = String.format("%2d. %s", position + 1, curmark.m_sInfo);
		sTmpInfo = AdjustString(sTmpInfo, holder.title.getTextSize(),
				nItemTextWidth);
		holder.title.setText(sTmpInfo);

		boolean bNSFlag = true;
		boolean bEWFlag = true;

		if (curmark.m_latitude < 0)
			bNSFlag = false;

		// Shown as degrees and decimal minutes with a hemisphere letter, e.g. latitude -31.5
		// becomes 31-30.000S and longitude 121.25 becomes 121-15.000E.
		double latitude = Math.abs(curmark.m_latitude);

		int nDegree = (int) latitude;
		float miutes = (float) ((latitude - nDegree) * 60);

		String nNsFlag = String.format("%02d-%06.3f", nDegree, miutes);
		if (bNSFlag == true)
			nNsFlag += "N";
		else
			nNsFlag += "S";

		if (curmark.m_longitude < 0)
			bEWFlag = false;

		double longtitude = Math.abs(curmark.m_longitude);

		nDegree = (int) longtitude;
		miutes = (float) ((longtitude - nDegree) * 60);

		String nEwFlag = String.format("%03d-%06.3f", nDegree, miutes);

		if (bEWFlag == true)
			nEwFlag += "E";
		else
			nEwFlag += "W";

		String strItemString = String.format("%s / %s %s", strTime, nNsFlag,
				nEwFlag);

		strItemString = AdjustString(strItemString, holder.info.getTextSize(),
				nItemTextWidth);

		holder.info.setText(strItemString);
		// 背景颜色 1.选中 -- 整条变色
		// 2.否则 -- 浅灰色背景
		if (position == this.m_SelectItem) {

			myView.setBackgroundColor(SEL_BACKGROUND_COLOR);
			holder.title.setTextColor(SEL_NOSHOWTEXT_COLOR);
			holder.info.setTextColor(SEL_NOSHOWTEXT_COLOR);
			if (curmark.m_bShowFlag == true) {
				holder.title.setTextColor(SHOWTEXT_COLOR);
				holder.info.setTextColor(SHOWTEXT_COLOR);
			}

		} else {
			myView.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
			holder.title.setTextColor(NOSHOWTEXT_COLOR);
			holder.info.setTextColor(NOSHOWTEXT_COLOR);

			if (curmark.m_bShowFlag == true) {
				holder.title.setTextColor(SHOWTEXT_COLOR);
				holder.info.setTextColor(SHOWTEXT_COLOR);
			}
		}

		return myView;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches one row's child views and is stored as that row's tag.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
	}
}
