/*
 * Lazily creates one shared instance with double-checked locking on a volatile field. Its appender
 * adds a "qyidv2" value from the pingback's manager parameter delegate, then hands the same
 * pingback to GlobalParameters and returns that result.
 */
package org.velreren.android.pingback.parameters;

import android.support.annotation.NonNull;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.annotations.GetInstance;

/**
 * Pingback 公共参数上报策略
 * 包含: Qyidv2
 */
@Deprecated
public class EvtCommonParameter extends GlobalParameters {
    private volatile static EvtCommonParameter sInstance = null;

    @GetInstance
    public static EvtCommonParameter getInstance() {
        if (sInstance == null) {
            synchronized (EvtCommonParameter.class) {
                if (sInstance == null) {
                    sInstance = new EvtCommonParameter();
                }
            }
        }
        return sInstance;
    }

    private EvtCommonParameter() {
    }

    /**
     * 添加 QYIDV2
     */
    @Override
    public boolean appendParameter(@NonNull Pingback pingback) {
        // addParamIfNotContains leaves a "qyidv2" value that is already on this pingback
        // untouched, so an explicit value wins over the delegate.
        pingback.addParamIfNotContains("qyidv2", pingback.myManager().getParameterDelegate().qyidv2());
        return super.appendParameter(pingback);
    }
}
