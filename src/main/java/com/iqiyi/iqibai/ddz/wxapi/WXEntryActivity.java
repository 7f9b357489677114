/*
 * Receives the WeChat SDK callback intent: onCreate builds an IWXAPI from APP_ID and has it
 * dispatch the intent to onReq/onResp. Response type 2, and type 1 when the Umeng flag is set, is
 * forwarded to UMWXEntryActivity along with the original extras. Every other response goes to
 * GamePlatform. The activity then finishes itself.
 */
package com.iqiyi.iqibai.ddz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.iqibai.patch.UmengSdk;
import com.iqiyi.sdk.platform.GamePlatform;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 用户微信回调
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public String APP_ID = "WX_APP_ID_PLACEHOLDER";
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("GAMELOG", "WXEntryActivity onCreate");
		// An empty APP_ID only logs a warning; the API is still created with that value.
		if(TextUtils.isEmpty(APP_ID)) {
			Log.w("GAMELOG", "WXEntryActivity APP_ID IS NULL");
		}
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		
		try {
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReq(BaseReq req) { }

	@Override
	public void onResp(BaseResp resp) {
		if(resp.getType() == 2) {
			//分享回调，交给友盟处理
			Intent intent = new Intent(this, UMWXEntryActivity.class);
			// Copying this intent's extras lets UMWXEntryActivity parse the same response payload
			// again.
			intent.putExtras(getIntent());
			WXEntryActivity.this.startActivity(intent);
		}else if (resp.getType() == 1 &&(UmengSdk.getUmengSdkFlag()) ) {
			//微信授权回调

			Intent intent = new Intent(this, UMWXEntryActivity.class);
			intent.putExtras(getIntent());
			WXEntryActivity.this.startActivity(intent);
		}else {
			GamePlatform.getInstance().weChatOauthResp(resp);
		}
		// Runs after every branch, so the activity closes once a response has been routed.
		finish();
	}
}
