/*
 * Registers the mark menu list's five items by position from the markmenu_scrollview layout. Seek
 * bar changes are forwarded through the inherited command listener as commands of item 2.
 * CheckInSeekBar tests a global point against the seek bar's visible rect.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

public class MarkMenuScrollView extends MenuScrollView {
	public MarkMenuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs,R.layout.markmenu_scrollview);
		AppendToMenuItemList(0,R.id.ImageItem01,R.id.TextItem01,-1,-1,true);
		AppendToMenuItemList(1,R.id.ImageItem11,R.id.TextItem11,-1,-1,true);
		AppendToMenuItemList(2,R.id.ImageItem12,R.id.TextItem12,-1,-1,false);
		AppendToMenuItemList(3,R.id.ImageItem21,R.id.TextItem21,-1,-1,true);
		AppendToMenuItemList(4,R.id.ImageItem22,R.id.TextItem22,-1,-1,true);
		((SeekBarView) findViewById(R.id.MenuSeekBar12)).setOnCommandListener(new SeekBarView.OnCommandListener() {	
		public void OnCommand(int nCommand, int nValue,int nUpFlag) {
				  // Only command 1 is forwarded, using item 2's text view ID as the position along
				  // with item 2's own close flag.
				  if(nCommand == 1){
					  MenuItemA pMenuItem = GetMenuItemByPos(2);
					  mCommand.OnCommand(pMenuItem.m_nTextItemID,nValue,pMenuItem.m_bCloseWhenCancel);
				  }
				}
		});  
		MakeListenerToSwitch();
	}
	boolean CheckInSeekBar(int xpos, int ypos) {
		Rect rect2 = new Rect();
		((SeekBarView) findViewById(R.id.MenuSeekBar12)).getGlobalVisibleRect(rect2);
		if (rect2.contains(xpos, ypos))
			return true;
		else
			return false;
	}
}
