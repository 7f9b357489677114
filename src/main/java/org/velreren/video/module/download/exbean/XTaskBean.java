package org.velreren.video.module.download.exbean;

/**
 * What the download engine needs of a downloadable item. Status values: 0 waiting, 1 doing,
 * 2 finished, 3 paused or failed, 4 starting, -1 stopped.
 */
public interface XTaskBean {
    String getId();

    int getStatus();

    void setStatus(int status);

    String getDownloadUrl();

    String getDownloadPath();
}
