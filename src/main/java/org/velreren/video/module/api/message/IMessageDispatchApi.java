package org.velreren.video.module.api.message;

/**
 * The message dispatch module ("message_dispatch").
 */
public interface IMessageDispatchApi {
}
