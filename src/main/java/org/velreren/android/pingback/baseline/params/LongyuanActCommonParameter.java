package org.velreren.android.pingback.baseline.params;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.context.ParameterDelegate;
import org.velreren.android.pingback.context.PingbackContextHolder;
import org.velreren.android.pingback.params.BaseCommonParameterAppender;
import org.velreren.android.pingback.utils.BuiltinParametersInternal;

/**
 * Common parameters of the act pingbacks: platform (p1), device user (u, the delegate's or else the
 * device's iqid), app version (v), session (de) and send time (stime).
 */
public class LongyuanActCommonParameter extends BaseCommonParameterAppender {
    @Override
    public boolean appendParameter(@NonNull Pingback pingback) {
        ParameterDelegate delegate = pingback.myManager().getParameterDelegate();
        String u = delegate.u();
        pingback.addParamIfNotContains("p1", delegate.p1());
        pingback.addParamIfNotContains("u", TextUtils.isEmpty(u)
                ? BuiltinParametersInternal.iqid(PingbackContextHolder.getContext()) : u);
        pingback.addParamIfNotContains("v", BuiltinParametersInternal.version());
        pingback.addParamIfNotContains("de", BuiltinParametersInternal.de());
        pingback.addParamIfNotContains("stime", String.valueOf(System.currentTimeMillis()));
        return true;
    }
}
