package org.velreren.video.module.adappdownload.exbean;

/**
 * The state of one app download. Status: -2 not started, -1 failed, 0 paused, 1 downloading,
 * 2 downloaded (ready to install), 3 waiting, 6 installed. pauseReason says why a download is
 * paused ("network_no_wifi_stop": waiting for permission to use mobile data), "" otherwise.
 */
public class AdAppDownloadBean {

    private final String mDownloadUrl;
    private volatile int mStatus = -2;
    private volatile long mCompleteSize;
    private volatile long mTotalSize;
    private volatile String mPauseReason = "";
    private volatile String mPackageName;

    public AdAppDownloadBean(String downloadUrl, String packageName) {
        mDownloadUrl = downloadUrl;
        mPackageName = packageName;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getProgress() {
        return mTotalSize <= 0 ? 0 : (int) (mCompleteSize * 100 / mTotalSize);
    }

    public long getCompleteSize() {
        return mCompleteSize;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public void setSizes(long completeSize, long totalSize) {
        mCompleteSize = completeSize;
        mTotalSize = totalSize;
    }

    public String getPauseReason() {
        return mPauseReason;
    }

    public void setPauseReason(String pauseReason) {
        mPauseReason = pauseReason == null ? "" : pauseReason;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }
}
