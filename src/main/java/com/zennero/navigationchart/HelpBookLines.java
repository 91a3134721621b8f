/*
 * One help entry with its title, body text, optional text link and photo or video links, plus the
 * ids the parser reserves for it. All string and list fields start empty rather than null.
 */
package com.zennero.navigationchart;

import java.util.ArrayList;

class HelpBookLines {
	
	public boolean bpull;
	public String m_sTitle;
	public String m_strLineText;
	public String m_strLineText2;
	public HelpBookLinK m_LinkText;
	public ArrayList<HelpBookLinK> m_LinkList;
	public int title_id;
	public int text_id;
	public int text2_id;
	public int link_id;
	public int space_id;
	
	
	public HelpBookLines()
	{
		this.bpull=false;
		this.m_strLineText=new String();
		this.m_strLineText2=new String();
		this.m_LinkText=new HelpBookLinK();
		
		this.m_LinkList=new ArrayList<HelpBookLinK>();
	}
	
	/**
	 * True if any listed link has a positive type; the parser only adds types 2 and 3, so this
	 * holds whenever it added a link.
	 */
	public boolean checkLastLink()
	{
		for(int i=0;i<this.m_LinkList.size();i++)
		{
			HelpBookLinK mLink=this.m_LinkList.get(i);
			if(mLink.nLinkType>0)
				return true;
		}
		return false;
	}
}
