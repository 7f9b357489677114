/*
 * Holds one APK download's state: the URL is fixed at construction, while total, progress, file
 * name, key and package name are filled in later through plain setters with no checks or locking.
 */
package com.iqiyi.iqibai.patch;

/**
 * One APK download: where from, under which key and file name, for which package, and how far.
 */
public class DownloadInfo {
    private final String url;
    /**
     * Both stay 0 until set, so a percentage of progress over total needs a zero check first.
     */
    private long total;
    private long progress;
    private String fileName;
    private String key;
    private String packageName;

    public DownloadInfo(String url) {
        this.url = url;
    }

    public String getUrl() { return url; }
    public long getTotal() { return total; }
    public void setTotal(long total) { this.total = total; }
    public long getProgress() { return progress; }
    public void setProgress(long progress) { this.progress = progress; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
}
