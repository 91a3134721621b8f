/*
 * Holds one row's values, in the same order as SetColorSetToShow's parameters: index, check state,
 * hours and colour.
 */
package com.zennero.navigationchart;

class NetShipColorSet {
	
	int		m_nIndex;
	boolean	m_bShowCheck;
	int		m_nBeforeHours;
	int		m_nColor;
	
	public NetShipColorSet(int index, boolean bShowCheck, int nBeforeHours, int nColor) {
		m_nIndex		= index;
		m_bShowCheck	= bShowCheck;
		m_nBeforeHours	= nBeforeHours;
		m_nColor		= nColor;
	}
}
