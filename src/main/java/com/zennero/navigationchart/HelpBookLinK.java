/*
 * One help link; nLinkType stays -1 until the parser assigns a type.
 */
package com.zennero.navigationchart;

class HelpBookLinK {
	public int nLinkType;	//-1:无链接;1:DOC文件链接;2:VEDIO文件链接;3:PHOTO文件链接
	public String strTitle;
	public String strURL;
	public HelpBookLinK()
	{
		nLinkType=-1;
	}

}
