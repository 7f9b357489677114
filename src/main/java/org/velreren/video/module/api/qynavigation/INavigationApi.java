package org.velreren.video.module.api.qynavigation;

/**
 * The main navigation module ("navigation").
 */
public interface INavigationApi {
}
