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

/**
 * Adapter for the backup file list. Each row shows the item's icon, its file name as title and
 * its info text. Rows are read from m_BackupFileItemList by position.
 */
class BackupListAdapter extends BaseAdapter {
	private final int   SHOWTEXT_COLOR = 0xff404040;		//显示的字符的颜色
	private final int   NOSEL_BACKGROUND_COLOR = 0xfff7f7f7;//没有寻址的背景颜色
	private final int   SEL_BACKGROUND_COLOR = 0xff63bfe2;	//寻址的背景颜色

	/**
	 * Position drawn with the selected background. The default -1 matches no row.
	 */
	public int m_SelectItem = -1;

	private Context nowcontext;					//当前的语境
	private LayoutInflater mInflater;			//布局服务
	public ArrayList<BackupFileItem> m_BackupFileItemList;
	/**
	 * Pixel width that both row texts are trimmed to. While it is 0 or less the texts are not
	 * trimmed.
	 */
	public int nItemTextWidth = 0;

	public BackupListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		m_BackupFileItemList = new ArrayList<BackupFileItem>();
		this.nowcontext = context;
	}

	public int getCount() {
		return m_BackupFileItemList.size();
	}

	public Object getItem(int arg0) {
		return m_BackupFileItemList.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	// 按宽度截短字符串，放不下时末尾加 "..."
	String AdjustString(String s,float fTextSize,float nTextWidth)
	{
		if(s == null)
			return "";
		if(nTextWidth <= 0)
			return s;
		Paint p = new Paint();
		p.setTextSize(fTextSize);
		if(p.measureText(s) <= nTextWidth)
			return s;

		String stemp;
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
		// The row layout is the one the track list uses (ItemImage, ItemTitle, ItemText).
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.tracklist_item, null);
			holder.img = (ImageView)convertView.findViewById(R.id.ItemImage);
			holder.title = (TextView)convertView.findViewById(R.id.ItemTitle);
			holder.info = (TextView)convertView.findViewById(R.id.ItemText);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		BackupFileItem item = m_BackupFileItemList.get(position);

		if(item.m_nIconID != 0)
			holder.img.setImageDrawable(nowcontext.getResources().getDrawable(item.m_nIconID));
		else
			holder.img.setImageDrawable(null);

		holder.title.setText(AdjustString(item.m_sFileName,holder.title.getTextSize(),nItemTextWidth));
		holder.info.setText(AdjustString(item.m_sInfo,holder.info.getTextSize(),nItemTextWidth));

		if(position == m_SelectItem)
			convertView.setBackgroundColor(SEL_BACKGROUND_COLOR);
		else
			convertView.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
		holder.title.setTextColor(SHOWTEXT_COLOR);
		holder.info.setTextColor(SHOWTEXT_COLOR);
		return convertView;
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
	}
}
