package org.velreren.android.pingback.internal.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

public final class ProcessUtils {
    private ProcessUtils() {
    }

    /**
     * True when this process is named after the package; an unknown name counts as main.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return TextUtils.equals(info.processName, context.getPackageName());
                }
            }
        }
        return true;
    }
}
