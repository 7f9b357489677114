// Stand-in for the WeChat OpenSDK's WXAPIFactory: its IWXAPI hands a response that WeChat sent in an
// intent's extras to the handler.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getExtras() == null || !intent.hasExtra(BaseResp.KEY_TYPE)) {
                    return false;
                }
                handler.onResp(new BaseResp(intent.getExtras()));
                return true;
            }
        };
    }
}
