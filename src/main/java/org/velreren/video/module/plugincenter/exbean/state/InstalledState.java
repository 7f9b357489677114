package org.velreren.video.module.plugincenter.exbean.state;

/**
 * The plugin is installed.
 */
public class InstalledState extends BasePluginState {
}
