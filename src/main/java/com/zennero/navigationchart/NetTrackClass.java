/*
 * Plain holder for one track list row: identity, time span, distance, show flag.
 */
package com.zennero.navigationchart;

class NetTrackClass 
{
	public int nAutoNo;
	public String strIMSI;
	public String strCallNumber;
	public int nStartTime;
	public int nEndTime;
	
	float fDistance;
	
	public boolean m_bShowFlag;
}
