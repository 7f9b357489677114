// Stand-in for JPush's StatisticsReporter (vendor AAR). There is no push server to report to: a
// report is written to the log.
package cn.jpush.android.helper;

import android.content.Context;
import android.util.Log;

public class StatisticsReporter {
    public static void report(String msgId, int code, String param, Context context) {
        Log.i("StatisticsReporter", "msg " + msgId + " code " + code + (param != null ? " " + param : ""));
    }
}
