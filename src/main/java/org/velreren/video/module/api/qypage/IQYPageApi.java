package org.velreren.video.module.api.qypage;

/**
 * The page module ("qypage").
 */
public interface IQYPageApi {
}
