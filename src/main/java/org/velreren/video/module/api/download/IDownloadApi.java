package org.velreren.video.module.api.download;

/**
 * The video download module ("download").
 */
public interface IDownloadApi {
}
