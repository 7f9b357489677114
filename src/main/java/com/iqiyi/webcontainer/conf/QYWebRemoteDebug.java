package com.iqiyi.webcontainer.conf;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Reports what the container does with a page's URL (filtering, parameters, the URL finally
 * loaded). There is no remote debug tool in this app, so the reports go to the debug log.
 */
public class QYWebRemoteDebug {

    private static final String TAG = "QYWebRemoteDebug";

    public static void sendWebPageSomeInfo2DebugTool(String step, String info) {
        DebugLog.v(TAG, step, ": ", info);
    }

    public static void sendURL2DebugTool(String url) {
        DebugLog.v(TAG, "url: ", url);
    }
}
