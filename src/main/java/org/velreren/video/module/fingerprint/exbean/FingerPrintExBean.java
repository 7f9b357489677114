package org.velreren.video.module.fingerprint.exbean;

import android.content.Context;

/**
 * A request to the device fingerprint module; action says what.
 */
public class FingerPrintExBean {

    public final int action;
    public Context context;

    public FingerPrintExBean(int action) {
        this.action = action;
    }
}
