/*
 * Plain record of a button title, a start degree and degree width, and an enable flag that starts
 * false.
 */
package com.zennero.navigationchart;

class ButtonTitleClass 
{
	public String	m_sButtonTitle = new String();
	public int		m_nDegreeWidth;
	public int		m_nStartDegree;
	
	
	public boolean  m_bEnable = false;
	
	public ButtonTitleClass()
	{
		m_bEnable = false;
	}
}
