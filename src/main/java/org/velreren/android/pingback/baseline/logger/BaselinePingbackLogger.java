/*
 * Maps the library's Android log priorities onto DebugLog's three levels.
 */
package org.velreren.android.pingback.baseline.logger;

import android.util.Log;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.pingback.logger.IPingbackLogger;

/**
 * Writes the library's log through the app's DebugLog.
 */
public class BaselinePingbackLogger implements IPingbackLogger {
    @Override
    public void log(int priority, String tag, String message) {
        // ERROR and ASSERT go to e, WARN goes to w, and VERBOSE, DEBUG and INFO all fall through
        // to v.
        if (priority >= Log.ERROR) {
            DebugLog.e(tag, message);
        } else if (priority == Log.WARN) {
            DebugLog.w(tag, message);
        } else {
            DebugLog.v(tag, message);
        }
    }
}
