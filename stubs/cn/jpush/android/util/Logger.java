// Stand-in for JPush's UI-side log (cn.jpush.android.util, vendor AAR): writes to logcat.
package cn.jpush.android.util;

import android.util.Log;

public class Logger {
    public static void verbose(String tag, String msg) { Log.v(tag, msg); }
    public static void debug(String tag, String msg) { Log.d(tag, msg); }
    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void notice(String tag, String msg) { Log.i(tag, msg); }
    public static void warn(String tag, String msg) { Log.w(tag, msg); }
    public static void error(String tag, String msg) { Log.e(tag, msg); }
    public static void fatal(String tag, String msg) { Log.e(tag, msg); }
}
