package com.zennero.navigationchart;

/*
 * 航行危险信息的数据结构类
 */
class InformationClass {
	public int nID;	// 编号
	public int nCourseID;	// 物标所在的航路ID
	public int nIndex;     //航行危险信息的序号
	public int nType;	// 航行危险信息的类型
	public int nFileNameTime;	// 航行危险信息的文件名时间
	public int nSubLineNo; // 子航路编号
	/**
	 * Position used for drawing the item on the map, stored as float.
	 */
	public float draw_latitude;	//用于地图上显示实际的位置
	public float draw_longitude;  //用于地图上显示实际的位置
	public long createTime;
	public String sIMSI;
}
