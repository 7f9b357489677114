/*
 * Implements the transport. downloadFile gets the length from a HEAD request, then streams a whole
 * GET body into the target file, reporting each chunk and optionally sleeping to hold a byte rate.
 * Every request goes through open, which may send plain http to an HTTP DNS address while keeping
 * the original Host. The volatile mRunning flag is the stop signal: setRunning(false) from another
 * thread ends the read loop at its next chunk.
 */
package com.iqiyi.video.download.filedownload.http;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.callback.DownloadProgressCallback;
import com.iqiyi.video.download.filedownload.http.dns.HttpDnsManager;
import com.iqiyi.video.download.filedownload.utils.DlLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.velreren.video.module.download.exbean.XTaskBean;

/**
 * Downloads over HttpURLConnection. Plain http urls go to the address HTTP DNS gives, when it
 * gives one.
 */
public class UrlConnectionFileDownload<B extends XTaskBean> implements IFileDownloadInterface<B> {
    private static final String TAG = "UrlConnectionFileDownload";
    protected final Context mContext;
    /**
     * Starts true. Once set false it stays false until setRunning(true), so the next download on
     * this instance returns RESULT_STOPPED.
     */
    private volatile boolean mRunning = true;

    public UrlConnectionFileDownload(Context context) {
        this.mContext = context;
    }

    @Override
    public int downloadFile(B bean, long limit, DownloadProgressCallback<B> callback) {
        String url = bean.getDownloadUrl();
        File file = new File(bean.getDownloadPath());
        // Creates missing parent directories. A mkdirs failure is not checked here; it surfaces as
        // the FileOutputStream's IOException.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // The HEAD request comes first; a -1 here is passed as the unknown total in every progress
        // report.
        long total = getFileSize(url);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getInputStream(url, 0, -1);
            // Opened without append, so an existing file is truncated and the download always
            // starts from byte 0.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            long begin = System.currentTimeMillis();
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Checked after a read and before the write, so the chunk in hand when the stop
                // arrives is discarded.
                if (!mRunning) {
                    return RESULT_STOPPED;
                }
                out.write(buffer, 0, n);
                done += n;
                if (callback != null) {
                    callback.onDataChanged(bean, done, total);
                }
                if (limit > 0) {
                    // Sleeps until elapsed time catches up with done/limit seconds. For example,
                    // with limit 100000 and done 50000 after 200 ms, the target is 500 ms, so it
                    // sleeps 500 - 200 = 300 ms.
                    long wait = done * 1000 / limit - (System.currentTimeMillis() - begin);
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                }
            }
            // A stop set after the final chunk still counts as stopped.
            return mRunning ? RESULT_COMPLETE : RESULT_STOPPED;
        } catch (IOException | InterruptedException e) {
            DlLog.log(TAG, "download failed: ", url, " ", e);
            return RESULT_ERROR;
        } finally {
            // Both streams are closed on every path, including the early RESULT_STOPPED return.
            close(in);
            close(out);
        }
    }

    @Override
    public byte[] getByteStream(String url) {
        // Reads the whole body into memory; returns null on any read failure.
        InputStream in = null;
        try {
            in = getInputStream(url, 0, -1);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            DlLog.log(TAG, "read failed: ", url, " ", e);
            return null;
        } finally {
            close(in);
        }
    }

    @Override
    public InputStream getInputStream(String url, long start, long end) throws IOException {
        HttpURLConnection connection = open(url, "GET");
        // start 0 with end -1 sends no Range header; start 100 with end 199 asks for
        // "bytes=100-199".
        if (start > 0 || end >= 0) {
            connection.setRequestProperty("Range", "bytes=" + start + "-" + (end >= 0 ? String.valueOf(end) : ""));
        }
        int code = connection.getResponseCode();
        // Statuses of 400 and above fail, and the connection is dropped before throwing. Below 400
        // the body stream is returned.
        if (code >= 400) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection.getInputStream();
    }

    @Override
    public long getFileSize(String url) {
        try {
            HttpURLConnection connection = open(url, "HEAD");
            try {
                // getContentLengthLong gives -1 when the header is absent.
                return connection.getResponseCode() < 400 ? connection.getContentLengthLong() : -1;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return -1;
        }
    }

    private HttpURLConnection open(String url, String method) throws IOException {
        String host = new URL(url).getHost();
        // Only plain http urls try HTTP DNS; https keeps its host. A null or empty answer also
        // falls back to the url as given.
        String ipUrl = url.startsWith("http://") ? HttpDnsManager.getInstance().getIpDirectUrl(mContext, url) : "";
        HttpURLConnection connection = (HttpURLConnection) new URL(TextUtils.isEmpty(ipUrl) ? url : ipUrl).openConnection();
        // With an IP url, the original host name is sent in the Host header.
        if (!TextUtils.isEmpty(ipUrl)) {
            connection.setRequestProperty("Host", host);
        }
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void setRunning(boolean isRunning) {
        this.mRunning = isRunning;
    }

    /**
     * Close errors are swallowed, so cleanup cannot replace the method's result.
     */
    static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
