/*
 * Parses the raw help text resource into a tree of HelpBookChapter, HelpBookSection and
 * HelpBookLines objects kept in m_HelpBookChapterList. ReadHelpTxt reads line by line, keeps only
 * text between the <Start Text> and <End Text> markers, and classifies each line with the Check*
 * predicates, then uses the matching Get* helper for its title, body or link. Each section is
 * attached to the latest chapter and each entry to the latest section, so a chapter must appear
 * before any section and a section before any entry. All nodes draw ids from the shared counter
 * m_nID.
 */
package com.zennero.navigationchart;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class HelpBook {

	public Context nowcontext;
	public ArrayList<HelpBookChapter> m_HelpBookChapterList;
	/**
	 * Starts at 1000 and is never reset, so a second ReadHelpTxt call continues from the last id.
	 */
	private int m_nID=1000;
	public HelpBook(Context context) {
		super();
		this.nowcontext = context;
	}
	boolean ReadHelpTxt(boolean bIsPadFlag)
	{	
		 boolean bstart=false;
		 // Each call replaces any earlier result with a fresh list.
		 m_HelpBookChapterList = new ArrayList<HelpBookChapter>();
		 HelpBookChapter helpchapter = null;
		 HelpBookSection helpsection = null;
		 HelpBookLines helplines = null;
		try {
			 InputStream is = this.nowcontext.getResources().openRawResource(R.raw.helpbooktxt);
				if (is != null) 
				{
					InputStreamReader inputreader = new InputStreamReader(is);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line;
					while (( line = buffreader.readLine()) != null) 
					{
						// Applied before the marker checks, so it affects every line of the file.
						if(bIsPadFlag)  //平板设备上替换文字
						{
							line=line.replace("手机","平板");
						}
						if(line.contains("<Start Text>"))
						{
							bstart=true;
							continue;
						}
						if(line.contains("<End Text>"))
						{
							bstart=false;
							continue;
						}
						if(bstart)
						{
							if(this.checkNull(line))
							{
								continue;
							}
							// Chapter and section lines also satisfy CheckLineStart, so the more
							// specific tests must run first; the chapter pattern "1. " and section
							// pattern "1.2 " never both match.
							if(this.CheckCapterStart(line))
							{
								
								helpchapter = new HelpBookChapter();		
								helpchapter.id = m_nID++;
								helpchapter.bpull=false;
								helpchapter.m_sTitle=this.GetCapterTitle(line);
								this.m_HelpBookChapterList.add(helpchapter);
								
							}
							else if(this.CheckSectionStart(line))
							{
								helpsection = new HelpBookSection();
								helpsection.id = m_nID++;
								helpsection.m_sTitle=this.GetSectionTitle(line);
								helpchapter.m_HelpBookSectionList.add(helpsection);
								
							}
							else if(this.CheckLineStart(line))
							{
								// From m_nID = 1000: title 1000, text 1001, text2 1002, link 1003
								// with 1003 to 1007 reserved by the += 5, space 1008, leaving
								// m_nID at 1009.
								helplines = new HelpBookLines();  
								helplines.title_id=m_nID++;
								helplines.text_id=m_nID++;
								helplines.text2_id=m_nID++;
								helplines.link_id=m_nID;
								m_nID+=5;
								helplines.space_id=m_nID++;
								
								helplines.m_sTitle=this.GetLineTitle(line);
								helpsection.m_HelpBookLinesList.add(helplines);									
							}
							else
							{  
								// Remaining lines start with a full-width space and belong to the
								// latest entry: a Link sets its single text link, photos and
								// videos append to its link list, and anything else becomes body
								// text.
								if(this.CheckLinkText2(line))
								{
									helplines.m_strLineText2="    "+this.GetLinkText2(line);
									helplines.m_LinkText.nLinkType=1;
									helplines.m_LinkText.strURL=this.GetLinkText2URL(line);
								}								
								else if(this.CheckLinkPhoto(line))
								{
									HelpBookLinK nlink = new HelpBookLinK();
									nlink.nLinkType=3;
									nlink.strTitle=this.GetLinkPhotoString(line);
									nlink.strURL=this.GetLinkPhotoURL(line);
									helplines.m_LinkList.add(nlink);
								}
								else if(this.CheckLinkVedio(line))
								{
									HelpBookLinK nlink = new HelpBookLinK();
									nlink.nLinkType=2;
									nlink.strTitle=this.GetLinkVedioString(line);
									nlink.strURL=this.GetLinkVedioURL(line);
									helplines.m_LinkList.add(nlink);
								}
								else
								{	

									if(!helplines.m_strLineText.isEmpty())
									{								
										helplines.m_strLineText+="\r\n"; //已有正文时先换行
									}
									String strText = this.GetLineText(line);
									// The four-space indent is added even when GetLineText returns
									// an empty string.
									helplines.m_strLineText+="    ";
									helplines.m_strLineText+=strText;
								}
							}
						}
					}
					is.close();					
				}
			}
		 catch (FileNotFoundException e) {
			// Returns true on every path, including read errors; the list then holds whatever was
			// parsed before the failure.
			return true;
		} catch (IOException e) {
			return true;
		}
        return true;
	}
	
	 /**
	  * True for lines under two characters or exactly two full-width spaces; longer lines are
	  * never treated as empty.
	  */
	 boolean checkNull(String line)
	{
		int length=line.length();
		if(length<2)
			return true;
		if(line.indexOf("　　")!=0)
			return false;
		if(length!=2)
			return false;
		return true;
	}
	 
	 /**
	  * Matches a single digit, '.' and a space, e.g. "3. Charts"; two-digit chapter numbers are
	  * not recognised.
	  */
	 boolean CheckCapterStart(String line)
	{
		if(line.length()<3)
			return false;
		char c1=line.charAt(0);
		char c2=line.charAt(1);
		char c3=line.charAt(2);
		if(this.checkNumber(c1)&&c2=='.'&&c3==' ')
			return true;
		return false;
	}
	 
	 /**
	  * Maps the leading digit to a Chinese chapter prefix and appends the text after "N. ", e.g.
	  * "3. Charts" becomes "第三章 Charts"; '0' falls back to the first-chapter prefix.
	  */
	 String GetCapterTitle(String line)
	{
		String strOut=new String();
		int length=line.length();
		char c1=line.charAt(0);
		if(c1=='1')
			strOut="第一章 ";
		else if(c1=='2')
			strOut="第二章 ";
		else if(c1=='3')
			strOut="第三章 ";
		else if(c1=='4')
			strOut="第四章 ";
		else if(c1=='5')
			strOut="第五章 ";
		else if(c1=='6')
			strOut="第六章 ";
		else if(c1=='7')
			strOut="第七章 ";
		else if(c1=='8')
			strOut="第八章 ";
		else if(c1=='9')
			strOut="第九章 ";
		else
			strOut="第一章 ";
		strOut+=line.substring(3);
		return strOut;
	}
	 
	 boolean CheckSectionStart(String line)
	{
		if(line.length()<4)
			return false;
		char c1=line.charAt(0);
		char c2=line.charAt(1);
		char c3=line.charAt(2);
		char c4=line.charAt(3);
		if(this.checkNumber(c1)&&c2=='.'&&this.checkNumber(c3)&&c4==' ')
			return true;
		return false;
	}
	 
	 /**
	  * Drops only the first two characters, so "1.2 Setup" becomes "2 Setup".
	  */
	 String GetSectionTitle(String line)
	{
		String strOut=new String();
		strOut=line.substring(2);
		return strOut;
	}
	 
	 /**
	  * Any non-empty line not starting with a full-width space counts as an entry title.
	  */
	 boolean CheckLineStart(String line)
	{
		int length=line.length();
		if(length<1)
			return false;
		if(line.indexOf("　")==0)
			return false;
		return true;
	}
	 
	 /**
	  * Cuts at the first " <" found after index 0, e.g. "Zoom <Link:x/1>" gives "Zoom"; otherwise
	  * the whole line is kept.
	  */
	 String GetLineTitle(String line)
	{
		String strOut=new String();
		int nEnd=-1;
		int length = line.length();
		for(int i=0;i<length-1;i++)
		{
			 char c1=line.charAt(i);
			 char c2=line.charAt(i+1);
			if(c1==' '&&c2=='<')
			{
				nEnd=i;
				break;
			}
		}
		if(nEnd<=0)
			strOut=line;
		else
			strOut=line.substring(0, nEnd);
		return strOut;
	}
	 
	 /**
	  * Returns the text after a leading pair of full-width spaces, or an empty string when that
	  * prefix is absent.
	  */
	 String GetLineText(String line)
	{
		String strOut=new String();
		int length=line.length();
		if(length<2)
			return strOut;
		if(line.indexOf("　　")!=0)
			return strOut;

		strOut=line.substring(2);
		return strOut;	
	}
	 
	 boolean checkNumber(char c)
	{
		if(c<='9'&&c>='0')
			return true;
		return false;
	}
	 
	 /**
	  * Returns from the first '<' up to but not including the next '>', e.g. "a<b>c" gives "<b".
	  */
	 String GetLinkString(String string) 
	{
		
		String strOut=string;
		int nstart=strOut.indexOf('<');
		if(nstart>=0)
			strOut=strOut.substring(nstart);
		
		int nEnd=strOut.indexOf('>');
		if(nEnd>=0)
			strOut=strOut.substring(0,nEnd);				
		return strOut;
	}
	 
	 /**
	  * Requires the line to begin with two full-width spaces and "<Link:", and to contain '/' and
	  * '>' somewhere.
	  */
	 boolean CheckLinkText2(String line)
	{
		if(line.length()<3)
			return false;
		if(line.indexOf("　　<Link:")!=0)
			return false;
		int n=line.indexOf("/");
		if(n<=0)
			return false;
		n=line.indexOf(">");		
		if(n<=0)
			return false;
		return true;
	}
	 
	 /**
	  * Returns the label between "<Link:" and the next '/', or an empty string if that label is
	  * empty.
	  */
	 String GetLinkText2(String line)
	{
		String strOut=new String();
		int	nstart=line.indexOf("<Link:");
		if(nstart<=0)
			return strOut;
		String sTemp=line.substring(nstart+6);
		int nend=sTemp.indexOf("/");
		if(nend<=0)
			return strOut;
		strOut=sTemp.substring(0,nend);
		return strOut;
	}
	 
	 /**
	  * Turns the target between the first '/' and the next '>' into a location string from
	  * characters 0, 2 and 4, e.g. "3.2.1" gives "Chapter3,Section2,Lines1" and "3" gives
	  * "Chapter3".
	  */
	 String GetLinkText2URL(String line)
	{
		String strOut=new String();
		int	nstart=line.indexOf("/");
		if(nstart<=0)
			return strOut;
		String sTemp=line.substring(nstart+1);
		int nend=sTemp.indexOf(">");
		if(nend<=0)
			return strOut;
		strOut=sTemp.substring(0,nend);

		String sURL=new String();
		int length=strOut.length();
		
		char c1 = strOut.charAt(0);
		
		sURL=String.format("Chapter%c",c1);
		if(length>=3)
		{
			char c2=strOut.charAt(2);
			String s=String.format(",Section%c",c2);
			sURL=sURL+s;
		}			
		if(length>=5)
		{
			char c3=strOut.charAt(4);
			String s=String.format(",Lines%c",c3);
			sURL=sURL+s;
		}
		strOut=sURL;
		return strOut;
	}

	 /**
	  * Photo and video lines use the same layout as Link lines; offset 7 in their getters skips
	  * "<Photo:" or "<Vedio:".
	  */
	 boolean	CheckLinkPhoto(String line)
	{
		if(line.length()<3)
			return false;
		if(line.indexOf("　　<Photo:")!=0)
			return false;
		int n=line.indexOf("/");
		if(n<=0)
			return false;
		n=line.indexOf(">");		
		if(n<=0)
			return false;
		return true;	
	}
	 
	 String GetLinkPhotoString(String line)
	{
		String strOut=new String();
		int	nstart=line.indexOf("<Photo:");
		if(nstart<=0)
			return strOut;
		String sTemp=line.substring(nstart+7);
		int nend=sTemp.indexOf("/");
		if(nend<=0)
			return strOut;
		strOut=sTemp.substring(0,nend);		
		return strOut;
	}
	 
	 String GetLinkPhotoURL(String line)
	{
		String strOut=new String();
		int	nstart=line.indexOf("/");
		if(nstart<=0)
			return strOut;
		String sTemp=line.substring(nstart+1);
		int nend=sTemp.indexOf(">");
		if(nend<=0)
			return strOut;
		strOut=sTemp.substring(0,nend);
		return strOut;
	}

	 boolean CheckLinkVedio(String line)
	{
		if(line.length()<3)
			return false;
		if(line.indexOf("　　<Vedio:")!=0)
			return false;
		int n=line.indexOf("/");
		if(n<=0)
			return false;
		n=line.indexOf(">");		
		if(n<=0)
			return false;
		return true;	
	}
	 
	 String GetLinkVedioString(String line)
	{
		String strOut=new String();
		int	nstart=line.indexOf("<Vedio:");
		if(nstart<=0)
			return strOut;
		String sTemp=line.substring(nstart+7);
		int nend=sTemp.indexOf("/");
		if(nend<=0)
			return strOut;
		strOut=sTemp.substring(0,nend);		
		return strOut;
	}
	 
	 String GetLinkVedioURL(String line)
	{
		String strOut=new String();
		int	nstart=line.indexOf("/");
		if(nstart<=0)
			return strOut;
		String sTemp=line.substring(nstart+1);
		int nend=sTemp.indexOf(">");
		if(nend<=0)
			return strOut;
		strOut=sTemp.substring(0,nend);
		return strOut;
	}	
}
