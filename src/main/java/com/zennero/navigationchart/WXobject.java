/*
 * Wraps the Weixin open SDK and two HTTP calls to its server API. RegisterToWeiXin creates the api
 * handle. The share, subscribe and pay methods send requests through that handle and return false
 * while it is null. StartGetAccessToken and StartPostMessageToWeixin each run an UpLoad2WebHttp on
 * a new thread. Their callbacks pull one field from the reply with a small comma/colon splitter
 * and pass it to the OnCommandListener as (1, value), or (-1, "") when the request or lookup
 * fails.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class WXobject {
	/**
	 * Receives the results of both HTTP calls. It is invoked without a null check, so it must be
	 * set before either call completes.
	 */
	private OnCommandListener mCommand = null;
	public interface OnCommandListener {
		public void OnCommand(int nResult, String sError);
	}
	Context Now_context;
	private String APP_ID;
	public WXobject(Context con1,String app_id1)
	{
		APP_ID=app_id1;
		Now_context=con1;
	}
	public void setOnCommandListener(OnCommandListener mCommand) {
		this.mCommand = mCommand;
	}
	/**
	 * Scans every installed package for the Weixin client's package name and returns true on the
	 * first match.
	 */
	public static boolean isWeixinAvilible(Context context) {// 判断是否安装微信
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Null until RegisterToWeiXin succeeds. Every method that calls sendReq returns false while it
	 * is null.
	 */
	IWXAPI api=null;

	public boolean RegisterToWeiXin()
	{
		api = WXAPIFactory.createWXAPI(Now_context, APP_ID,true);
		if(api==null)
			return(false);
		
		// 将该app注册到微信
		api.registerApp(APP_ID);
		return(true);
	}
	
	/**
	 * Shares plain text to the timeline. nStrTime becomes the request's transaction string. The
	 * method returns false when the installed client reports an API level below the
	 * timeline-support constant, and in that case nothing is sent.
	 */
	public boolean SendTextToWeiXin(String sText1,long nStrTime)
	{
		if(api==null)
			return(false);		
		
		String text = sText1;
		
		// 初始化一个WXTextObject对象  
        WXTextObject textObj = new WXTextObject();  
        textObj.text = text;  
         
        // 用WXTextObject对象初始化一个WXMediaMessage对象  
        WXMediaMessage msg = new WXMediaMessage();  
        msg.mediaObject = textObj;  
        msg.description = "";  
         
        // 构造一个Req  
        SendMessageToWX.Req req = new SendMessageToWX.Req();  
        req.transaction = String.valueOf(nStrTime);
        req.message = msg;  

		int flag = 0;  
		flag = api.getWXAppSupportAPI();  
		if (flag < com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT)
			return(false);  
		
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		
        // 调用api接口发送数据到微信
        api.sendReq(req);

		return(true);
	} 
	
	/**
	 * Shares a web link to the timeline. array_icofile1 must be a drawable resource id; it is
	 * decoded and scaled to 150x150, ignoring the aspect ratio, to make the thumbnail. The version
	 * check happens after the bitmap work, so an unsupported client still pays for decoding.
	 */
	public  boolean SendHtmlToWeiXin(String weburl1,int array_icofile1,String Title1,long nStrTime)
	{
		if(api==null)
			return(false);		
		
		// 初始化WXWebpageObject，填写url  
        WXWebpageObject webpage = new WXWebpageObject();  
        webpage.webpageUrl = weburl1;  
     
         // 用WXWebpageObject对象初始化一个WXMediaMessage对象  
        WXMediaMessage msg = new WXMediaMessage(webpage);  
        msg.title = Title1;  
        msg.description = "网页描述";  
     
        Bitmap icoBmp=BitmapFactory.decodeResource(Now_context.getResources(), array_icofile1);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(icoBmp,150, 150, true);
        msg.thumbData = getBitmapBytes(thumbBmp);   
             
        // 构造一个Req  
        SendMessageToWX.Req req = new SendMessageToWX.Req();  
        req.transaction = String.valueOf(nStrTime);
        req.message = msg;
  

		int flag = 0;  
		flag = api.getWXAppSupportAPI();  
		if (flag < com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT)
			return(false);  
		
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
          
        // 调用api接口发送数据到微信
        api.sendReq(req);

		return(true);
	} 
	
	/**
	 * PNG is lossless, so Bitmap.compress ignores the quality value 80 here.
	 */
	private byte[] getBitmapBytes(Bitmap bit) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.PNG, 80, baos);
		return baos.toByteArray();
	}

	/**
	 * Sends a subscribe-message request. acc_type1 is used as the scene and key1 as the template
	 * id.
	 */
	public boolean SubscribeMsg(
			String key1,
			int acc_type1
			) {
		if(api==null)
			return(false);	
		
		SubscribeMessage.Req req = new SubscribeMessage.Req();
		req.scene = acc_type1;
		req.templateID = key1;
		req.reserved = "";
		
		api.sendReq(req);
		
		return(true);
	}
	
    private UpLoad2WebHttp upload2webhttp1 = null;
	/**
	 * Sends a GET to the given URL. If the top-level reply contains an access_token field, the
	 * listener gets 1 and its value. For example, {"access_token":"T","expires_in":7200} reports
	 * (1, "T"). Any other reply reports (-1, "").
	 */
	public void StartGetAccessToken(String m_sURLstrin)
	{
		upload2webhttp1 = new UpLoad2WebHttp("GET");
		upload2webhttp1.m_sURLstrin=m_sURLstrin;

		new Thread(upload2webhttp1).start();    // 启动线程开始发送
		
		upload2webhttp1.setOnCommandListener(new UpLoad2WebHttp.OnCommandListener() {
			@Override
			public void OnCommand(int nResult) {
				if(nResult==1)
				{
					String sMainString = GetMainString(upload2webhttp1.sResultString, '{', '}');
					if (sMainString != null)
					{
						int icount = 0;
						while (true) {
							// GetSubItem returns null past the last piece or on a piece without a
							// colon, which ends the search.
							UpLoad2WebItem aa = GetSubItem(sMainString, icount);
							if (aa == null) {
								break;
							} else {
								if (aa.m_ItemName.compareTo("access_token") == 0) {
									mCommand.OnCommand(1, aa.m_sItemString);
									return;
								}
								icount = icount + 1;
							}
						}
					}
				}
				mCommand.OnCommand(-1, "");					
			}
		});
		return;
	}
	

    private UpLoad2WebHttp upload2webhttp2 = null;
	/**
	 * POSTs a subscribe-template message built from the arguments and reports the reply's errcode
	 * string. For example, {"errcode":0,"errmsg":"ok"} reports (1, "0"). A missing errcode or a
	 * failed request reports (-1, "").
	 */
	public void StartPostMessageToWeixin(
			String access_token1,
			String openid1,
			String muban_id1,
			int accept_msg_type1,
			String muban_title1,
			String answer_string1
			)
	{
		upload2webhttp2 = new UpLoad2WebHttp("POST");
		String m_sURL=String.format( "https://api.weixin.qq.com/cgi-bin/message/template/subscribe?access_token=%s",access_token1);
		upload2webhttp2.m_sURLstrin=m_sURL;
		String sAddRequest2="";
		// The body is built by string formatting; the title and the answer text are quoted as JSON
		// strings, the other values must not contain quotes, backslashes or newlines.
		sAddRequest2+=String.format("{\n\"touser\":\"%s\",\n", openid1);
		sAddRequest2+=String.format("\"template_id\":\"%s\",\n", muban_id1);
		sAddRequest2+=String.format("\"url\":\"%s\",\n","https://mp.weixin.qq.com/mp/profile_ext?action=home&__biz=YOUR_BIZ_ID&scene=126&bizpsid=0#wechat_redirect");
		// The scene number is written as a JSON string, for example "scene":"1", not as a bare
		// number.
		sAddRequest2+=String.format("\"scene\":\"%d\",\n",accept_msg_type1);				
		sAddRequest2+=String.format("\"title\":%s,\n", JSONObject.quote(muban_title1));
		sAddRequest2+=String.format("\"data\":{\n");
		sAddRequest2+=String.format("\"content\":{\n");		
		sAddRequest2+=String.format("\"value\":%s,\n", JSONObject.quote(answer_string1));
		sAddRequest2+=String.format("\"color\":\"0xFFFF0000\"\n");
		sAddRequest2+=String.format("}\n}\n}\n");
		
		upload2webhttp2.m_sJSONvalue = sAddRequest2;
			
		new Thread(upload2webhttp2).start();    // 启动线程开始发送
		upload2webhttp2.setOnCommandListener(new UpLoad2WebHttp.OnCommandListener() {
			@Override
			public void OnCommand(int nResult) {

				if(nResult==1)
				{
					String sMainString = GetMainString(upload2webhttp2.sResultString, '{', '}');
					if (sMainString != null)
					{
						int icount = 0;
						while (true) {
							UpLoad2WebItem aa = GetSubItem(sMainString, icount);
							if (aa == null) {
								break;
							} else {
								// Only the errcode field decides the reported value; errmsg is not
								// passed on.
								if (aa.m_ItemName.compareTo("errcode") == 0) {
									String a11=String.format("m_sItemString=%s", aa.m_sItemString);
									mCommand.OnCommand(1, aa.m_sItemString);
									return;
								}								
								icount = icount + 1;
							}
						}
					}
				}
				mCommand.OnCommand(-1, "");
				return;
			}
		});
		return;
		
	}
	
	/**
	 * Returns the text strictly between the first mark1 and the last mark2 after it. For example,
	 * {"a":1} with '{' and '}' gives "a":1. It returns null when either mark is missing or the
	 * last mark2 does not come after the first mark1. s1 must be non-null.
	 */
	private String GetMainString(String s1, int mark1, int mark2) {
		int len1 = s1.length();
		int ii1;
		int ii2;
		String s2;
		for (ii1 = 0; ii1 < len1; ii1++) {
			if (s1.charAt(ii1) == ' ')
				continue;
			if (s1.charAt(ii1) == mark1)
				break;
		}
		if (ii1 >= len1)
			ii1 = -1;

		for (ii2 = len1 - 1; ii2 > ii1; ii2--) {
			if (s1.charAt(ii2) == ' ')
				continue;
			if (s1.charAt(ii2) == mark2)
				break;
		}
		if (ii2 <= ii1)
			ii2 = -1;
		if (ii2 == -1 || ii1 == -1)
			return (null);
		s2 = s1.substring(ii1 + 1, ii2);
		if (s2 == null)
			return (null);

		return (s2);
	}

	/**
	 * Takes the icount-th comma piece, splits it at its first colon and removes one pair of
	 * surrounding quotes from each side when present. For example, "errcode":0 gives name errcode
	 * and value 0. An unquoted value keeps any spaces around it.
	 */
	private UpLoad2WebItem GetSubItem(String s1, int icount) {
		int ivalue = 0;
		String s2;
		while (true) {
			s2 = GetSubItemString(s1, ivalue);
			if (s2 != null) {
				if (ivalue == icount) {
					int ind1 = s2.indexOf(":");
					if (ind1 < 0)
						return (null);
					String sName = s2.substring(0, ind1);
					String sValue = s2.substring(ind1 + 1);

					String sName2 = GetMainString(sName, '\"', '\"');
					if (sName2 == null)
						sName2 = sName;

					String sValue2 = GetMainString(sValue, '\"', '\"');
					if (sValue2 == null)
						sValue2 = sValue;

					UpLoad2WebItem aa = new UpLoad2WebItem(sName2, sValue2);
					return (aa);
				}
				ivalue = ivalue + 1;
			} else
				break;
		}
		return (null);
	}

	/**
	 * Splits at every comma, quoted or not, and returns the icount-th piece counting from 0. For
	 * example, "a,b,c" with icount 2 gives "c". It returns null past the end or when the last
	 * piece is empty.
	 */
	String GetSubItemString(String s1, int icount) {
		String s2 = s1;
		int ivalue = 0;
		while (true) {
			int ind = s2.indexOf(",", 0);
			if (ind < 0) {
				if (s2.length() == 0)
					s2 = null;
				if (ivalue == icount)
					return (s2);
				return (null);
			} else {
				String s3 = s2.substring(0, ind);
				if (ivalue == icount) {
					s2 = s3;
					return (s2);
				}
				s2 = s2.substring(ind + 1, s2.length());
				ivalue = ivalue + 1;
			}
		}
	}	
	
	/**
	 * Copies the server-supplied payment fields into a PayReq unchanged and sends it. The true
	 * result only means the api handle existed when the request was sent.
	 */
	public boolean StartPayWeixin(String appId1,String partnerId1,String prepayId1,String packageValue1,String nonceStr1,String timeStamp1,String sign1 )
	{
		if(api==null)
			return(false);
		PayReq request = new PayReq();
		request.appId = appId1;
		request.partnerId = partnerId1;
		request.prepayId = prepayId1;
		request.packageValue = packageValue1;
		request.nonceStr = nonceStr1;
		request.timeStamp = timeStamp1;		
		request.sign = sign1;
		
		api.sendReq(request);
		return(true);
	}
	
	
	
}
