package org.velreren.video;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qiyi.baselib.security.MD5Algorithm;

import org.velreren.context.QyContext;
import org.velreren.video.util.oaid.OaidClient;
import org.velreren.video.util.oaid.OaidInfo;

/**
 * Device ids computed on the device itself.
 */
public class DeviceId {

    /**
     * The iqid: the app's stored device id (QyContext.getQiyiId), which starts as the base id.
     */
    public static String getIQID(Context context) {
        return QyContext.getQiyiId(context);
    }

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

    private static OaidClient sOaidClient;

    /**
     * The OAID from OaidClient: its cache first, then the device-identifier SDKs. "" while none
     * is known.
     */
    public static synchronized String getOAID(Context context) {
        if (sOaidClient == null) {
            sOaidClient = new OaidClient();
            sOaidClient.init(context.getApplicationContext());
        }
        OaidInfo info = sOaidClient.getLocalOaidInfo();
        return info == null ? "" : info.oaid;
    }
}
