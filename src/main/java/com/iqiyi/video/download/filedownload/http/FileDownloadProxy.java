/*
 * Forwards every download call to one IFileDownloadInterface delegate chosen at construction, so
 * callers can switch between the URLConnection-based and OkHttp-based downloaders without changing
 * their own code. No method replaces the delegate after a constructor sets it, and each overridden
 * method passes its arguments through unchanged and returns the delegate's result.
 */
package com.iqiyi.video.download.filedownload.http;

import android.content.Context;

import com.iqiyi.video.download.filedownload.callback.DownloadProgressCallback;

import java.io.IOException;
import java.io.InputStream;

import org.velreren.video.module.download.exbean.XTaskBean;

/**
 * 代理类，将下载调用转发给所选的下载实现。
 */
public class FileDownloadProxy<B extends XTaskBean> implements IFileDownloadInterface<B> {

    /**
     * These are the adapter codes for the (Context, int) constructor. Any other value falls back
     * to the URLConnection delegate, the same as ADAPTER_URL_CONNECTION.
     */
    public static final int ADAPTER_URL_CONNECTION = 0;
    public static final int ADAPTER_OK_HTTP = 1;
    /**
     * The delegate is assigned only in constructors. It is null only when the injecting
     * constructor is given null.
     */
    private IFileDownloadInterface<B> mFileDownload;

    public FileDownloadProxy(Context context) {
        //default adapter -> UrlConnection
        this.mFileDownload = new UrlConnectionFileDownload<B>(context);
    }

    /**
     * Uses a caller-supplied implementation exactly as given. No null check is made, so a null
     * delegate raises NullPointerException on the first forwarded call.
     */
    public FileDownloadProxy(IFileDownloadInterface<B> fileDownload) {
        this.mFileDownload = fileDownload;
    }

    public FileDownloadProxy(Context context, int adapter) {
        switch (adapter) {
            case ADAPTER_URL_CONNECTION:
                this.mFileDownload = new UrlConnectionFileDownload<B>(context);
                break;
            case ADAPTER_OK_HTTP:
                this.mFileDownload = new OkHttpFileDownload<B>(context);
                break;
            default: //default adapter -> UrlConnection
                this.mFileDownload = new UrlConnectionFileDownload<B>(context);
                break;
        }
    }

    /**
     * basic download
     */
    @Override
    public int downloadFile(B downloadProperty, long limit, DownloadProgressCallback<B> downloadProgressCallback) {
        // The status code is whatever the delegate returns; limit and callback reach it untouched.
        return mFileDownload.downloadFile(downloadProperty, limit, downloadProgressCallback);
    }

    @Override
    public byte[] getByteStream(String url) {
        return mFileDownload.getByteStream(url);
    }

    @Override
    public InputStream getInputStream(String url, long start, long end) throws IOException {
        return mFileDownload.getInputStream(url, start, end);
    }

    @Override
    public long getFileSize(String url) {
        return mFileDownload.getFileSize(url);
    }

    @Override
    public boolean isRunning() {
        return mFileDownload.isRunning();
    }

    @Override
    public void setRunning(boolean isRunning) {
        mFileDownload.setRunning(isRunning);
    }

}
