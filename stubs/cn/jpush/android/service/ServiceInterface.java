// Stand-in for JPush's ServiceInterface (vendor AAR). The push service is stopped when no push
// server is reachable, which in this build is always.
package cn.jpush.android.service;

import android.content.Context;

public class ServiceInterface {
    public static boolean isStopped(Context context) {
        return true;
    }
}
