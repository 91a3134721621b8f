/*
 * A menu scroll view whose constructor registers seven items by index and turns the zoom seek
 * bar's command 1 into a command of the item at index 4, sent with that item's text ID, the seek
 * value and its close flag.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

public class NetShipMenuScrollView extends MenuScrollView {

	public NetShipMenuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.netshipmenu_scrollview);

		int i = 0; 

		// -1 means the item has no info or switch view.
		AppendToMenuItemList(i++, R.id.ImageItem11, R.id.TextItem11,-1, -1, true);
		AppendToMenuItemList(i++, R.id.ImageItem13, R.id.TextItem13, -1,-1, true);
		AppendToMenuItemList(i++, R.id.ImageItem12,R.id.TextItem12, R.id.ItemInfo12, R.id.MenuSwitch12, false);
		AppendToMenuItemList(i++, R.id.ImageItem21, R.id.TextItem21, -1,R.id.MenuSwitch21, false);
		AppendToMenuItemList(i++, R.id.ImageItem22, R.id.TextItem22, -1,-1, false);
		AppendToMenuItemList(i++, R.id.ImageItem23, R.id.TextItem23,-1, -1, true);
		AppendToMenuItemList(i++, R.id.ImageItem24, R.id.TextItem24,-1, -1, false);

	    SeekBarView seekbar = (SeekBarView) findViewById(R.id.MenuSeekBar22);
	    seekbar.setOnCommandListener(new SeekBarView.OnCommandListener() 
	    {
			public void OnCommand(int command, int value, int key) 
			{
				if (command == 1) 
				{
					// Index 4 is the fifth entry registered above.
					MenuItemA pMenuItem = GetMenuItemByPos(4);
					mCommand.OnCommand(pMenuItem.m_nTextItemID, value, pMenuItem.m_bCloseWhenCancel);
				}
			}
		});
	    
	    MakeListenerToSwitch();
	}
   
	/**
	 * Reports whether a window point lies inside the seek bar's visible rect.
	 */
	@Override
	boolean CheckInSeekBar(int x, int y)
	{
		Rect rcMotion = new Rect();
		SeekBarView seekbar = (SeekBarView) findViewById(R.id.MenuSeekBar22);
		seekbar.getGlobalVisibleRect(rcMotion);

		if (rcMotion.contains(x,y))
		{
			return true;
		}
		return false;
		
	}
  
}
