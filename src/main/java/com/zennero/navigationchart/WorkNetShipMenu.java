package com.zennero.navigationchart;

import android.content.Context;
import android.view.View;

//船队船位监控菜单工作
public class WorkNetShipMenu
{
	private Context nowcontext;
	private MyViewGroup myGroup;
	private CoverView coverview;
	private StartButtonView startbuttonview;
	private ChartSurfaceView chartsurface;
	private boolean m_bScreen_portrait;

	NetShipMenuLayout p_netshipmenulayout = null;

	public WorkNetShipMenu(Context context, MyViewGroup group, CoverView cover, StartButtonView startbutton,
			ChartSurfaceView view, boolean bScreen_portrait)
	{
		nowcontext = context;
		myGroup = group;
		coverview = cover;
		startbuttonview = startbutton;
		chartsurface = view;
		m_bScreen_portrait = bScreen_portrait;
	}

	void StartNetShipMenuWork()
	{
		NetShipMenuLayout netshipmenu = new NetShipMenuLayout(nowcontext, m_bScreen_portrait);
		p_netshipmenulayout = netshipmenu;
		netshipmenu.setOnCommandListener(new NetShipMenuLayout.OnCommandListener() {
			@Override
			public void OnCommand(int command, View view, int value, int showID)
			{
				if (command == -1)
				{
					myGroup.removeView(view);
					p_netshipmenulayout = null;
					startbuttonview.setVisibility(View.VISIBLE);
				}
			}
		});
		myGroup.addView(netshipmenu);
		netshipmenu.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), netshipmenu, 0);
	}
}
