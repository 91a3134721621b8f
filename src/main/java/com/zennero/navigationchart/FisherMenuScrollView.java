/*
 * Vertical list for the fishing-area menu: the superclass inflates fishermenu_scrollview, the
 * constructor registers seven items by index with their image and text ids, and
 * MakeListenerToSwitch is called only after every item exists.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.util.AttributeSet;

// 渔区区域和禁渔线垂直列表框类
// 构造函数
public class FisherMenuScrollView extends MenuScrollView {
	
	public FisherMenuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs,R.layout.fishermenu_scrollview);
		///////////////////////////////////////////////////////
		// 构建菜单项
		///////////////////////////////////////////////////////
		// 声速仪料
		AppendToMenuItemList(0,R.id.ImageItem11, R.id.TextItem11, R.id.ItemInfo11,-1,false);
		// 渔区范围(经纬度)
		AppendToMenuItemList(1,R.id.ImageItem21, R.id.TextItem21,-1, R.id.MenuSwitch21,	false);
		// 中韩间
		AppendToMenuItemList(2,R.id.ImageItem22, R.id.TextItem22,-1, R.id.MenuSwitch22,	false);
		// 中日间
		AppendToMenuItemList(3,R.id.ImageItem23, R.id.TextItem23,-1, R.id.MenuSwitch23,	false);
		// 中越间
		AppendToMenuItemList(4,R.id.ImageItem24, R.id.TextItem24,-1, R.id.MenuSwitch24,	false);
		// 领海基点及领海基线
		AppendToMenuItemList(5,R.id.ImageItem25, R.id.TextItem25,-1, R.id.MenuSwitch25,	false);
		// 障碍物/水下救捞
		AppendToMenuItemList(6,R.id.ImageItem31, R.id.TextItem31,-1, R.id.MenuSwitch31,false);
		
		///////////////////////////////////////////////////////
		// 设置小开关的监听接口
		///////////////////////////////////////////////////////
		MakeListenerToSwitch();
		
	}

}
