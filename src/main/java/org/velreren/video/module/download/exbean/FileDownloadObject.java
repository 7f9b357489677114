package org.velreren.video.module.download.exbean;

/**
 * One file to download: its url, file name and the path it is saved to, with the progress the
 * download engine reports (sizes, speed in bytes per second, and the error code of a failure).
 */
public class FileDownloadObject implements XTaskBean {
    public DownloadConfig mDownloadConfig = new DownloadConfig();
    public volatile long speed;
    public volatile long totalSize;
    public volatile long completeSize;
    public String errorCode = "";
    private final String url;
    private final String fileName;
    private final String downloadPath;
    private volatile int status;

    public FileDownloadObject(String url, String name, String path) {
        this.url = url;
        this.fileName = name;
        this.downloadPath = path;
    }

    /**
     * The url identifies the download.
     */
    @Override
    public String getId() {
        return url;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String getDownloadUrl() {
        return url;
    }

    @Override
    public String getDownloadPath() {
        return downloadPath;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * 0 to 100; 0 while the size is unknown.
     */
    public float getDownloadPercent() {
        return totalSize > 0 ? completeSize * 100f / totalSize : 0f;
    }

    public static class DownloadConfig {
        public boolean needVerify;
        public int type;
        public boolean allowedInMobile;
        public boolean supportJumpQueue;
        public int priority;
        private boolean needStartCallback = true;

        public void setNeedStartCallback(boolean needStartCallback) {
            this.needStartCallback = needStartCallback;
        }

        public boolean isNeedStartCallback() {
            return needStartCallback;
        }
    }
}
