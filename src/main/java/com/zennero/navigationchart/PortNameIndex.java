/*
 * A plain record of one port entry; callers read and write its fields directly.
 */
package com.zennero.navigationchart;

class PortNameIndex
{
	public int m_nNo;
    public float m_dLog;
    public float m_dLat;
	public String m_sPortName;
	public boolean m_bSelected;
}
