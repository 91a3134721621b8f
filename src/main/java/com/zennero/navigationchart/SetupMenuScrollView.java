/*
 * Builds the setup menu from the setupmenu_scrollview layout by appending 28 rows to the parent
 * menu and wiring two seek bars to the shared mCommand callback. Each row is appended with its
 * position and the view ids of its image, its text, an optional info view and an optional switch.
 * A seek bar command is forwarded under the text id of the row at a fixed position, so positions
 * and seek bars must stay paired. CheckInSeekBar lets callers test whether a screen point lies
 * over either seek bar.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

public class SetupMenuScrollView extends MenuScrollView  {

	public SetupMenuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.setupmenu_scrollview);

		// Positions run 0 to 27 in append order, and -1 fills the info or switch slot wherever the
		// row has no such id.
		AppendToMenuItemList(  0, R.id.ImageItem11, R.id.TextItem11, -1, -1, false);
		AppendToMenuItemList(  1, R.id.ImageItem12, R.id.TextItem12, -1, -1, false);
		AppendToMenuItemList(  2, R.id.ImageItem13, R.id.TextItem13, R.id.ItemInfo13, -1, false);
		AppendToMenuItemList(  3, R.id.ImageItem14, R.id.TextItem14, -1, R.id.MenuSwitch14, false);
		AppendToMenuItemList(  4, R.id.ImageItem15, R.id.TextItem15, -1, R.id.MenuSwitch15, false);
		AppendToMenuItemList(  5, R.id.ImageItem16, R.id.TextItem16, -1, R.id.MenuSwitch16, false);
		AppendToMenuItemList(  6, R.id.ImageItem17, R.id.TextItem17, -1, -1, false);
		AppendToMenuItemList(  7, R.id.ImageItem18, R.id.TextItem18, -1, -1, true);
		AppendToMenuItemList(  8, R.id.ImageItem21, R.id.TextItem21, -1, R.id.MenuSwitch21, false);
		AppendToMenuItemList(  9, R.id.ImageItem23, R.id.TextItem23, -1, R.id.MenuSwitch23, false);
		AppendToMenuItemList( 10, R.id.ImageItem24, R.id.TextItem24, -1, R.id.MenuSwitch24, false);
		AppendToMenuItemList( 11, R.id.ImageItem25, R.id.TextItem25, -1, R.id.MenuSwitch25, false);
		AppendToMenuItemList( 12, R.id.ImageItem31, R.id.TextItem31, R.id.ItemInfo31, R.id.MenuSwitch31, false);
		AppendToMenuItemList( 13, R.id.ImageItem32, R.id.TextItem32, R.id.ItemInfo32, -1, false);
		AppendToMenuItemList( 14, R.id.ImageItem41, R.id.TextItem41, R.id.ItemInfo41, R.id.MenuSwitch41, false);
		AppendToMenuItemList( 15, R.id.ImageItem42, R.id.TextItem42, -1, -1, true);
		AppendToMenuItemList( 16, R.id.ImageItem43, R.id.TextItem43, R.id.ItemInfo43, -1, true);
		AppendToMenuItemList( 17, R.id.ImageItem61, R.id.TextItem61, -1, R.id.MenuSwitch61, false);
		AppendToMenuItemList( 18, R.id.ImageItem62, R.id.TextItem62, -1, R.id.MenuSwitch62, false);
		AppendToMenuItemList( 19, R.id.ImageItem63, R.id.TextItem63, -1, -1, true);
		AppendToMenuItemList( 20, R.id.ImageItem64, R.id.TextItem64, R.id.ItemInfo64, -1, false);
		AppendToMenuItemList( 21, R.id.ImageItem65, R.id.TextItem65, R.id.ItemInfo65, -1, false);
		AppendToMenuItemList( 22, R.id.ImageItem66, R.id.TextItem66, -1, R.id.MenuSwitch66, false);
		AppendToMenuItemList( 23, R.id.ImageItem67, R.id.TextItem67, -1, -1, true);
		AppendToMenuItemList( 24, R.id.ImageItem68, R.id.TextItem68, -1, -1, false);
		AppendToMenuItemList( 25, R.id.ImageItem69, R.id.TextItem69, -1, -1, true);
		AppendToMenuItemList( 26, R.id.ImageItem71, R.id.TextItem71, -1, -1, false);
		AppendToMenuItemList( 27, R.id.ImageItem72, R.id.TextItem72, -1, -1, false);
		

		((SeekBarView)findViewById(R.id.MenuSeekBar12)).setOnCommandListener( new SeekBarView.OnCommandListener() {
			public void OnCommand(int CommandID,int param, int param2) {
				// Only command 1 is forwarded. Position 1 is the TextItem12 row, so mCommand
				// receives that text id, the listener's param and the row's m_bCloseWhenCancel.
				// Reordering the appends above would send the command under the wrong row.
				if (CommandID==1)
				{
					MenuItemA Item= GetMenuItemByPos(1);
					mCommand.OnCommand(Item.m_nTextItemID, param,Item.m_bCloseWhenCancel);
				}
			}
		} );
		
		
		((SeekBarView)findViewById(R.id.MenuSeekBar17)).setOnCommandListener( new SeekBarView.OnCommandListener() {
			public void OnCommand(int CommandID,int param, int param2) {
				// Position 6 is the TextItem17 row, paired with MenuSeekBar17 in the same way.
				if (CommandID==1)
				{
					MenuItemA Item= GetMenuItemByPos(6);
					mCommand.OnCommand(Item.m_nTextItemID, param,Item.m_bCloseWhenCancel);
				}
			}
		} );
		
	    // Runs only after every row is appended and both seek bars are wired.
	    MakeListenerToSwitch();
	}

	/**
	 * Returns true when (x, y) falls inside the visible on-screen rectangle of either seek bar.
	 * The point must use the same global coordinates that getGlobalVisibleRect fills, and one Rect
	 * is reused for both checks.
	 */
	boolean CheckInSeekBar(int x,int y){
		Rect r=new Rect();
		((SeekBarView)findViewById(R.id.MenuSeekBar12)).getGlobalVisibleRect(r);
		boolean in=r.contains(x,y);
		if (in) return true;
		
		((SeekBarView)findViewById(R.id.MenuSeekBar17)).getGlobalVisibleRect(r);
		in=r.contains(x,y);
		if (in) return true;


		return false;
	}
}
