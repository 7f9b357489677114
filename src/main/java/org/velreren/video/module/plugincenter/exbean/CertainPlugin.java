package org.velreren.video.module.plugincenter.exbean;

/**
 * A plugin package in the plugin center's list.
 */
public class CertainPlugin {
}
