/*
 * Registers the five course-menu items, by index and with their image and text view ids, on a
 * MenuScrollView built from the course scroll-view layout.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.util.AttributeSet;

public class CourseMenuScrollView extends MenuScrollView {
	public CourseMenuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.coursemenu_scrollview);
		
		AppendToMenuItemList(0, R.id.ImageItem11, R.id.TextItem11, -1, -1, true);
		
		AppendToMenuItemList(1, R.id.ImageItem21, R.id.TextItem21, -1, -1, true);
		AppendToMenuItemList(2, R.id.ImageItem22, R.id.TextItem22, -1, -1, true);

		
		AppendToMenuItemList(3, R.id.ImageItem23, R.id.TextItem23, -1, -1, true);
		// Only item 4 passes a switch id. MakeListenerToSwitch runs after all items are appended.
		AppendToMenuItemList(4, R.id.ImageItem31, R.id.TextItem31, -1, R.id.MenuSwitch31, true);
		MakeListenerToSwitch();
	}
}
