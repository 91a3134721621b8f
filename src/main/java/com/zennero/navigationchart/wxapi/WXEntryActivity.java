/*
 * Receives WeChat SDK callbacks and passes the response type, openId and error code on as a
 * broadcast, then closes itself. Both onCreate and onNewIntent hand their intent to the SDK, which
 * calls onResp with the result.
 */
package com.zennero.navigationchart.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	

    private IWXAPI api;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

      
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.registerApp(APP_ID);

        api.handleIntent(this.getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
    	
    	// Updates the stored intent so that later calls to getIntent return this new one instead
    	// of the launch intent.
    	setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) 
	{

	}

	@Override
	public void onResp(BaseResp req) 
	{		
		int type=req.getType();
		String weixinOpenID=req.openId;
		
		if(type==5)
		{
			if(req.errCode==BaseResp.ErrCode.ERR_OK)
    		{
    			
    		}
    		else
			{
				if(req.errCode==BaseResp.ErrCode.ERR_USER_CANCEL)
				{
					
				}
				else 
				{
					
				}
			}
    		
		}
		else if(req.errCode!=BaseResp.ErrCode.ERR_AUTH_DENIED)
			{
				
			}
		
		Intent broadcastIntent=new Intent();
		broadcastIntent.putExtra("weixinType", ""+type);
		broadcastIntent.putExtra("weixinOpenID", weixinOpenID);
		broadcastIntent.putExtra("strRefID","0");        		
		// The error code is sent as a decimal string, and strRefID is always "0".
		broadcastIntent.putExtra("strStatus",""+req.errCode);
		broadcastIntent.setAction("com.zennero.navigationchart.wxapi.WXEntryActivity");
		// Limiting the broadcast to this app's package keeps other apps from receiving it.
		broadcastIntent.setPackage(getPackageName());
		sendBroadcast(broadcastIntent);
		
		finish();
	}
	
}
