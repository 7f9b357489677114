// Stand-in for JPush's internal log (cn.jpush.android.log, vendor AAR): writes to logcat.
package cn.jpush.android.log;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String msg) { Log.d(tag, msg); }
    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void warn(String tag, String msg) { Log.w(tag, msg); }
    public static void error(String tag, String msg) { Log.e(tag, msg); }
}
