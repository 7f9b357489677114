package org.velreren.video.module.adappdownload.exbean;

/**
 * Names a download for the download module: by its URL, or by the package it installs.
 */
public class AdAppDownloadExBean {

    private String mDownloadUrl;
    private String mPackageName;

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }
}
