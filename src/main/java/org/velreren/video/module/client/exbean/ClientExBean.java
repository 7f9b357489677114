package org.velreren.video.module.client.exbean;

import android.os.Bundle;

/**
 * A request to the client module; action says what, mBundle carries the values.
 */
public class ClientExBean {

    public final int action;
    public Bundle mBundle;

    public ClientExBean(int action) {
        this.action = action;
    }
}
