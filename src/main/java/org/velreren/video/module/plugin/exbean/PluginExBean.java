package org.velreren.video.module.plugin.exbean;

import android.os.Bundle;

/**
 * A request to the plugin module about one plugin package; action says what, the bundle carries
 * the values.
 */
public class PluginExBean {

    public final int action;
    private String mPackageName;
    private final Bundle mBundle = new Bundle();

    public PluginExBean(int action) {
        this.action = action;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
