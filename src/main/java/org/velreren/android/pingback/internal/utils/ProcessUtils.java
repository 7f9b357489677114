package org.velreren.android.pingback.internal.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qiyi.baselib.utils.device.DeviceUtil;

public final class ProcessUtils {
    private ProcessUtils() {
    }

    /**
     * True when this process is named after the package; an unknown name counts as main.
     */
    public static boolean isMainProcess(Context context) {
        String name = DeviceUtil.getCurrentProcessName(context);
        return TextUtils.isEmpty(name) || TextUtils.equals(name, context.getPackageName());
    }
}
