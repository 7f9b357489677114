/*
 * Reference-counts requests to keep the screen on, keyed by an integer source code, and sets or
 * clears the keep-screen-on window flag on the activity it is given. An add with a non-null
 * activity sets the flag and raises that source's count. A clear lowers the count, removes the
 * entry when it reaches zero, and clears the flag only once the map is empty. Every operation
 * appends a line to the shared text log, which is reset when the main or player source adds.
 */
package org.velreren.context.utils;

import android.app.Activity;
import android.view.WindowManager;

import com.qiyi.baselib.utils.StringUtils;

import java.util.HashMap;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Keeps FLAG_KEEP_SCREEN_ON on activities and counts adds per source in sHashMap, keyed by the
 * source code. addFlag, clearFlag and forceClearFlag change the map under mLock.
 */
public class ScreenLockHelper {
    /**
     * Public, non-final source codes that are used directly as map keys.
     */
    public static int SOURCE_DETAIL = 10001;
    public static int SOURCE_MAIN = 10007;
    public static int SOURCE_PLAYER = 10008;
    public static int SOURCE_TIMER = 10009;
    public static int SOURCE_AUDIO = 10010;
    public static int SOURCE_OUTSITE = 10011;
    public static int SOURCE_QYVIDEOVIEW = 10012;

    /**
     * Log lines build up across calls, with no separator, until clearLog replaces the builder.
     */
    public static StringBuilder log = new StringBuilder();
    private static HashMap<Integer, Integer> sHashMap = new HashMap<>();
    private static Object mLock = new Object();

    /**
     * Reports whether a count is held for the source; it does not read the window state.
     */
    public static boolean isScreenOn(int source) {
        boolean flag = sHashMap.containsKey(source);
        collectLog(new StringBuilder(100)
                .append("ScreenLockHelper isScreenOn:").append(source)
                .append(" exists:").append(flag)
                .toString());
        return flag;
    }

    public static void addOrClearFlag(Activity activity, boolean add, int source) {
        if (add) {
            addFlag(activity, source);
        } else {
            clearFlag(activity, source);
        }
    }

    /**
     * Drops the source's whole count and touches no window, so the flag stays set until a later
     * clearFlag finds the map empty.
     */
    public static void forceClearFlag(int source) {
        synchronized (mLock) {
            sHashMap.remove(source);
        }
    }

    private static void addFlag(Activity activity, int source) {
        synchronized (mLock) {
            // Resets the log before this add, so the log only covers events since the latest main
            // or player add.
            if (SOURCE_MAIN == source || SOURCE_PLAYER == source) {
                clearLog();
            }
            // A null activity changes neither the window nor the count, but the log may already
            // have been reset.
            if (activity != null) {
                int hash = source;
                int value = 0;
                if (sHashMap.containsKey(hash)) {
                    value = sHashMap.get(hash);
                }
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                collectLog(new StringBuilder(100)
                        .append("ScreenLockHelper addFlag:").append(activity.getClass())
                        .append(" value:").append(value)
                        .append(" source:").append(source)
                        .toString());
                // The count rises by one per add from the same source, e.g. two adds give 2.
                sHashMap.put(hash, ++value);
            }
        }
    }

    private static void clearFlag(Activity activity, int source) {
        synchronized (mLock) {
            if (activity != null) {
                int hash = source;
                int value = 0;
                if (sHashMap.containsKey(hash)) {
                    value = sHashMap.get(hash);
                }
                collectLog(new StringBuilder(100)
                        .append("ScreenLockHelper clearFlag:").append(activity.getClass())
                        .append(" value:").append(value)
                        .append(" source:").append(source)
                        .toString());
                // A count of 2 becomes 1; a count of 1, or a missing entry, removes the key.
                if (value > 1) {
                    sHashMap.put(hash, --value);
                } else {
                    sHashMap.remove(hash);
                }
                // The flag is cleared only when every source has released. Clearing a source that
                // was never added still clears the flag if the map is empty.
                if (sHashMap.isEmpty()) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    private static void clearLog() {
        log = new StringBuilder();
    }

    /**
     * Empty messages are skipped; the others go to the debug log and are appended to the shared
     * builder.
     */
    public static void collectLog(String log) {
        if (!StringUtils.isEmpty(log)) {
            DebugLog.d(log);
            ScreenLockHelper.log.append(log);
        }
    }
}
