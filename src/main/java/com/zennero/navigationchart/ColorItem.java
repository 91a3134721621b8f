/*
 * Holds the index and related view IDs for one entry in a color list, storing them exactly as
 * passed to the constructor.
 */
package com.zennero.navigationchart;

class ColorItem
{
	public ColorItem(int nIndex,int nCheckBoxID,int nCheckTextID,int nEditTextID,int nTextItemID,int nColorViewID)
	{
		m_nIndex = nIndex;
		m_nCheckBoxID = nCheckBoxID;
		m_nCheckTextID = nCheckTextID;
		m_nEditTextID = nEditTextID;
		m_nTextItemID = nTextItemID;
		m_nColorViewID = nColorViewID;
	}
	public int m_nIndex;			//序号
	public int m_nCheckBoxID;		//颜色CheckBox的ID
	public int m_nCheckTextID;		//颜色显示文字
	public int m_nEditTextID;		//用户显示文字编辑子窗口ID
	public int m_nTextItemID;		//整个颜色项的窗口ID
	public int m_nColorViewID;
}
