package org.velreren.video.module.plugincenter.exbean;

import org.velreren.video.module.plugincenter.exbean.state.BasePluginState;

/**
 * One plugin the plugin center offers, and where it stands.
 */
public class OnLineInstance {

    public String packageName;
    public BasePluginState mPluginState;
}
