package org.velreren.android.pingback.context;

import org.velreren.context.QyContext;

/**
 * Used when the "base" business is set up without a delegate: no platform, the app's device id.
 */
public class ParameterDelegateForBaseline extends AbsParameterDelegate {
    @Override
    public String p1() {
        return "";
    }

    @Override
    public String u() {
        return QyContext.getQiyiId(PingbackContextHolder.getContext());
    }
}
