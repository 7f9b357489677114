/*
 * Adapts a ParameterDelegate to the PingbackContext interface: each getter forwards to one
 * delegate method on every call (getQiyiId to u()), and nothing is cached.
 */
package org.velreren.android.pingback.context;

/**
 * Shows a ParameterDelegate through the older PingbackContext interface.
 */
@Deprecated
public class PingbackContextWithDelegate implements PingbackContext {
    private final ParameterDelegate mDelegate;

    public PingbackContextWithDelegate(ParameterDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public String getP1() {
        return mDelegate.p1();
    }

    @Override
    public String getQiyiId() {
        return mDelegate.u();
    }

    @Override
    public String getQyIdV2() {
        return mDelegate.qyidv2();
    }
}
