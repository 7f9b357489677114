package org.velreren.video.module.paopao.exbean;

import android.content.Context;

/**
 * A request to the community (paopao) module; action says what, the values go along.
 */
public class PaoPaoExBean {

    public final int action;
    public Context mContext;
    public String sValue1;
    public String sValue2;

    public PaoPaoExBean(int action) {
        this.action = action;
    }
}
