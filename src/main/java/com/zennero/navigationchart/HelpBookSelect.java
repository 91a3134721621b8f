/*
 * Position of a help tree selection; every field starts at -1, outside the listed type codes.
 */
package com.zennero.navigationchart;

class HelpBookSelect {
	public int m_nType;//0:chapter;	1:section;	2:lines;		
	public int m_nChapter;
	public int m_nSection;
	public int m_nLines;
	public int m_nText;

	public HelpBookSelect()
	{
		m_nType=-1;
		m_nChapter=-1;
		m_nSection=-1;
		m_nLines=-1;
		m_nText=-1;
	}

}
