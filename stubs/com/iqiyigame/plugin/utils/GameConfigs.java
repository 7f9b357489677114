// Stand-in for the region game SDK's GameConfigs: the game id and the plugin file's name.
package com.iqiyigame.plugin.utils;

public class GameConfigs {
    public static String GAMEID;
    public static String PLUGIN_FILE_NAME;
}
