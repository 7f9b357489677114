package com.iqiyi.video.download.filedownload.utils;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * The download module's log, written through the debug log.
 */
public class DlLog {

    public static boolean isDebug() {
        return DebugLog.isDebug();
    }

    public static void log(String tag, Object... msg) {
        DebugLog.log(tag, msg);
    }
}
