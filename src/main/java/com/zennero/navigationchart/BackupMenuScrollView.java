/*
 * Builds the backup menu's scroll view from its layout and registers seven items. Only the first
 * has an info text and a switch, and the switch listeners are attached after every item is listed.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.util.AttributeSet;

public class BackupMenuScrollView extends MenuScrollView {
	
	public BackupMenuScrollView(Context context, AttributeSet attrs) {
		super(context,attrs, R.layout.backupmenu_scrollview);
		
		// Index 0 is the item that SetBackupTimerSwitch and SetBackupTimerInfo update.
		AppendToMenuItemList(0, R.id.ImageItem11, R.id.TextItem11, R.id.ItemInfo11, R.id.MenuSwitch11, false) ;
		AppendToMenuItemList(1, R.id.ImageItem12, R.id.TextItem12, -1, -1, true) ;
		AppendToMenuItemList(2, R.id.ImageItem13, R.id.TextItem13, -1, -1, true) ;
		AppendToMenuItemList(3, R.id.ImageItem21, R.id.TextItem21, -1, -1, true) ;
		AppendToMenuItemList(4, R.id.ImageItem22, R.id.TextItem22, -1, -1, true) ;
		AppendToMenuItemList(5, R.id.ImageItem23, R.id.TextItem23, -1, -1, true) ;
		AppendToMenuItemList(6, R.id.ImageItem31, R.id.TextItem31, -1, -1, true) ;
		
		MakeListenerToSwitch();  //这个放在最后
	}
}
