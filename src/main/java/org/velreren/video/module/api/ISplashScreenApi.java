package org.velreren.video.module.api;

/**
 * The splash-screen module ("splash_screen"): the start-up ad and its countdown.
 */
public interface ISplashScreenApi {

    void removeCountdownMessage();

    boolean isAdFromHotLaunchShowing();

    void performAdClick();
}
