/*
 * Builds the tool menu list from R.layout.toolmenu_scrollview, adding nine rows in order, each
 * with an image and a text id; five rows also name a switch and the rest pass -1 in its place.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.util.AttributeSet;

public class ToolMenuScrollView extends MenuScrollView{

    public ToolMenuScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.toolmenu_scrollview);

        // Each row gets the next index, from 0 to 8, in list order.
        int Index=0;
        AppendToMenuItemList(Index++,R.id.ImageItem11,R.id.TextItem11,-1,R.id.MenuSwitch11,true);
        AppendToMenuItemList(Index++,R.id.ImageItem12,R.id.TextItem12,-1,R.id.MenuSwitch12,true);
        AppendToMenuItemList(Index++,R.id.ImageItem13,R.id.TextItem13,-1,R.id.MenuSwitch13,true);
        AppendToMenuItemList(Index++,R.id.ImageItem14,R.id.TextItem14,-1,-1,true);
        AppendToMenuItemList(Index++,R.id.ImageItem15,R.id.TextItem15,-1,-1,true);
        AppendToMenuItemList(Index++,R.id.ImageItem21,R.id.TextItem21,-1,-1,true);
        AppendToMenuItemList(Index++,R.id.ImageItem22,R.id.TextItem22,-1,R.id.MenuSwitch22,true);
        AppendToMenuItemList(Index++,R.id.ImageItem23,R.id.TextItem23,-1,-1,true);
        AppendToMenuItemList(Index++,R.id.ImageItem31,R.id.TextItem31,-1,R.id.MenuSwitch31,true);
        // Runs after every row is appended, so every listed switch gets its listener.
        MakeListenerToSwitch();

    }
}
