package org.velreren.android.pingback.utils;

import org.velreren.android.pingback.internal.utils.Md5;

/**
 * The current session: when it started (citime) and its random id (de). A new one starts each time
 * the app comes to the foreground; the first is made on first use.
 */
public final class SessionManager {
    private static long sCitime;
    private static String sDe;

    private SessionManager() {
    }

    public static synchronized void startSession() {
        sCitime = System.currentTimeMillis();
        sDe = BuiltinParametersInternal.buildDe();
    }

    public static synchronized long getCitime() {
        if (sDe == null) startSession();
        return sCitime;
    }

    public static synchronized String getDe() {
        if (sDe == null) startSession();
        return sDe;
    }

    public static String getSessionId() {
        return getSessionId("");
    }

    /**
     * One id per statistics SDK key within the session.
     */
    public static String getSessionId(String statisticsSdkKey) {
        return Md5.md5(statisticsSdkKey + getDe());
    }
}
