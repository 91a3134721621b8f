/*
 * Top node of the parsed help tree, holding an id, a title, a bpull flag starting false and an
 * initially empty list of sections.
 */
package com.zennero.navigationchart;

import java.util.ArrayList;

class HelpBookChapter {
	public int id;
	public boolean bpull;
	public String m_sTitle;
	public ArrayList<HelpBookSection> m_HelpBookSectionList;
	
	public HelpBookChapter()
	{
		bpull=false;
		this.m_HelpBookSectionList=new ArrayList<HelpBookSection>();
	}
	

}
