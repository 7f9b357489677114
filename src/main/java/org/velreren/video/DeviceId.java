package org.velreren.video;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qiyi.baselib.security.MD5Algorithm;

import org.velreren.context.QyContext;

/**
 * Device ids computed on the device itself.
 */
public class DeviceId {

    /**
     * The base id: md5 of ANDROID_ID, maker and model, so it is stable for this app on this
     * device. "" when the device gives no ANDROID_ID.
     */
    public static String getBaseIQID(Context context) {
        String androidId = QyContext.getAndroidId(context);
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }
        return MD5Algorithm.md5(androidId + "_" + Build.MANUFACTURER + "_" + Build.MODEL);
    }

    /**
     * The OAID. Its client (org.velreren.video.util.oaid.OaidClient) is not in this build yet, so
     * there is no OAID source and this is "".
     */
    public static String getOAID(Context context) {
        return "";
    }
}
