package org.velreren.video.module.api.player;

/**
 * The player module ("player").
 */
public interface IPlayerApi {
}
