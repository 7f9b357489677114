package org.velreren.video.module.plugincenter.exbean;

import android.content.Context;
import android.content.Intent;

/**
 * A request to the plugin center module about a plugin package; action says what.
 */
public class PluginCenterExBean {

    public final int action;
    public Context mContext;
    public String packageName;
    public String sValue1;
    public Intent startIntent;
    public IPluginObserver observer;

    private PluginCenterExBean(int action) {
        this.action = action;
    }

    public static PluginCenterExBean obtain(int action) {
        return new PluginCenterExBean(action);
    }
}
