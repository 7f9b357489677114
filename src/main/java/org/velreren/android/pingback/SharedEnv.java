/*
 * Process-wide holder for what every business's manager shares: a data source set from inside this
 * package, one monitor created eagerly, and a DelayManager created on first use.
 */
package org.velreren.android.pingback;

import org.velreren.android.pingback.internal.PingbackMonitor;
import org.velreren.android.pingback.internal.db.PingbackDataSource;

/**
 * What every business's manager shares: the pingback store, the monitors and the delay alarms.
 */
public final class SharedEnv {
    private static final SharedEnv INSTANCE = new SharedEnv();

    /**
     * Volatile because it is set from package code and read from any thread; null until
     * setPingbackDataSource runs.
     */
    private volatile PingbackDataSource mPingbackDataSource;
    private final PingbackMonitor mPingbackMonitor = new PingbackMonitor();
    private DelayManager mDelayManager;

    private SharedEnv() {
    }

    public static SharedEnv getInstance() {
        return INSTANCE;
    }

    public PingbackDataSource getPingbackDataSource() {
        return mPingbackDataSource;
    }

    void setPingbackDataSource(PingbackDataSource dataSource) {
        mPingbackDataSource = dataSource;
    }

    public PingbackMonitor getPingbackMonitor() {
        return mPingbackMonitor;
    }

    /**
     * Lazy and synchronized because DelayManager's constructor starts a HandlerThread, so this
     * keeps one such thread per process.
     */
    synchronized DelayManager getDelayManager() {
        if (mDelayManager == null) {
            mDelayManager = new DelayManager();
        }
        return mDelayManager;
    }
}
