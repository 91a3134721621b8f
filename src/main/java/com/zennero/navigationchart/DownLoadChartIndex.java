/*
 * Plain data holder for one chart area's download progress and status.
 */
package com.zennero.navigationchart;

class DownLoadChartIndex {
	public String m_sAreaNo;
	public String m_sAreaName;
	public int m_nCurDownBytes;
	public int m_nTotalDownBytes;
	public int m_nFileSize;
	public int m_nStatus;
	public int m_nID;
}
