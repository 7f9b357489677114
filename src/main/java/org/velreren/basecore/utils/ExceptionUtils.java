package org.velreren.basecore.utils;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Prints a caught exception through the debug log.
 */
public class ExceptionUtils {

    public static void printStackTrace(Throwable e) {
        DebugLog.e("ExceptionUtils", e);
    }
}
