package org.velreren.android.corejar.debug;

import android.util.Log;

/**
 * The maker's debug log: joins its message parts and writes them to logcat.
 * Messages below warning level are written only when the "DebugLog" tag is loggable at debug level.
 */
public class DebugLog {

    private static final boolean sIsDebug = Log.isLoggable("DebugLog", Log.DEBUG);

    public static boolean isDebug() {
        return sIsDebug;
    }

    public static void v(String tag, Object... msg) {
        if (sIsDebug) Log.v(tag, join(msg));
    }

    public static void d(String tag, Object... msg) {
        if (sIsDebug) Log.d(tag, join(msg));
    }

    public static void i(String tag, Object... msg) {
        if (sIsDebug) Log.i(tag, join(msg));
    }

    public static void log(String tag, Object... msg) {
        if (sIsDebug) Log.i(tag, join(msg));
    }

    public static void logLifeCycle(String tag, String msg) {
        if (sIsDebug) Log.d(tag, msg);
    }

    public static void w(String tag, Object... msg) {
        Log.w(tag, join(msg));
    }

    public static void e(String tag, Object... msg) {
        Log.e(tag, join(msg));
    }

    private static String join(Object... msg) {
        if (msg == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            if (o instanceof Throwable) {
                sb.append(Log.getStackTraceString((Throwable) o));
            } else {
                sb.append(o);
            }
        }
        return sb.toString();
    }
}
