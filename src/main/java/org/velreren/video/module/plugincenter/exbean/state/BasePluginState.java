package org.velreren.video.module.plugincenter.exbean.state;

/**
 * Where a plugin stands (downloading, installed, ...).
 */
public abstract class BasePluginState {
}
