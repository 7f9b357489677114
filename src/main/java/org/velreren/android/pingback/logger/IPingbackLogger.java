package org.velreren.android.pingback.logger;

/**
 * Where PingbackLog writes; priority is an android.util.Log level.
 */
public interface IPingbackLogger {
    void log(int priority, String tag, String message);
}
