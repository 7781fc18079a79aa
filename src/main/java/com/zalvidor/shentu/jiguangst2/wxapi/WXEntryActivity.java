/*
 * Receives callbacks from the WeChat SDK and turns them into broadcasts inside the app. When
 * MainApplication.MINI_PROGRAM_TAG is set, the activity closes at once and hands off to
 * UnifiedPay.sendTag. Otherwise it creates an IWXAPI with the app ID from GlobalStatus and passes
 * the launching intent to it, and the SDK calls back onReq or onResp. Auth and share responses are
 * each rebroadcast to this app's own package under a fixed action, and the activity finishes after
 * sending.
 */
package com.zalvidor.shentu.jiguangst2.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.UnifiedPay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvidor.shentu.constants.GlobalStatus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Set only in the non-mini-program branch of onCreate; onNewIntent reuses it to dispatch later
	 * intents.
	 */
	private IWXAPI api;
	
	@Override    
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);   

        if(MainApplication.MINI_PROGRAM_TAG) {
            finish();
            UnifiedPay.sendTag(this);
        }
        else {
            api = WXAPIFactory.createWXAPI(this, GlobalStatus.WechatAPPID, false);
            api.handleIntent(getIntent(), this);
        }
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before the SDK reads it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	
	@Override
	public void onReq(BaseReq req) {
		Log.d("cocos2dx", "WXEntryActivity on new intent");
	}

	@Override
	public void onResp(BaseResp resp) {

		Log.d("cocos2dx", "onResp type = " + String.valueOf(resp.getType()));
		Log.d("cocos2dx", "onResp code = " + String.valueOf(resp.errCode));
		Log.d("cocos2dx", "onResp err  = " + resp.errStr);
		
		// Types other than 1 and 2 get only the log lines above, and the activity is not finished
		// for them.
		switch (resp.getType()) {
        case 1: { // auth response
            // The SDK delivers auth replies as SendAuth.Resp, so the cast holds for type 1.
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            onAuthResp(authResp);
            break;
        }
        case 2: // send message response
			onSendMsgToWX(resp);
			break;
		default:
			break;
		}
	}
	
			
	private void onAuthResp(SendAuth.Resp resp) {
		Log.d("cocos2dx", "onAuthResp");
		
        Intent intent = new Intent();
        intent.setAction("com.zalvidor.shentu.wechat.auth");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        // toBundle writes the response fields under the SDK's own keys, so a receiver reads them
        // back with the same SDK.
        resp.toBundle(bundle);
        intent.putExtras(bundle );
        sendBroadcast(intent);

        Log.d("cocos2dx", "onAuthRes sendBroadcast");
        finish();
    }
	
	private void onSendMsgToWX(BaseResp resp) {
		Intent intent = new Intent();
        intent.setAction("com.zalvidor.shentu.wechat.share");
        intent.setPackage(getPackageName());
        
        Bundle bundle = new Bundle();
        boolean result = false;
        // Only ERR_OK counts as success; a user cancel and every other error code broadcast false
        // under "wechat_share".
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
			result = true;
			break;

        case BaseResp.ErrCode.ERR_USER_CANCEL:
        default:
        	result = false;
        	break;
		}
        
        bundle.putBoolean("wechat_share", result);
        intent.putExtras(bundle );
        sendBroadcast(intent);
        
        finish();
	}
}
