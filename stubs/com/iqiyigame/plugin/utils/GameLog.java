// Stand-in for the region game SDK's GameLog: writes to logcat.
package com.iqiyigame.plugin.utils;

import android.util.Log;

public class GameLog {
    public static void log_i(String msg) {
        Log.i("GameSDK", msg);
    }
}
