/*
 * Binds a list of downloadable chart areas to rows of the downloadlist_item layout. Callers fill
 * the public m_DownLoadChartList, set nItemTextWidth to the title's pixel width and m_SelectItem
 * to the highlighted row, then refresh the list. getView reads each entry's status and byte
 * counters to choose a status text, icon, colour, percentage and size label.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

class ChartDownListAdapter extends BaseAdapter {
	
	private final int SHOWTEXT_COLOR = 0xff000000;
	private final int NOSHOWTEXT_COLOR = 0xffa0a0a0;
	private final int SEL_NOSHOWTEXT_COLOR = 0xffffffff;
	private final int NOSEL_BACKGROUND_COLOR = 0xfff7f7f7;
	private final int SEL_BACKGROUND_COLOR = 0xff63bfe2;
	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
		public TextView status;
		public ProgressBar progressbar;
		public TextView filesize;
		
	}
	/**
	 * -1 means no row is highlighted.
	 */
	public int m_SelectItem = -1;
	private LayoutInflater mInflater;
	private Context nowcontext;
	public ArrayList<DownLoadChartIndex> m_DownLoadChartList;
	/**
	 * Maximum title width in pixels passed to AdjustString. Left at 0, every non-empty name
	 * shrinks to an empty title, because even '...' is wider than 0.
	 */
	public int nItemTextWidth = 0;

	public ChartDownListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		m_DownLoadChartList = new ArrayList<DownLoadChartIndex>();
		nowcontext = context;
	}

	@Override
	public int getCount() {
		return m_DownLoadChartList.size();
	}

	/**
	 * Returns null, so item data is read from m_DownLoadChartList directly, as getView does.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	// Shortens the text until it fits the width, appending "..." when shortened
	String AdjustString(String szString, float fTextSize, float fwidth)
	{
		// Trims one character at a time from the end and measures again, returning the first cut
		// whose text plus '...' fits. If nothing fits, the empty string is returned. Example: a
		// 200 px name with a 150 px limit is cut until the shorter text and its ellipsis total at
		// most 150 px.
		Paint textfont = new Paint();
		textfont.setTextSize(fTextSize);
		float fShowWidth = textfont.measureText(szString);
		if (fShowWidth <= fwidth) return (szString);
		while (true)
		{
			int nlength = szString.length();
			if (nlength==0) return (szString);
			szString = szString.substring(0, nlength-1);
			fShowWidth = textfont.measureText(szString);
			if (fShowWidth <= fwidth)
			{
				String szShowString = szString + "...";
				if (textfont.measureText(szShowString) <= fwidth)
				{
					return (szShowString);
				}
			}
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;  
        if (convertView == null) {  
            holder=new ViewHolder();    
            convertView = mInflater.inflate(R.layout.downloadlist_item, null);
            holder.img = (ImageView) convertView.findViewById(R.id.ItemImage);
            holder.title = (TextView) convertView.findViewById(R.id.ItemTitle);
            holder.info = (TextView) convertView.findViewById(R.id.ItemText);
            holder.status = (TextView) convertView.findViewById(R.id.ItemStatus);
            holder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.filesize = (TextView) convertView.findViewById(R.id.ItemFileSize);
            convertView.setTag(holder);
            
        }else {
            holder = (ViewHolder) convertView.getTag();
            }

				DownLoadChartIndex pChartIndex = m_DownLoadChartList.get(position);
				//获得文字信息  
				String aword = String.format("%s",pChartIndex.m_sAreaName);
				float textsize = holder.title.getTextSize();
				aword=	AdjustString(aword, textsize, (float)nItemTextWidth);
				
				holder.title.setText(aword);
			
				
				String sinfo;
				String sinfostatus;
				float filesize = 0.0f;
				int ninfocolor = 0xffff0000;
				int imgID = R.drawable.ic_checkbox;
				int m_nPersent = 0;
				// status 3: downloading
				if (pChartIndex.m_nStatus == 3)
				{
					sinfostatus = String.format("下载中");
					// Statuses 3, 4, 5 and 6 share the rounded percentage of m_nCurDownBytes over
					// m_nTotalDownBytes, with 0 when the total is 0. Example: 512 of 1024 bytes
					// gives 100 × 0.5 + 0.5 = 50.5, truncated to 50.
					if (pChartIndex.m_nTotalDownBytes==0)
						m_nPersent = 0;
					else
						m_nPersent = (int)(100.0 * (float)pChartIndex.m_nCurDownBytes / (float)pChartIndex.m_nTotalDownBytes + 0.5);
					ninfocolor = 0xff208010;
					imgID = R.drawable.ic_download1;
				}
				else if (pChartIndex.m_nStatus == 4)
				{
					// Statuses 4 and 5 show the same error text but different icons, and they keep
					// the initial info colour.
					sinfostatus = String.format("错误");
					if (pChartIndex.m_nTotalDownBytes==0)
						m_nPersent = 0;
					else
						m_nPersent = (int)(100.0 * (float)pChartIndex.m_nCurDownBytes / (float)pChartIndex.m_nTotalDownBytes + 0.5);
					imgID = R.drawable.ic_error1;
				}
				else if (pChartIndex.m_nStatus == 5)
				{
					sinfostatus = String.format("错误");
					if (pChartIndex.m_nTotalDownBytes==0)
						m_nPersent = 0;
					else
						m_nPersent = (int)(100.0 * (float)pChartIndex.m_nCurDownBytes / (float)pChartIndex.m_nTotalDownBytes + 0.5);
					imgID = R.drawable.ic_error2;
				}
				// status 6: processing
				else if (pChartIndex.m_nStatus == 6)
				{
					sinfostatus = String.format("处理中");
					if (pChartIndex.m_nTotalDownBytes==0)
						m_nPersent = 0;
					else
						m_nPersent = (int)(100.0 * (float)pChartIndex.m_nCurDownBytes / (float)pChartIndex.m_nTotalDownBytes + 0.5);
					ninfocolor = 0xff208010;
					imgID = R.drawable.ic_process;
				}
				// status 8: installed
				else if (pChartIndex.m_nStatus == 8)
				{
					sinfostatus = String.format("已安装");
					m_nPersent = 100;
					ninfocolor = 0xffc08010;
					imgID = R.drawable.ic_chart;
				}
				else 
				{
					// Any other status, including unknown values, shows the preparing text at 0%.
					sinfostatus = String.format("准备中");
					ninfocolor = 0xffe0b000;
					imgID = R.drawable.ic_checkbox;
					m_nPersent = 0;
				}

				holder.img.setImageDrawable(nowcontext.getResources().getDrawable(imgID));
				holder.status.setText(sinfostatus);
				holder.status.setTextColor(ninfocolor);
				
				if (m_nPersent<0)
				{
					holder.info.setText("");
				}
				else
				{
					// %3d pads to three characters, so 7 becomes '  7%'.
					sinfo = String.format("%3d", m_nPersent)+"%";
					holder.info.setText(sinfo);			
					holder.progressbar.setProgress(m_nPersent);
				}
				// With no download total yet, m_nFileSize is shown and read as kilobytes: 2048
				// gives 2048/1024 = 2.00MB, and values under 1000 are shown in KB.
				if (pChartIndex.m_nTotalDownBytes == 0)
				{			
					if (pChartIndex.m_nFileSize==0)
					{
						sinfo = "";
					}
					else
					{
						filesize = pChartIndex.m_nFileSize;
						if (filesize>=102400)
							sinfo = String.format("%3dMB", (int)((pChartIndex.m_nFileSize/1024)+0.5));
						else if (filesize>=10240)
							sinfo = String.format("%4.1fMB", ((float)filesize/1024));
						else if (filesize>=1000)
							sinfo = String.format("%4.2fMB", ((float)filesize/1024));
						else
							sinfo = String.format("%3dKB", (int)filesize);
					}
				}
				else
				{
					// Once a total exists, it is scaled from bytes: 5,000,000 is at least
					// 1,024,000 and shows as 4.77MB, while 500 shows as 500B.
					filesize = pChartIndex.m_nTotalDownBytes;
					if (filesize>=104857600.0f)
						sinfo = String.format("%3dMB", (int)((filesize/1024/1024)+0.5));
					else if (filesize>=10485760.0f)
						sinfo = String.format("%4.1fMB", ((float)filesize/1024/1024));
					else if (filesize>=1024000.0f)
						sinfo = String.format("%4.2fMB", ((float)filesize/1024/1024));
					else if (filesize>=102400.0f)
						sinfo = String.format("%3dKB", (int)((filesize/1024)+0.5));
					else if (filesize>=10240.0f)
						sinfo = String.format("%4.1fKB", ((float)filesize/1024));
					else if (filesize>=1000.0f)
						sinfo = String.format("%4.2fKB", ((float)filesize/1024));
					else
						sinfo = String.format("%3dB", (int)((filesize)+0.5));
				}
				holder.filesize.setText(sinfo);	
		
		        // Title and info colours are set in both branches because recycled rows keep
		        // whatever colours they last had; only the background marks the selection.
		        if (position == m_SelectItem)
		        {
		        	convertView.setBackgroundColor(SEL_BACKGROUND_COLOR);
		        	holder.title.setTextColor(SHOWTEXT_COLOR);
		        	holder.info.setTextColor(SHOWTEXT_COLOR);
		        }
		        else
		        {
		        	convertView.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
		        	holder.title.setTextColor(SHOWTEXT_COLOR);
		        	holder.info.setTextColor(SHOWTEXT_COLOR);
		        }
		

		return convertView;
		

	}

}
