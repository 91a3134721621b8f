/*
 * Holds one map mark: ID, icon number, integer creation time, info text, float latitude and
 * longitude, and visibility and selection flags.
 */
package com.zennero.navigationchart;

public class MarkClass {
	int m_nID;
	int m_nIconNo; 
	int m_CreateTime; 
	String m_sInfo = new String(); 
	float m_latitude;
	float m_longitude; 
	boolean m_bShowFlag = true;
	boolean m_bSelected;
	public boolean SetMark(int nID, int nIconNo, int tm, String bInfo, boolean bShowFlag, float lat, float lon)
	{
		m_nID = nID;
		m_nIconNo = nIconNo;
		m_CreateTime = tm;
		m_sInfo = bInfo;
		m_latitude = lat;
		m_longitude = lon;
		m_bShowFlag = bShowFlag;
		// Every SetMark call resets the mark to unselected.
		m_bSelected = false;
		 return true; 
	 }
	void SetMarkPosition(float lat, float lon)
	{
		m_latitude = lat;
		m_longitude = lon;
	}
	
}
