/*
 * Runs the renewal and payment flow for the chart app's time-limited licence through WeChat Pay.
 * It checks how many licence days remain, shows modal info and plan dialogs over a cover view, and
 * turns the chosen plan into a unified-order upload. The order goes either through the in-app
 * WeChat flow or the QR-code (NATIVE) flow. The server's XML reply arrives in a callback and is
 * parsed into a fixed string array, which drives either the WeChat SDK call or a QR dialog. After
 * a payment is started, the register-code update flag is set and the user is offered an app
 * restart.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.IntentFilter;
import android.text.format.Time;
import android.view.View;
import android.widget.Toast;

import java.io.StringReader;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WorkPaymentWeixin {
	/**
	 * Only stores the collaborators; all dialogs are added to mygroup, and cover_view is shown
	 * behind each one while it is modal. The context is later cast to ChartActivity, so it must be
	 * that activity.
	 */
	public WorkPaymentWeixin(Context context,MyViewGroup mygroup,CoverView cover_view,StartButtonView startbutton_view,ChartSurfaceView cs,String sweixinpath) {
		nowcontext = context;
		myGroup = mygroup;
		startbuttonview = startbutton_view;
		chartsurface = cs;
		coverview=cover_view;
		sPayWeixinFilePath = sweixinpath;
	}

	/**
	 * Prices are kept in units of one hundredth: the dialog shows them divided by 100, and the
	 * upload sends them undivided as total_fee. StartPaymentDlg may overwrite these fields in
	 * place.
	 */
	int halfyear_fee = 5900; 
	int oneyear_fee = 9900; 
	
	/**
	 * Prompts only when the remaining days are exactly 15, 10 or 7, or are 3 or fewer, which
	 * includes negative (expired) counts. The plan dialog opens only if the info dialog returns
	 * true.
	 */
	void StartCheckValidDays() 
	{
		ChartActivity nowactivity = (ChartActivity) nowcontext;
		int valid_days = chartsurface.CheckValidDays();
		
		if(valid_days==15 || valid_days==10 || valid_days==7 || valid_days<=3) {
			if(StartPaymentInfoDlg()) {
				StartPaymentDlg();
			}
		}
	}
	/**
	 * Returns true only when the info dialog's DoModal yields 1. In either case the dialog is
	 * removed and the cover hidden before returning.
	 */
	public boolean StartPaymentInfoDlg()
	{
		long enddate_time = chartsurface.GetValidTime();
		// GetValidTime is treated as seconds, so it is scaled to milliseconds for Time.set.
		enddate_time *= 1000;
		
		Time now_time = new Time();
		now_time.set(enddate_time);
		int year = now_time.year;
		// Time.month is zero-based, so 1 is added; for example, a December expiry gives month 11,
		// which is shown as 12.
		int month = now_time.month+1;
		int month_day = now_time.monthDay;
		int hour = now_time.hour;
		int minute = now_time.minute;
		int second = now_time.second;
		String sDateTime = String.format("%d年%02d月%02d日", year,month,month_day);
		int valid_days = chartsurface.CheckValidDays();
		String sStartMessageText = "";
		// For a negative day count the message stays empty, and the dialog gets only the date.
		if(valid_days>=0)
		{
			sStartMessageText = String.format("%d天", valid_days);
		}
		
		//打开对话框
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview); 
		DlgPaymentInfo dlgpaymentinfo = new DlgPaymentInfo(nowcontext,sDateTime,sStartMessageText);
		dlgpaymentinfo.SetImageID(R.drawable.ic_payment);
		myGroup.addView(dlgpaymentinfo);
		int result = dlgpaymentinfo.DoModal();
		//关闭对话框
		if(result==1) {
			myGroup.removeView(dlgpaymentinfo);
			coverview.setVisibility(View.INVISIBLE);
			return true;
		}else {
			myGroup.removeView(dlgpaymentinfo);
			coverview.setVisibility(View.INVISIBLE);
			return false;
		}
	}
	/**
	 * Offers two plans whose end dates are counted from the current expiry if the licence is still
	 * valid, otherwise from now. A result of 1 goes to the in-app order. Any other result cancels
	 * when m_nExitType is 0, and otherwise goes to the QR-code order. m_PayType 0 picks the
	 * half-year fee; any other value picks the one-year fee.
	 */
	public void StartPaymentDlg()
	{
		long now_time_long;
		if(chartsurface.CheckValidDays()>=0) {
			long enddate_time = chartsurface.GetValidTime();
			now_time_long = enddate_time*1000;
		}else {
			now_time_long = System.currentTimeMillis(); 
		}
		
		Time first_time = new Time();
		// 86400000 ms is one day, so this is 183 days after the base time. The line below uses 365
		// days.
		first_time.set(now_time_long+86400000L*183L);
		int year_first = first_time.year;
		int month_first = first_time.month+1;
		int monthDay_first = first_time.monthDay;
		String sDateTime_first = String.format("%d年%02d月%02d日", year_first,month_first, monthDay_first);
		Time second_time = new Time();
		second_time.set(now_time_long+86400000L*365L);
		int year_second = second_time.year;
		int month_second = second_time.month+1;
		int monthDay_second = second_time.monthDay;
		String sDateTime_second = String.format("%d年%02d月%02d日", year_second,month_second, monthDay_second);
		
		//打开对话框
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview); 
		
		Calendar now = Calendar.getInstance();
		Calendar temp_time = Calendar.getInstance();
		// Calendar months are zero-based, so (2021,1,1) is 1 February 2021; before that date the
		// reduced prices apply.
		temp_time.set(2021,1,1); //月份从0开始，即2021年2月1日
		if(now.getTimeInMillis()<temp_time.getTimeInMillis()) {
			// Integer division comes first, then an 80% scale, truncation and +1. For example,
			// 5900/100=59, 59*0.8=47.2, truncated to 47, plus 1 gives 48, so the fee becomes 4800.
			// For 9900 the same steps give 99, 79.2, 79, 80 and then 8000.
			halfyear_fee = (int)(halfyear_fee/100*0.8f)+1;
			oneyear_fee = (int)(oneyear_fee/100*0.8f)+1;
			halfyear_fee *= 100;
			oneyear_fee *= 100;
		}
		String sFee = String.format("%d", halfyear_fee/100);
		String sFee2 = String.format("%d", oneyear_fee/100);

		DlgPayment dlgpayment = new DlgPayment(nowcontext,sFee,sFee2,sDateTime_first,sDateTime_second);
		dlgpayment.SetImageID(R.drawable.ic_payment);
		myGroup.addView(dlgpayment);
		// When WXobject reports WeChat as unavailable, the dialog's second button is disabled.
		if(WXobject.isWeixinAvilible(nowcontext)==false) {
			dlgpayment.SetEnableButton2(false); 	
		}
		int result = dlgpayment.DoModal();
		//关闭对话框
		if(result==1) {
			int pay_fee;
			if(dlgpayment.m_PayType==0)
				pay_fee = halfyear_fee;
			else
				pay_fee = oneyear_fee;
			
			myGroup.removeView(dlgpayment);
			coverview.setVisibility(View.INVISIBLE);
			
			StartUnifiedOrderWeixin(pay_fee);
		}else {
			if(dlgpayment.m_nExitType==0) {
				myGroup.removeView(dlgpayment);
				coverview.setVisibility(View.INVISIBLE);
			}else {
				int pay_fee;
				if(dlgpayment.m_PayType==0)
					pay_fee = halfyear_fee;
				else
					pay_fee = oneyear_fee;
				
				myGroup.removeView(dlgpayment);
				coverview.setVisibility(View.INVISIBLE);
				
				StartUOrderNativeWeixin(pay_fee);
			}
		}
	}
	/**
	 * Builds the QR-code (NATIVE) order. If the network check fails it returns silently. The
	 * outcome is handled only in the listener, which is called after the upload ends.
	 */
	void StartUOrderNativeWeixin(int pay_fee)
	{
		ChartActivity nowactivity = (ChartActivity) nowcontext;
		
		if(nowactivity.phonebasicvalue.CheckNetConnected()==false)
		{
			return;
		}
		String pseudo_id = nowactivity.phonebasicvalue.GetUniquePsuedoID();
		long machine_code[] = chartsurface.GetMachineCode(pseudo_id); 
		// The two machine-code longs are joined with a dash, for example 12-34. A seconds
		// timestamp is then appended to form out_trade_no, such as 12-34-1600000000, so orders
		// from one device differ by the second.
		String smachine_code = String.format("%d-%d", machine_code[0],machine_code[1]);
		UpLoad2WebClass uploadcls = new UpLoad2WebClass(sPayWeixinFilePath);
		
		nowactivity.phonebasicvalue.GetAndroidIMSI();
		String number = nowactivity.phonebasicvalue.GetAndroidNumber();
		double out_trade_no_d = (double)(System.currentTimeMillis()/1000.0);
		String out_trade_no = String.format("%s-%s",smachine_code,(int)out_trade_no_d);  
		String body = String.format("%s-手机海图服务费", number);
		
		String total_fee = String.format("%d", pay_fee);
		
		
		//上传下单参数，结果由OnCommand回调处理
		uploadcls.RemoveItemList();
		uploadcls.AppendUpLoad2WebItem("WorkType", "101");
		uploadcls.AppendUpLoad2WebItem("body", body);
		uploadcls.AppendUpLoad2WebItem("out_trade_no", out_trade_no);
		uploadcls.AppendUpLoad2WebItem("total_fee", total_fee);
		// trade_type NATIVE is the only field that separates this request from the in-app order
		// sent by StartUnifiedOrderWeixin.
		uploadcls.AppendUpLoad2WebItem("trade_type", "NATIVE");
		uploadcls.StartUpLoadShipPosList2Web(sPayWeixinFilePath);
		uploadcls.setOnCommandListener(new UpLoad2WebClass.OnCommandListener() {
			@Override
			public void OnCommand(int result, String resultData) {
				if(result==1) {
					// A SUCCESS result carries the code URL in slot 2, which is passed to the QR
					// dialog. On failure, slot 1 holds the message to show.
					String[] unifiedorder_result = procWeixinNativeUOrderPHPresult(resultData);
					if(unifiedorder_result[0]=="SUCCESS") {
						Toast.makeText(nowcontext, "微信统一下单成功！", Toast.LENGTH_SHORT).show();
						StartPayWeixinCode(unifiedorder_result[2]);
					}else {
						String sResult = "微信支付："+unifiedorder_result[1];
						Toast.makeText(nowcontext, sResult, Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(nowcontext, "微信统一下单接口出错，请重试...", Toast.LENGTH_SHORT).show();
				}
			}});
	}
	
	/**
	 * Builds the in-app order with the same fields as the NATIVE order, minus trade_type. The
	 * listener hands slots 2 to 8 (appid through sign) to StartPayWeixin when the status slot is
	 * SUCCESS.
	 */
	void StartUnifiedOrderWeixin(int pay_fee)
	{
		ChartActivity nowactivity = (ChartActivity) nowcontext;
		
		if(nowactivity.phonebasicvalue.CheckNetConnected()==false)
		{
			return;
		}
		String pseudo_id = nowactivity.phonebasicvalue.GetUniquePsuedoID();
		long machine_code[] = chartsurface.GetMachineCode(pseudo_id); 
		String smachine_code = String.format("%d-%d", machine_code[0],machine_code[1]);
		UpLoad2WebClass uploadcls = new UpLoad2WebClass(sPayWeixinFilePath);
		
		nowactivity.phonebasicvalue.GetAndroidIMSI();
		String number = nowactivity.phonebasicvalue.GetAndroidNumber();
		double out_trade_no_d = (double)(System.currentTimeMillis()/1000.0);
		String out_trade_no = String.format("%s-%s",smachine_code,(int)out_trade_no_d);  
		String body = String.format("%s-手机海图服务费", number);
		
		String total_fee = String.format("%d", pay_fee);
		
		
		//上传下单参数，结果由OnCommand回调处理
		uploadcls.RemoveItemList();
		uploadcls.AppendUpLoad2WebItem("WorkType", "101");
		uploadcls.AppendUpLoad2WebItem("body", body);
		uploadcls.AppendUpLoad2WebItem("out_trade_no", out_trade_no);
		uploadcls.AppendUpLoad2WebItem("total_fee", total_fee);
		uploadcls.StartUpLoadShipPosList2Web(sPayWeixinFilePath);
		uploadcls.setOnCommandListener(new UpLoad2WebClass.OnCommandListener() {
			@Override
			public void OnCommand(int result, String resultData) {
				if(result==1) {
					String[] unifiedorder_result = procWeixinUOrderPHPresult(resultData);
					if(unifiedorder_result[0]=="SUCCESS") {
						Toast.makeText(nowcontext, "微信统一下单成功！", Toast.LENGTH_SHORT).show();
						StartPayWeixin(unifiedorder_result[2],unifiedorder_result[3],unifiedorder_result[4],unifiedorder_result[5],unifiedorder_result[6],unifiedorder_result[7],unifiedorder_result[8]);
					}else {
						String sResult = "微信支付："+unifiedorder_result[1];
						Toast.makeText(nowcontext, sResult, Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(nowcontext, "微信统一下单接口出错，请重试...", Toast.LENGTH_SHORT).show();
				}
			}});
	}
	
	/**
	 * Returns a 10-slot array: [0] is SUCCESS or FAIL, [1] is the error message, [2] is the code
	 * URL. It starts as FAIL with a format-error message, so every early return or exception
	 * yields that default. Success requires a WorkType Code of 90, a WorkResult Code of 1 and a
	 * non-empty CodeURL url.
	 */
	String[] procWeixinNativeUOrderPHPresult(String strxml)
	{
		String[] workpaymentresultitem = new String[10];
		workpaymentresultitem[0] = "FAIL";
		workpaymentresultitem[1] = "统一下单接口返回格式错误";
		
		String xmlheader = "<?xml";
		int pos_xml_StartPos = strxml.indexOf(xmlheader);
		if(pos_xml_StartPos<=0)
		{
			return workpaymentresultitem;
		}
		// The reply may carry text around the XML. The text is cut from the XML header up to, but
		// not including, the first </body> that follows.
		strxml = strxml.substring(pos_xml_StartPos);
				
		String end_xml = "</body>";
		int pos_xml_EndPos = strxml.indexOf(end_xml);
		if(pos_xml_EndPos<0)
		{
			return workpaymentresultitem;
		}
		strxml= strxml.substring(0,pos_xml_EndPos);
		
		try{
				  StringReader sr;
				  InputSource is;
				  Document dc;
				  Element root;
				  NodeList nodelist;
				  Node workparse_node;
				  Element workparse_element;
				  NodeList workparseresult_nodelist;
				  Node workparseresult_node;
				  Element workparseresult_element;
				  
				  NodeList codeurl_nodelist;
				  Node codeurl_node;
				  Element codeurl_element;
				  
				  String sparseresult;
				  int iparseresult;
				  DocumentBuilder db;
				  DocumentBuilderFactory dbf;

				  sr = new StringReader(strxml);
				  is = new InputSource(sr);
				  dbf = DocumentBuilderFactory.newInstance();
				  //禁止DOCTYPE，防止外部实体注入
				  try {
					  // If the parser does not support this feature, the exception is swallowed
					  // and parsing continues without it.
					  dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				  } catch(ParserConfigurationException e) {
					  //解析器不支持该特性
				  }
				  db = dbf.newDocumentBuilder();
				  dc = db.parse(is);
				  root = dc.getDocumentElement();
				  
				  String stmp = root.getAttribute("versionCode");
				  // versionCode must be numeric: an absent attribute gives an empty string, the
				  // Integer constructor throws, and the catch returns the default FAIL array. The
				  // version values are read but not stored.
				  iparseresult = new Integer(stmp).intValue();
				  stmp = root.getAttribute("versionName");
				  stmp = new String(stmp);
				  nodelist = root.getElementsByTagName("WorkType");
				  if(nodelist.getLength()<=0)
				  	return workpaymentresultitem;
				  workparse_node = nodelist.item(0);
				  workparse_element = (Element) workparse_node;  
				  stmp = workparse_element.getAttribute("Code");
				  iparseresult = new Integer(stmp).intValue();
				  if(iparseresult != 90)
				  	return workpaymentresultitem;
				  
				  
				  workparseresult_nodelist = root.getElementsByTagName("WorkResult");
				  if(workparseresult_nodelist.getLength()<=0)
				  	return workpaymentresultitem;
				  workparseresult_node = workparseresult_nodelist.item(0);
				  workparseresult_element = (Element) workparseresult_node;  
				  sparseresult = workparseresult_element.getAttribute("Code");
				  iparseresult = new Integer(sparseresult).intValue();	
				  workpaymentresultitem[0] = "FAIL";
				  // A Code other than 1 or 0 leaves the default format-error message in slot 1.
				  if(iparseresult==1) {
					  codeurl_nodelist = root.getElementsByTagName("CodeURL");
					  if(codeurl_nodelist.getLength()<=0)
						  return workpaymentresultitem;
					  codeurl_node = codeurl_nodelist.item(0);
					  codeurl_element = (Element) codeurl_node;
					  stmp = codeurl_element.getAttribute("url");
					  stmp = new String(stmp);
					  // The URL is stored before the empty check, so a FAIL result can still hold
					  // an empty slot 2.
					  workpaymentresultitem[2] = stmp;
					  if(stmp.isEmpty())
						  return workpaymentresultitem;

					  workpaymentresultitem[0] = "SUCCESS";
				  }else if(iparseresult==0) {
					  sparseresult = workparseresult_element.getAttribute("text");
					  workpaymentresultitem[0] = "FAIL";
					  workpaymentresultitem[1] = new String(sparseresult);
				  }
				  
				  
		   }catch(Exception e){
				e.printStackTrace();
				return workpaymentresultitem;
		   }
		
		return workpaymentresultitem;
	}
	/**
	 * Same parsing rules as the NATIVE parser, but on success it fills slots 2 to 8 from the Array
	 * element's appid, partnerid, prepayid, package, noncestr, timestamp and sign. It stops with
	 * FAIL at the first empty attribute, leaving the later slots null.
	 */
	String[] procWeixinUOrderPHPresult(String strxml)
	{
		String[] workpaymentresultitem = new String[10];
		workpaymentresultitem[0] = "FAIL";
		workpaymentresultitem[1] = "统一下单接口返回格式错误";
		
		String xmlheader = "<?xml";
		int pos_xml_StartPos = strxml.indexOf(xmlheader);
		if(pos_xml_StartPos<=0)
		{
			return workpaymentresultitem;
		}
		strxml = strxml.substring(pos_xml_StartPos);
				
		String end_xml = "</body>";
		int pos_xml_EndPos = strxml.indexOf(end_xml);
		if(pos_xml_EndPos<0)
		{
			return workpaymentresultitem;
		}
		strxml= strxml.substring(0,pos_xml_EndPos);
		
		try{
				  StringReader sr;
				  InputSource is;
				  Document dc;
				  Element root;
				  NodeList nodelist;
				  Node workparse_node;
				  Element workparse_element;
				  NodeList workparseresult_nodelist;
				  Node workparseresult_node;
				  Element workparseresult_element;

				  NodeList array_nodelist;
				  Node array_node;
				  Element array_element;

				  String sparseresult;
				  int iparseresult;
				  DocumentBuilder db;
				  DocumentBuilderFactory dbf;

				  sr = new StringReader(strxml);
				  is = new InputSource(sr);
				  dbf = DocumentBuilderFactory.newInstance();
				  //禁止DOCTYPE，防止外部实体注入
				  try {
					  dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				  } catch(ParserConfigurationException e) {
					  //解析器不支持该特性
				  }
				  db = dbf.newDocumentBuilder();
				  dc = db.parse(is);
				  root = dc.getDocumentElement();
				  
				  String stmp = root.getAttribute("versionCode");
				  iparseresult = new Integer(stmp).intValue();
				  stmp = root.getAttribute("versionName");
				  stmp = new String(stmp);
				  nodelist = root.getElementsByTagName("WorkType");
				  if(nodelist.getLength()<=0)
				  	return workpaymentresultitem;
				  workparse_node = nodelist.item(0);
				  workparse_element = (Element) workparse_node;  
				  stmp = workparse_element.getAttribute("Code");
				  iparseresult = new Integer(stmp).intValue();
				  if(iparseresult != 90)
				  	return workpaymentresultitem;
				  
				  
				  workparseresult_nodelist = root.getElementsByTagName("WorkResult");
				  if(workparseresult_nodelist.getLength()<=0)
				  	return workpaymentresultitem;
				  workparseresult_node = workparseresult_nodelist.item(0);
				  workparseresult_element = (Element) workparseresult_node;  
				  sparseresult = workparseresult_element.getAttribute("Code");
				  iparseresult = new Integer(sparseresult).intValue();	
				  workpaymentresultitem[0] = "FAIL";
				  // The order of the slots below must match the argument order of the
				  // StartPayWeixin call in StartUnifiedOrderWeixin.
				  if(iparseresult==1) {
					  array_nodelist = root.getElementsByTagName("Array");
					  if(array_nodelist.getLength()<=0)
						  return workpaymentresultitem;
					  array_node = array_nodelist.item(0);
					  array_element = (Element) array_node;
					  stmp = array_element.getAttribute("appid");
					  stmp = new String(stmp);
					  workpaymentresultitem[2] = stmp;
					  if(stmp.isEmpty())
						  return workpaymentresultitem;
					  stmp = array_element.getAttribute("partnerid");
					  stmp = new String(stmp);
					  workpaymentresultitem[3] = stmp;
					  if(stmp.isEmpty())
						  return workpaymentresultitem;
					  stmp = array_element.getAttribute("prepayid");
					  stmp = new String(stmp);
					  workpaymentresultitem[4] = stmp;
					  if(stmp.isEmpty())
						  return workpaymentresultitem;
					  stmp = array_element.getAttribute("package");
					  stmp = new String(stmp);
					  workpaymentresultitem[5] = stmp;
					  if(stmp.isEmpty())
						  return workpaymentresultitem;
					  stmp = array_element.getAttribute("noncestr");
					  stmp = new String(stmp);
					  workpaymentresultitem[6] = stmp;
					  if(stmp.isEmpty())
						  return workpaymentresultitem;
					  stmp = array_element.getAttribute("timestamp");
					  stmp = new String(stmp);
					  workpaymentresultitem[7] = stmp;
					  if(stmp.isEmpty())
						  return workpaymentresultitem;
					  stmp = array_element.getAttribute("sign");
					  stmp = new String(stmp);
					  workpaymentresultitem[8] = stmp;
					  if(stmp.isEmpty())
						  return workpaymentresultitem;

					  workpaymentresultitem[0] = "SUCCESS";
				  }else if(iparseresult==0) {
					  sparseresult = workparseresult_element.getAttribute("text");
					  workpaymentresultitem[0] = "FAIL";
					  workpaymentresultitem[1] = new String(sparseresult);
				  }

				  
				  
		   }catch(Exception e){
				e.printStackTrace();
				return workpaymentresultitem;
		   }
		
		return workpaymentresultitem;
	}
	/**
	 * Shows the QR code modally. Once the dialog closes, whatever the outcome, it sets the
	 * register-code update flag and offers to exit the app.
	 */
	private void StartPayWeixinCode(String qrcodeurl)
	{
		
		//打开对话框
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview); 
		DlgPaymentCode dlgpaymentcode = new DlgPaymentCode(nowcontext,"扫码支付");
		
		dlgpaymentcode.AppendBmpCodeUrl(qrcodeurl);
		
		myGroup.addView(dlgpaymentcode);
		dlgpaymentcode.DoModal();
		//关闭对话框
		myGroup.removeView(dlgpaymentcode);
		coverview.setVisibility(View.INVISIBLE);
		
		
		//微信扫码支付登记完毕后，询问是否关闭系统
		chartsurface.SetRegisterCodeUpdateFlag();
		ChartActivity nowactivity=(ChartActivity) nowcontext;	
		if(OpenExitMessageDlg()==true)
		{
			nowactivity.ExitAppWnd(false);
		}
	}

	/**
	 * Returns without setting the update flag if WeChat is unavailable, if registering the appid
	 * fails, or if starting the payment fails.
	 */
	private void StartPayWeixin(String appid,String partnerid,String prepayid,String sPackage,String noncestr,String timestamp,String sign)
	{
		if(WXobject.isWeixinAvilible(nowcontext)==false) {
			return;
		}
		
		ChartActivity nowactivity=(ChartActivity) nowcontext;	
		WXobject wxobj = new WXobject(nowcontext,appid);
		if (wxobj.RegisterToWeiXin()==false) {
			return;
		}
		boolean bPayweixin = wxobj.StartPayWeixin(appid,  partnerid,  prepayid, sPackage,noncestr,timestamp, sign);
		//注册微信支付结果回调机制
		if (nowactivity.weixinresult_receiver == null) {
			nowactivity.weixinresult_receiver = new WeixinResultReceiver();
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("com.zennero.navigationchart.wxapi.WXEntryActivity");
			// 注册广播    
			nowactivity.registerReceiver(nowactivity.weixinresult_receiver,myIntentFilter);
		}
		if (bPayweixin == false) {
			return;
		}
		
		//微信支付登记完毕后，询问是否关闭系统
		chartsurface.SetRegisterCodeUpdateFlag();
		if(OpenExitMessageDlg()==true)
		{
			nowactivity.ExitAppWnd(false);
		}
	}

	/**
	 * Returns true only when the message box's DoModal yields 1; callers then close the app
	 * through ExitAppWnd(false).
	 */
	private boolean OpenExitMessageDlg() {
		ChartActivity nowactivity = (ChartActivity) nowcontext;
		String ID = "重新启动";
		String Text = "    支付成功后，需要重启“航行通APP”更改有效期授权，是否现在就关闭系统？";
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview); 
		DlgMessageBox2 dlgmessage2 = new DlgMessageBox2(nowcontext, ID, Text);
		dlgmessage2.SetButton1Text("一会再说");
		dlgmessage2.SetButton2Text("关闭重启");
		myGroup.addView(dlgmessage2);
		int result = dlgmessage2.DoModal();
		//关闭对话框
		myGroup.removeView(dlgmessage2);
		coverview.setVisibility(View.INVISIBLE);
		if(result==1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Must be a ChartActivity, because several methods cast it to reach phonebasicvalue, the
	 * receiver field and ExitAppWnd.
	 */
	private Context nowcontext;
	private ChartSurfaceView chartsurface;
	private MyViewGroup myGroup;
	private CoverView coverview;
	private StartButtonView startbuttonview;
	/**
	 * Used both to build each UpLoad2WebClass and as the target of its upload call.
	 */
	private String sPayWeixinFilePath;
}
