// Stand-in for the MSA device-identifier SDK (com.bun.miitmdid, vendor AAR, not on Maven Central):
// the SDK's older entry point, answering like MdidSdkHelper ("device not supported").
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdk {

    public int InitSdk(Context context, IIdentifierListener listener) {
        return MdidSdkHelper.InitSdk(context, false, listener);
    }
}
