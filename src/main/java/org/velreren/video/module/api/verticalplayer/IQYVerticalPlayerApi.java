package org.velreren.video.module.api.verticalplayer;

/**
 * The vertical player module ("vertical_player").
 */
public interface IQYVerticalPlayerApi {
}
