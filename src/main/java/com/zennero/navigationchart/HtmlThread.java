/*
 * Plain holder that ties an HtmlDown worker to one area's number, name and status.
 */
package com.zennero.navigationchart;

class HtmlThread{
	public int m_NoID;
	public	 HtmlDown 	m_HtmlDown;
	public	 String 		m_sAreaNo;
	public	 String 		m_sAreaName;
	public	 int		m_nStatus;
}
