package org.velreren.video.util;

import android.os.SystemProperties;
import android.text.TextUtils;

public class DeviceUtil {

    /**
     * EMUI sets this system property; other ROMs leave it empty.
     */
    public static boolean isHuaweiEmui() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.build.version.emui"));
    }
}
