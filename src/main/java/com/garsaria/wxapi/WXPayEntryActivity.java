/*
 * Receives the WeChat open SDK's callbacks: handleIntent, run from onCreate or onNewIntent,
 * decodes the launching intent and calls onResp. For a pay response, onResp turns the error code
 * into a message and a success flag, closes the activity and passes both to
 * WeiXinPayResultObserver.
 */
package com.garsaria.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sollavio.base.pay.weixin.WeiXinPayResultObserver;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garsaria.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	// IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.pay_result);
        
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery when this instance is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	    String result;
	    if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
	    	boolean success;
	    	// 0 means success, -2 user cancel and -1 failure; any other code asks the user to
	    	// check the order status, also with success false.
	    	if (resp.errCode == 0) {
				result = "支付成功";
				success = true;
			} else if (resp.errCode == -2) {
				result = "支付失败，用户取消支付";
				success = false;
			} else if (resp.errCode == -1) {
				result = "支付失败";
				success = false;
			} else {
				result = "支付结果暂未确定，请查看订单状态";
				success = false;
			}
	    	// finish only queues closing, so notify below still runs; responses of other types
	    	// leave the activity open.
	    	finish();
	    	WeiXinPayResultObserver.getInstance().notify(success, result);
		}
		
	}

	/**
	 * The back key is ignored, so the activity stays until a pay response finishes it.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
