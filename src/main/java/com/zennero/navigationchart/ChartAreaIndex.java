package com.zennero.navigationchart;

/**
 * Holds one area entry. m_nID of -1 marks a failed parse. m_nStatus picks the list icon and label.
 */
class ChartAreaIndex {
	public int		m_nID;               // Id
	public String	m_sAreaNo;           // Area No.
	public String	m_sAreaName;         // Area Name
	public float	m_dLeft;             // Left X-coord
	public float	m_dTop;              // Top Y-coord
	public float	m_dRight;            // Right X-coord 
	public float	m_dBottom;           // Bottom Y-coord
	public int		maketime;
	public int		m_FileSize;			// File Size
	public int		m_nStatus;
}
