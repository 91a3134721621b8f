/*
 * Reacts to broadcasts whose extras carry a message type and a status code as numeric strings.
 * Type 5 shows a payment success or failure toast, and type 18 with status 0 and a non-empty
 * OpenID starts a two-step chain. The chain first asks a WXobject, built from the AppID, for an
 * access token. When its listener reports 1, a second WXobject posts a fixed template message with
 * that token, the stored OpenID, the template ID and the scene. A second report of 1 with reply
 * "0" ends in a toast, and the Context from the latest onReceive serves every step.
 */
package com.zennero.navigationchart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

//用广播接收器模式处理各种来自微信的消息，包括支付完成消息处理
class WeixinResultReceiver extends BroadcastReceiver
{
	private Context nowcontext;
	private String  m_strAppID="YOUR_WEIXIN_APP_ID";		//微信申请的AppID
	private String  m_strAppSecret="YOUR_WEIXIN_APP_SECRET";//微信申请的通信应用密码
	//下面为微信公众号网站设置的模版消息ID(可以有多个模版消息，本程序只有一个)，到微信公众号网站上 添加一个新的消息模版，然后取得这个模版消息的ID
	private String  m_TemplateID="YOUR_TEMPLATE_ID";
	private int     m_nScene=8000;//在微信公众号网站上 设置的消息场景ID(可以有多个场景，但是我们的保持一个值，则在代码中也判断这个值)
	
	String m_strOpenID;
	
	@Override
    public void onReceive(Context arg0, Intent intent) {
    	Bundle bundle=intent.getExtras();//BaseResp,ConstantsAPI来源
    	
    	// Kept on the field so the later steps, which run outside this method's arguments, can
    	// build WXobject instances and show toasts.
    	nowcontext=arg0;
    	String m_strweixinType=bundle.getString("weixinType");//消息类型：2=文本消息；18=处理OpenID消息；5=返回支付消息
    	String m_strOpenID=bundle.getString("weixinOpenID");//OpenID
    	bundle.getString("strRefID");		//这个参数暂时未使用
    	String m_strStatus=bundle.getString("strStatus");	//这一返回代码目前仅用于支付消息，支付是否可以：“0”支付可以，其他为不可以支付代码

    	// Both values must be present, or the message is dropped silently; both are parsed as
    	// integers, so a status is needed even for types that ignore it.
    	if((m_strweixinType==null)||(m_strStatus==null)) return;//检查消息参数是否合格
    	int nWeixinType=Integer.parseInt(bundle.getString("weixinType"));//取得消息类型
    	int nStatus=Integer.parseInt(bundle.getString("strStatus"));//取得返回消息代码
    	
    	switch (nWeixinType) {
    	case 2://文本消息(正常是支付过程的文本消息，错误是签名失败)
			
			break;
    	case 18://这是用户与公众号发生互动的消息（关注，取消关注，发文本消息等）我们仅这里完成对关注消息的二次消息处理
    		if(nStatus==0){
				if((m_strOpenID!=null)&&(!m_strOpenID.isEmpty())){
					StartGetAccessToken(m_strOpenID);//获取AccessToken
				}
    		}
    		break;
    	case 5://支付返回消息
    		if(nStatus==0){
    			Toast.makeText(arg0, "微信支付成功", Toast.LENGTH_LONG).show();
    		}else{
    			Toast.makeText(arg0, "微信支付失败", Toast.LENGTH_LONG).show();
    		}
    		break;
    	}
    }
	//开始从服务器端取得AccessToken
    private void StartGetAccessToken(String m_strOpenID){
    	WXobject obj=new WXobject(nowcontext,m_strAppID);
    	// Stored on the field because the callback below reads the OpenID from the outer instance,
    	// not from this parameter.
    	this.m_strOpenID=m_strOpenID;//备用
    	obj.StartGetAccessToken(String.format("https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=%s&secret=%s",m_strAppID,m_strAppSecret));
    	obj.setOnCommandListener(new WXobject.OnCommandListener() {
            @Override
            public void OnCommand(int nPara,String strReturn){
            	// Only code 1 moves on, and strReturn is then passed as the AccessToken of the
            	// posting step.
            	if(nPara==1){
            		StartPostMessageToWeixin(strReturn,WeixinResultReceiver.this.m_strOpenID,m_TemplateID,m_nScene);	
            	}
            }
    	});
    }
	
	//针对关注消息需要发送二次回复消息，下面参数暂时就用这几个：AccessToken（进行一次性的基础性授权）,OpenID（微信消息用户识别，关注者的ID），m_TemplateID(模版消息ID，微信公众号网站上注册的哪一个ID)，m_nScene（从哪一个场景获得ID）
    private void StartPostMessageToWeixin(String AccessToken, String m_strOpenID,String m_TemplateID, int m_nScene){
    	WXobject obj=new WXobject(nowcontext,m_strAppID);
    	obj.StartPostMessageToWeixin(AccessToken,m_strOpenID,m_TemplateID,m_nScene,"关注手机海图微信公众号","    '航行通手机海图'公众号，是技术服务专用微信公众号。该号将为您提供在线技术支持，答疑解惑，通告 '手机海图' 的新版本新功能，构建用户和开发者之间的交流渠道。   点击本消息进入关注页面。");
    	obj.setOnCommandListener(new WXobject.OnCommandListener() {
            @Override
            public void OnCommand(int nPara,String strReturn){
            	// Success needs both code 1 and a reply equal to "0"; any other outcome ends the
            	// chain with no message to the user.
            	if((nPara==1)&&(strReturn.compareTo("0")==0)){
            		StartPostMessageToWeixinEnd();//消息全部完成了，提示用户
            	}
            }
    	});
    }
	//针对关注消息的二回消息处理，提示用户
    private void StartPostMessageToWeixinEnd(){
    	Toast.makeText(nowcontext, "消息通知收到，请手动进入微信中的服务通知项....", Toast.LENGTH_LONG).show();
    }
}
