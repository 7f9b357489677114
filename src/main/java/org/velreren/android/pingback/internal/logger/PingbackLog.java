package org.velreren.android.pingback.internal.logger;

import android.util.Log;

import org.velreren.android.pingback.logger.IPingbackLogger;

/**
 * The library's log. Below warning level it writes only in debug mode; all of it goes to the host's
 * logger when one is set, else to logcat.
 */
public final class PingbackLog {
    private static volatile boolean sDebug = false;
    private static volatile IPingbackLogger sLogger;

    private PingbackLog() {
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void setLogger(IPingbackLogger logger) {
        sLogger = logger;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * Nothing turns this on, so a use of the empty manager in release builds is only logged.
     */
    public static boolean isCrashAtInitFailure() {
        return false;
    }

    public static boolean isEnableDetailLog() {
        return sDebug;
    }

    public static void v(String tag, Object... msg) {
        if (sDebug) log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, Object... msg) {
        if (sDebug) log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, Object... msg) {
        if (sDebug) log(Log.INFO, tag, msg);
    }

    public static void w(String tag, Object... msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, Object... msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, Object... msg) {
        StringBuilder sb = new StringBuilder();
        if (msg != null) {
            for (Object o : msg) {
                sb.append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : o);
            }
        }
        IPingbackLogger logger = sLogger;
        if (logger != null) {
            logger.log(priority, tag, sb.toString());
        } else {
            Log.println(priority, tag, sb.toString());
        }
    }
}
