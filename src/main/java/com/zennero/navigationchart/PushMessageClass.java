/*
 * Holds one push message as filled by ProcPushMessage.ReadXML and tested by CheckShowMessage. The
 * constructor's defaults match the fallbacks ReadXML uses for missing attributes, and active time
 * "0" means no expiry.
 */
package com.zennero.navigationchart;

class PushMessageClass
{
	public int nMessageNo;
	public int nMessageID;
	public int nMessageType;
	public int nMessageRepeat;
	public boolean bMessageEnableHide;  //能否隐藏
	public int nAppVersion;
	public String sMessageActiveTime;
	public int nMessageShowTimes;
	public int nMessageHideTimes;
	public String sMessageTitle;   
	public String sMessageInfo1;
	public String sMessageInfo2;
	public boolean bMessageConfirm;
	
	public PushMessageClass(){
		nMessageNo = 0;
		nMessageID = -1;
		nMessageType = 0;
		nMessageRepeat = 1;
		bMessageEnableHide = false;
		nAppVersion = 0;
		sMessageActiveTime = "0";
		nMessageShowTimes = 1;
		nMessageHideTimes = 0;
		sMessageTitle = "";
		sMessageInfo1 = "";
		sMessageInfo2 = "";
		bMessageConfirm = false;
	}
	
}
