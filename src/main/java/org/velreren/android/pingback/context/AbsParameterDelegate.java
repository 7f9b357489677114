package org.velreren.android.pingback.context;

import org.velreren.context.QyContext;

/**
 * Base for a business's delegate: it supplies p1 and u; qyidv2 comes from the app context.
 */
public abstract class AbsParameterDelegate implements ParameterDelegate {
    @Override
    public String qyidv2() {
        return QyContext.getQiyiIdV2(PingbackContextHolder.getContext());
    }
}
