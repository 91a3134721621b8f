/*
 * Holds one menu entry: its index, the IDs of its left icon, centre text, right caption and right
 * switch icon, a close-on-cancel flag, and an enabled flag that starts true and is changed through
 * SetEnable or its public field.
 */
package com.zennero.navigationchart;

class MenuItem
{
	public	int		m_nIndex;
	
	public  int 	m_nBmpItemID;						// 左侧图标ID号

	public  int     m_nTextItemID;						// 中间文字ID号
	
	public  int     m_nItemInfoID;						// 右侧底注ID号
	
	public  int     m_nSwitchItemID;					// 右侧开关图标ID号
	
	public  boolean   m_bCloseWhenCancel;				// 关闭模式标记

	public  boolean		m_bEnable;						// 可用有效标记
	
    // 有参构造函数......
	public MenuItem(int nIndex,int nBmpItemID,int nTextItemID,int nItemInfoID,int nSwitchItemID,boolean bCloseWhenCancel)
	{
		m_nIndex = nIndex;
		
		m_nBmpItemID = nBmpItemID;
		m_nTextItemID = nTextItemID;
		m_nItemInfoID = nItemInfoID;
		m_nSwitchItemID = nSwitchItemID;
		m_bCloseWhenCancel = bCloseWhenCancel;
		
		m_bEnable = true;
	}
	
    // 设置有效模式标记函数.
	public void SetEnable(boolean bValue)
	{
		m_bEnable = bValue;
	}
	
	// 检出有效模式函数.
	public boolean  CheckEnable()
	{
		return m_bEnable;
	}
}
