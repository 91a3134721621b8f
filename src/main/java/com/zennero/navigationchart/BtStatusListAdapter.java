/*
 * Binds a list of BtDeviceStatus entries to rows of the bluetoothlist_item layout, one row per
 * entry in m_BtDeviceStatusList, which callers fill and edit directly. getView reuses row views
 * through a ViewHolder tag, picks an icon from the device type, trims the name to nItemTextWidth
 * with AdjustString, colors the text by bonded and active state, maps the status code to a label
 * and color, and highlights the row at m_SelectItem. Each bound switch reports a toggle back by
 * finding its entry by ID, updating m_bSwitch, and forwarding command 2 with the list index to the
 * adapter's OnCommandListener.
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

class BtStatusListAdapter extends BaseAdapter 
{
	private OnCommandListener mCommand = null;
	private LayoutInflater mInflater;
	/**
	 * Shared with callers, who add and change entries directly; getCount and getView read it on
	 * every call.
	 */
	public ArrayList<BtDeviceStatus> m_BtDeviceStatusList;
	private final int SHOWTEXT_COLOR = 0xff000000;
	private final int NOSHOWTEXT_COLOR = 0xffa0a0a0;

	private final int SEL_NOSHOWTEXT_COLOR = 0xffffffff;
	private final int NOSEL_BACKGROUND_COLOR = 0xfff7f7f7;
	private final int SEL_BACKGROUND_COLOR = 0xff63bfe2;
	private Context nowcontext;
	/**
	 * Pixel width that names are trimmed to; while it stays 0 every non-empty name becomes an
	 * empty string, because even "..." alone is wider than 0.
	 */
	public int nItemTextWidth = 0;
	private int nIndex;

	/**
	 * Position of the highlighted row; -1 matches no position, so no row is highlighted.
	 */
	public int m_SelectItem = -1;
	
	public interface OnCommandListener
	{
		void OnCommand(int command,int nIndex);
	};
	
	public void setOnCommandListener(OnCommandListener onCommandListener)
	{
		mCommand = onCommandListener;
	}
	
	public BtStatusListAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
		m_BtDeviceStatusList = new ArrayList<BtDeviceStatus>();
		nowcontext = context;
	}

	public int getCount()
	{
		return m_BtDeviceStatusList.size();
	}
	
	/**
	 * Returns strSrc unchanged if it fits fWidth at text size fSize; otherwise drops one trailing
	 * character at a time until the shortened text plus "..." fits, and returns that. If nothing
	 * fits, the string shrinks to empty and the empty string is returned.
	 */
	String AdjustString(String strSrc,float fSize,float fWidth)
	{
		float fLength = 0;
		Paint testPaint = new Paint();
		testPaint.setTextSize(fSize);
		fLength = testPaint.measureText(strSrc);
		
		if(fLength <= fWidth) return strSrc;
				
		while(true)
		{
			int nLength = strSrc.length();		
			if(nLength == 0)
			{
				return strSrc;
			}
			strSrc = strSrc.substring(0, nLength-1);
			fLength = testPaint.measureText(strSrc);
			if(fLength <= fWidth)
			{
				String strShow = strSrc + "...";
				fLength = testPaint.measureText(strShow);
				if(fLength <= fWidth)
				{
					return strShow;
				}
			}

		}
		
	}
	
	public final class ViewHolder 
	{
	    public ImageView img;
	    public TextView  btname;
	    public TextView  btaddress;
	    public TextView  btstatus;
	    public SwitchView btswitch;
	    public WorkingFlagView btworking;
	}
	
	
	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		// First use of this row slot: inflate the layout and cache its child views in a ViewHolder
		// tag, so recycled rows skip the findViewById lookups.
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.bluetoothlist_item, null);

			holder.img = (ImageView) convertView.findViewById(R.id.ItemImage);
			holder.btname = (TextView) convertView.findViewById(R.id.ItemTitle);
			holder.btaddress = (TextView)convertView.findViewById(R.id.ItemText);
			holder.btstatus = (TextView)convertView.findViewById(R.id.ItemStatusText);
			holder.btswitch = (SwitchView)convertView.findViewById(R.id.ItemSwitch);
			holder.btworking = (WorkingFlagView)convertView.findViewById(R.id.ItemWorking);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		BtDeviceStatus btDeviceStatus = m_BtDeviceStatusList.get(position);
		int iconId = -1;
		
		// The icon comes from m_nDeviceType; any value outside 0 to 3 gets ic_null, so iconId is
		// never -1 when it is checked below.
		switch(btDeviceStatus.m_nDeviceType)
		{
			case 0://GPS;
				iconId = R.drawable.ic_gps;
				break;
			case 1://AIS;
				iconId = R.drawable.ic_ais;
				break;
			case 2://ARPA;
				iconId = R.drawable.ic_arpa;
				break;
			case 3://BLUETOOTH;
				iconId = R.drawable.ic_bluetooth;
				break;
				
			default:
				iconId =R.drawable.ic_null;
				break;
		}
		if(iconId != -1)
			holder.img.setImageDrawable(nowcontext.getResources().getDrawable((iconId)));
		
		int nColor = SHOWTEXT_COLOR;
	
		holder.btaddress.setText(btDeviceStatus.m_sDeviceAddress);
	
		// The name is measured at the title view's own text size, so the trim matches what the row
		// actually draws.
		float fTextSize = holder.btname.getTextSize();
		String strAddress = AdjustString(btDeviceStatus.m_sDeviceName,fTextSize,nItemTextWidth);
		
	    holder.btname.setText(strAddress);
	    
	    // Bonded and active names are dark gray, bonded but inactive names light gray, and
	    // unbonded names blue; the working flag is enabled and given m_nWork only for bonded
	    // devices.
	    if(btDeviceStatus.m_bBonded == true)
	    {
	    	if(btDeviceStatus.m_bActivity == true)
			{
	    		nColor = 0xff202020;
			}
			else
			{
				nColor = NOSHOWTEXT_COLOR;
			}
	    	holder.btworking.SetEnableWindow(true);
	    	holder.btworking.setwork(btDeviceStatus.m_nWork);
	     }
	    else
	    {
	    	nColor = 0xff0000c0;
	    	holder.btworking.SetEnableWindow(false);
	    }
	
	    holder.btname.setTextColor(nColor);
	    holder.btaddress.setTextColor(nColor);
	    
	    // A negative device type hides the switch; otherwise the switch shows the entry's
	    // m_bSwitch state. The view ID is set either way so the toggle callback below can find the
	    // entry.
	    if(btDeviceStatus.m_nDeviceType < 0)
	    	holder.btswitch.ShowWindow(false);
	    else
	    {
	    	holder.btswitch.ShowWindow(true);
	    	holder.btswitch.SetSwitchStatus(btDeviceStatus.m_bSwitch);
	    }
	    holder.btswitch.SetViewID(btDeviceStatus.m_nID);
	    
		String strStatus = "";
		int nStatusColor =0xffe00000;

		// Each listed status code sets its own label and color, replacing the initial red; any
		// other code falls to the default label and color.
		switch(btDeviceStatus.m_nStatus)
		{
			case 101:
				strStatus = "停用";
				nStatusColor = 0xff0000b5;
				break;
			case 104:	
				strStatus = "连接........";
				nStatusColor = 0xff0000b5;
				break;
			case 105:
				strStatus = "连接失败";
				nStatusColor = 0xffe00000;
				break;
			case 106:
				strStatus = "连接成功";
				nStatusColor = 0xff513d00;
				break;
			case 107:
				strStatus = "读数错误";
				nStatusColor = 0xffe00000;
				break;
			case 108:
				strStatus = "数据错误";
				nStatusColor = 0xffe00000;
				break;
			case 109:
				strStatus = "数据正常";
				nStatusColor = 0xff005800;
				break;
			case 110:
				strStatus = "蓝牙中断";
				nStatusColor = 0xffe00000;
				break;
			case 111:
				strStatus = "关闭";
				nStatusColor = 0xff005800;
				break;
			case 112:
				strStatus = "自动关闭";
				nStatusColor = 0xff005800;
				break;
			case 120:
				strStatus = "未配对";
				nStatusColor = 0xffd00000;
				break;
			case 121:
				strStatus = "配对中......";
				nStatusColor = 0xff0000b5;
				break;
			case 122:
				strStatus = "已配对";
				nStatusColor = 0xff005800;
				break;
			case -2:
				strStatus = "配对错误";
				nStatusColor = 0xffe00000;
				break;
			default:
				strStatus = "未知状态 ";
				nStatusColor = 0xff513d00;
				break;
		}
		holder.btstatus.setText(strStatus);
		holder.btstatus.setTextColor(nStatusColor);
		
		// The background is set in both branches because a recycled row may still carry the other
		// color.
		if(position == m_SelectItem)
		{
			convertView.setBackgroundColor(SEL_BACKGROUND_COLOR);
		}
		else
		{
			convertView.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
		}

	    // A new listener is attached on every bind, since the same switch may now belong to a
	    // different entry.
	    holder.btswitch.setOnCommandListener(new SwitchView.OnCommandListener()
		{
			// Finds the entry by m_nID, the value passed to SetViewID when the row was bound,
			// rather than by position; if no entry has that ID the toggle is ignored. Command 0
			// turns the switch off and any other command turns it on, then command 2 and the
			// entry's index go to the adapter's listener.
			public void OnCommand(int command, int nID) 
			{
				int nIndex = -1;
				int nCount = m_BtDeviceStatusList.size();
				BtDeviceStatus btstatus = null;
				for(int i = 0;i < nCount;i++)
				{
					btstatus = m_BtDeviceStatusList.get(i);
					if(btstatus.m_nID == nID)
					{
						nIndex = i;
						break;
					}
				}
				if(nIndex < 0) return;

				if(command == 0)
					btstatus.m_bSwitch = false;
				else
					btstatus.m_bSwitch = true;
				
				m_BtDeviceStatusList.set(nIndex, btstatus);
				mCommand.OnCommand(2, nIndex);
			}

		});
		
		
		return convertView;
	}
	
}
