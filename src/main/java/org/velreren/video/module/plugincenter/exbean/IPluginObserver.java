package org.velreren.video.module.plugincenter.exbean;

import java.util.Map;

/**
 * Told by the plugin center about the plugins it cares about.
 */
public interface IPluginObserver {

    boolean careAbout(OnLineInstance instance);

    void onPluginStateChanged(OnLineInstance instance);

    void onPluginListChanged(Map<String, CertainPlugin> plugins);

    void onPluginListFetched(boolean success, Map<String, CertainPlugin> plugins);
}
