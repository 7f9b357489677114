/*
 * Adapts the deprecated PingbackContext to ParameterDelegate by forwarding p1, u and qyidv2 to it,
 * in place of the base class's own qyidv2 lookup.
 */
package org.velreren.android.pingback.context;

/**
 * Shows an older PingbackContext as a ParameterDelegate.
 */
public class ParameterWithPingbackContext extends AbsParameterDelegate {
    /**
     * A shared adapter over the empty context, so all three values are "".
     */
    public static final ParameterWithPingbackContext EMPTY_INSTANCE =
            new ParameterWithPingbackContext(PingbackContextEmptyImpl.getInstance());

    private final PingbackContext mPingbackContext;

    public ParameterWithPingbackContext(PingbackContext pingbackContext) {
        mPingbackContext = pingbackContext;
    }

    public PingbackContext getPingbackContext() {
        return mPingbackContext;
    }

    @Override
    public String p1() {
        return mPingbackContext.getP1();
    }

    @Override
    public String u() {
        // The delegate's u is the context's getQiyiId.
        return mPingbackContext.getQiyiId();
    }

    @Override
    public String qyidv2() {
        return mPingbackContext.getQyIdV2();
    }
}
