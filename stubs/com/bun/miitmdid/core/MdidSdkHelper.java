// Stand-in for the MSA device-identifier SDK (com.bun.miitmdid, vendor AAR, not on Maven Central).
// No device here carries the vendors' identifier services, so every request is answered
// "device not supported": the listener hears OnSupport(false, null).
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {
    /** The SDK's result code for a device without identifier support. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
