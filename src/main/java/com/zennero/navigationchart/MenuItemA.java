/*
 * Holds one menu entry: its index, integer ids for its bitmap, text, info and switch items, a flag
 * for closing on cancel, and an enabled flag that starts true and is changed through SetEnable.
 */
package com.zennero.navigationchart;

class MenuItemA{
	public int m_nIndex;
	public int m_nBmpItemID,m_nTextItemID,m_nItemInfoID,m_nSwitchItemID;
	public boolean m_bEnable;
	public boolean m_bCloseWhenCancel;

	public MenuItemA(int anIndex,int anBmpItemID,
					 int anTextItemID,int anItemInfoID,
					 int anSwitchItemID,boolean abCloseWhenCancel){
		m_nIndex=anIndex;
		m_nBmpItemID=anBmpItemID;
		m_nTextItemID=anTextItemID;
		m_nItemInfoID=anItemInfoID;
		m_nSwitchItemID=anSwitchItemID;
		m_bCloseWhenCancel=abCloseWhenCancel;
		m_bEnable=true;
	}
	
	public void SetEnable(boolean abEnable){
		m_bEnable=abEnable;
	}
	
	public boolean CheckEnable(){
		return m_bEnable;
	}
}
