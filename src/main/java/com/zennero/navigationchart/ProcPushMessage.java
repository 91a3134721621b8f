/*
 * Reads push messages from an XML file into PushMessageClass objects and decides, per message,
 * whether it may be shown now. ReadXML keeps only Message elements under a root whose version
 * attribute is 4200, and drops any element without a positive messageNo and messageID.
 * CheckShowMessage then filters by message type, app version, expiry date and a per-ID display
 * count. For messages with a hide count, it also runs a show/hide cycle whose counters live in the
 * private SharedPreferences file ChartGIS_KEY, under keys suffixed with the message ID.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProcPushMessage {
	/**
	 * Appends parsed messages to PMCList and returns true, even when the version is not 4200 and
	 * nothing is added. It returns false on a missing file or any parse or number error, and
	 * entries added before such an error stay in the list.
	 */
	boolean ReadXML(String sFileName,ArrayList<PushMessageClass> PMCList)    //读推送文件
	{		
		File sourceFileName = new File(sFileName);
		try {			
			FileInputStream fsBuff = new FileInputStream(sourceFileName);
			Document doc;
			try {
				DocumentBuilderFactory domfac = DocumentBuilderFactory
						.newInstance();
				// Entity references are kept as reference nodes instead of being replaced by their
				// text.
				domfac.setExpandEntityReferences(false);
				DocumentBuilder dombuilder = domfac.newDocumentBuilder();
				doc = dombuilder.parse(fsBuff);
			} finally {
				fsBuff.close();
			}

			Element root = doc.getDocumentElement();
			Integer iTemp = 0;
			String sTemp;
			int iTempInt = 0;
			int iMessageNo = 0;
            int nVersion = 3700;
			// A missing version attribute yields an empty string, which Integer rejects, so the
			// whole read fails.
			sTemp = new String(root.getAttribute("version"));
			iTemp = new Integer(sTemp);
			nVersion = iTemp.intValue();
					
			if(nVersion == 4200){		
				NodeList chartlist = root.getElementsByTagName("Message");
				Element chartelme;
							
				for (int i = 0; i < chartlist.getLength(); i++) {
					chartelme = (Element) chartlist.item(i);
					
					PushMessageClass PMC = new PushMessageClass();    //每次循环都得清空PMC,因此得new					
							
					
					// messageNo and messageID are required and must be positive, otherwise the
					// element is skipped silently; a non-numeric value throws instead and ends the
					// read.
					if(!(new String(chartelme.getAttribute("messageNo")).equalsIgnoreCase(""))	)
					{
						sTemp = new String(chartelme.getAttribute("messageNo"));
						iTemp = new Integer(sTemp);
						iMessageNo = iTemp.intValue();
						
						PMC.nMessageNo = iMessageNo;
						if(PMC.nMessageNo <= 0){
							continue;
						}
					}
					else
					{
						continue;
					}
					
					if(!(new String(chartelme.getAttribute("messageID")).equalsIgnoreCase(""))	)
					{
						sTemp = new String(chartelme.getAttribute("messageID"));
						iTemp = new Integer(sTemp);
						iTempInt = iTemp.intValue();	
						PMC.nMessageID = iTempInt;
						if(PMC.nMessageID <= 0){
							continue;
						}						
					}
					else
					{
						continue;
					}
					
					// Each optional attribute first gets its default, equal to the
					// PushMessageClass constructor's, and is overwritten only when present and
					// non-empty.
					PMC.nMessageType = 0;
					if(!(new String(chartelme.getAttribute("messageType")).equalsIgnoreCase(""))	)  //消息类型
					{
						sTemp = new String(chartelme.getAttribute("messageType"));
						iTemp = new Integer(sTemp);
						iTempInt = iTemp.intValue();
						PMC.nMessageType = iTempInt;
					}
					
					PMC.nMessageRepeat = 1;
					if(!(new String(chartelme.getAttribute("messageRepeat")).equalsIgnoreCase(""))	)  //消息重复次数
					{
						sTemp = new String(chartelme.getAttribute("messageRepeat"));
						iTemp = new Integer(sTemp);
						iTempInt = iTemp.intValue();
						PMC.nMessageRepeat = iTempInt;				
					}	
					
					PMC.bMessageEnableHide = false;
					if(!(new String(chartelme.getAttribute("messageEnableHide")).equalsIgnoreCase(""))	)  //是否支持隐藏
					{
						sTemp = new String(chartelme.getAttribute("messageEnableHide"));
						sTemp.toLowerCase();
						// Any letter case of true enables hiding; every other non-empty value
						// disables it.
						if (sTemp.equalsIgnoreCase("true"))
							PMC.bMessageEnableHide = true;
						else
							PMC.bMessageEnableHide = false;
					}
					
					PMC.nAppVersion = 0;
					if(!(new String(chartelme.getAttribute("AppVersion")).equalsIgnoreCase(""))	)  //软件版本
					{
						sTemp = new String(chartelme.getAttribute("AppVersion"));
						iTemp = new Integer(sTemp);
						iTempInt = iTemp.intValue();	
						PMC.nAppVersion = iTempInt;				
					}	
					
					// To CheckShowMessage, "0" means the message never expires.
					PMC.sMessageActiveTime = "0";
					if(!(new String(chartelme.getAttribute("messageActiveTime")).equalsIgnoreCase(""))	)  //推送信息有效期
					{
						sTemp = new String(chartelme.getAttribute("messageActiveTime"));
						PMC.sMessageActiveTime = sTemp;				
					}
					
					PMC.nMessageShowTimes = 1;
					if(!(new String(chartelme.getAttribute("messageShowTimes")).equalsIgnoreCase(""))	)  //显示次数
					{
						sTemp = new String(chartelme.getAttribute("messageShowTimes"));
						iTemp = new Integer(sTemp);
						iTempInt = iTemp.intValue();	
						PMC.nMessageShowTimes = iTempInt;				
					}	
					// Show times are clamped to at least 1 and hide times to at least 0, so
					// messageShowTimes="-3" becomes 1.
					if(PMC.nMessageShowTimes <= 0)
					{
						PMC.nMessageShowTimes = 1;
					}						
					
					PMC.nMessageHideTimes = 0;
					if(!(new String(chartelme.getAttribute("messageHideTimes")).equalsIgnoreCase(""))	)  //隐藏次数
					{
						sTemp = new String(chartelme.getAttribute("messageHideTimes"));
						iTemp = new Integer(sTemp);
						iTempInt = iTemp.intValue();
						PMC.nMessageHideTimes = iTempInt;				
					}
					if(PMC.nMessageHideTimes < 0)
					{
						PMC.nMessageHideTimes = 0;
					}
					
					PMC.bMessageConfirm = false;
					if(!(new String(chartelme.getAttribute("messageConfirm")).equalsIgnoreCase(""))	)
					{
						sTemp = new String(chartelme.getAttribute("messageConfirm"));
						sTemp.toLowerCase();
						if (sTemp.equalsIgnoreCase("True"))
						{
							PMC.bMessageConfirm = true;
						}
						else
						{
							PMC.bMessageConfirm = false;
						}
					}					
					
					// Title and texts get no fallback here; a missing attribute gives an empty
					// string.
					PMC.sMessageTitle = new String(chartelme.getAttribute("messageTitle"));

					PMC.sMessageInfo1 = new String(chartelme.getAttribute("messageString"));
					PMC.sMessageInfo2 = new String(chartelme.getAttribute("messageString2"));
					
					PMCList.add(PMC);
					
				}				
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return false;
		}	
		catch (Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	/**
	 * Returns true only when every check passes; each early return means do not show.
	 */
	boolean CheckShowMessage(Activity act, PushMessageClass PMC)      //检查该推送文件是否满足条件
	{
		SharedPreferences sp;
		String KEY_SP_FLAG = "ChartGIS_KEY";
		int nShowTimes = 0;
		
		    sp = act.getSharedPreferences(KEY_SP_FLAG, Context.MODE_PRIVATE);
		    SharedPreferences.Editor myEditor=sp.edit(); 

			// Only type 0 can be shown; any other type is rejected at once.
			if(PMC.nMessageType == 0 || PMC.nMessageType == 0)    //消息类型，0：显示
			{
												
			}
			else
			{
				return false;
			}
			

			if(PMC.nAppVersion != 0)
			{
				PackageManager packageManager = act.getPackageManager();
				PackageInfo packageInfo;
				try {
					packageInfo = packageManager.getPackageInfo(act.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
					return false;
				}
				// The installed version code is rounded down to hundreds before the comparison, so
				// code 4217 matches AppVersion 4200, and an AppVersion of 0 skips the check.
				if((packageInfo.versionCode/100)*100 != PMC.nAppVersion)
					return false;
			}

			
			// The date parses to midnight at the start of that day in the default time zone, so
			// the message stops showing once that day begins; an unparsable date rejects the
			// message.
			if(!(PMC.sMessageActiveTime.equalsIgnoreCase("0")) && !(PMC.sMessageActiveTime.equalsIgnoreCase("")))  //推送信息有效期,格式：yyyy-MM-dd
			{
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");     
					
					String sMsgActiveTime = PMC.sMessageActiveTime;
				    java.util.Date date1 = null;
					try {
						date1 = format.parse(sMsgActiveTime);
					} catch (ParseException e2) {
						return false;
					}
					
					java.util.Date dateTemp = new  Date();
					int nCompare = dateTemp.compareTo(date1);
					
					if(nCompare > 0)       //信息过时
					{						
						return false;
					}
            }
			
			nShowTimes = sp.getInt(String.format("nPushMessageShowTimes_%d", PMC.nMessageID), 0);  //已弹出次数,默认为0
			// A repeat of 0 rejects the message even before its first showing, because the count
			// defaults to 0; a negative repeat disables this limit.
			if(PMC.nMessageRepeat >= 0 && nShowTimes >= PMC.nMessageRepeat)  //文件列表中指定了显示次数，且已显示次数大于设置的次数，则跳过
			{
				return false;
			}
			if (PMC.bMessageEnableHide)   //如果支持隐藏
			{
				boolean bInHide;				
				bInHide = sp.getBoolean(String.format("nPushMessageInHide_%d", PMC.nMessageID), false);  //是否处于隐藏状态,默认为false
			    if (bInHide == true)
			    	return false;
			}
			
			
			if(PMC.nMessageHideTimes > 0)
			{
				int nShowCount = 0;   //已经连续显示的次数
				int nHideCount = 0;   //已经连续隐藏的次数
				
				nShowCount = sp.getInt(String.format("nPushMessageSubShowTimes_%d", PMC.nMessageID), 0);  //已连续弹出次数,默认为0
				nHideCount = sp.getInt(String.format("nPushMessageSubHideTimes_%d", PMC.nMessageID), 0);  //已连续隐藏次数,默认为0				
				
				
				// Cycle trace with messageHideTimes 2. The first call stores SubShowTimes -1 and
				// shows. The second raises SubHideTimes to 1 and hides. The third reaches 2,
				// stores SubHideTimes -1 and SubShowTimes 0, and hides. The fourth finds 0 and -1,
				// matches neither branch, and shows.
				if (nShowCount == 0 && nHideCount == 0)    //第一次显示
				{
					myEditor.putInt(String.format("nPushMessageSubShowTimes_%d", PMC.nMessageID), -1);  //设置成-1，用于标记下一次显示				
				}
				else
				{
					if (nShowCount == -1)    //处于隐藏阶段
					{
						nHideCount = sp.getInt(String.format("nPushMessageSubHideTimes_%d", PMC.nMessageID), 0);  //已隐藏次数,默认为0
						nHideCount ++;  //hidecount+1						
					
						if (nHideCount >= PMC.nMessageHideTimes)   //连续隐藏次数大于等于设置次数，进入显示流程
						{
							myEditor.putInt(String.format("nPushMessageSubHideTimes_%d", PMC.nMessageID), -1);
							myEditor.putInt(String.format("nPushMessageSubShowTimes_%d", PMC.nMessageID), 0);   //连续显示次数清零
						}
						else
						{
							myEditor.putInt(String.format("nPushMessageSubHideTimes_%d", PMC.nMessageID), nHideCount);
						}						
					    // The hide phase commits its counters before rejecting the message.
					    myEditor.commit(); 
					    return false;
					}										
				}
				
				myEditor.commit(); 					
			}			
			
			return true;
	}

}
