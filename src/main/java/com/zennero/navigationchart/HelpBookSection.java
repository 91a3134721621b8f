/*
 * Middle node of the help tree, holding an id, a title, a bpull flag starting false and its
 * entries.
 */
package com.zennero.navigationchart;

import java.util.ArrayList;

class HelpBookSection {
	public int id;
	public boolean bpull;
	public String m_sTitle;
	public ArrayList<HelpBookLines> m_HelpBookLinesList;
	
	public HelpBookSection()
	{
		bpull=false;
		this.m_HelpBookLinesList=new ArrayList<HelpBookLines>();
	}
	

}
