/*
 * Holds a menu entry's text, enabled flag and line type as given to the constructor.
 */
package com.zennero.navigationchart;

class MenuItemClass{
	public String m_sTextItem;
	public boolean m_bEnable;
	public int m_nLineType;
	
	public MenuItemClass(String asTextItem,boolean abEnable,int anLineType){
		m_sTextItem=asTextItem;
		m_bEnable=abEnable;
		m_nLineType=anLineType;
	}
}
