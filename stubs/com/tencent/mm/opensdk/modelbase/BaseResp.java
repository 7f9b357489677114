// Stand-in for the WeChat OpenSDK's BaseResp: the answer WeChat sends back (type 1 auth, 2 share;
// errCode 0 ok, -2 cancelled), read from the extras WeChat starts the app's callback activity with.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public class BaseResp {
    public static final String KEY_TYPE = "_wxapi_command_type";
    public static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
    public final Bundle data;
    private final int type;

    public BaseResp(Bundle extras) {
        type = extras.getInt(KEY_TYPE);
        errCode = extras.getInt(KEY_ERRCODE);
        data = extras;
    }

    public int getType() {
        return type;
    }
}
