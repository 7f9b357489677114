/*
 * Gives typed access to the app's shared modules: each static method passes a fixed string key and
 * the expected interface class to ModuleManager.getModule and returns what it gives back as that
 * interface. The class keeps no state, so the methods can be called in any order, and each call
 * asks ModuleManager again rather than reusing an earlier result.
 */
package com.iqiyi.webcontainer.utils;

import org.velreren.video.module.api.ISplashScreenApi;
import org.velreren.video.module.api.adappdownload.IAdAppDownload;
import org.velreren.video.module.api.download.IDownloadApi;
import org.velreren.video.module.api.download.IDownloadServiceApi;
import org.velreren.video.module.api.feedback.IFeedbackApi;
import org.velreren.video.module.api.message.IMessageDispatchApi;
import org.velreren.video.module.api.player.IPlayerApi;
import org.velreren.video.module.api.qynavigation.INavigationApi;
import org.velreren.video.module.api.qypage.IQYPageApi;
import org.velreren.video.module.api.search.IQYSearchApi;
import org.velreren.video.module.api.verticalplayer.IQYVerticalPlayerApi;
import org.velreren.video.module.v2.ModuleManager;

/**
 * Final with static methods only; each method pairs one key with one interface, and the two travel
 * together to ModuleManager unchanged.
 */
public final class ModuleFetcher {

    /**
     * The key string is the only thing that selects the module, so editing a key here changes what
     * this method returns even though its signature stays the same.
     */
    public static IDownloadApi getDownloadModule() {
        return ModuleManager.getModule("download", IDownloadApi.class);
    }

    public static IDownloadServiceApi getDownloadServiceModule() {
        return ModuleManager.getModule("download_service", IDownloadServiceApi.class);
    }

    public static INavigationApi getNavigationModule() {
        return ModuleManager.getModule("navigation", INavigationApi.class);
    }

    public static IQYSearchApi getSearchModule() {
        return ModuleManager.getModule("search", IQYSearchApi.class);
    }

    public static IMessageDispatchApi getMessageDispatchModule() {
        return ModuleManager.getModule("message_dispatch", IMessageDispatchApi.class);
    }

    public static ISplashScreenApi getSplashScreenModule() {
        return ModuleManager.getModule("splash_screen", ISplashScreenApi.class);
    }

    public static IPlayerApi getPlayerModule() {
        return ModuleManager.getModule("player", IPlayerApi.class);
    }

    public static IAdAppDownload getAdAppDownloadModule() {
        return ModuleManager.getModule("adappdownload", IAdAppDownload.class);
    }

    public static IFeedbackApi getFeedbackModule() {
        return ModuleManager.getModule("qyfeedback", IFeedbackApi.class);
    }

    public static IQYVerticalPlayerApi getQYVerticalPlayerModule() {
        return ModuleManager.getModule("vertical_player", IQYVerticalPlayerApi.class);
    }

    /**
     * Same lookup pattern as the methods above, written on one line.
     */
    public static IQYPageApi getQYPageModule() { return ModuleManager.getModule("qypage", IQYPageApi.class); }

}
