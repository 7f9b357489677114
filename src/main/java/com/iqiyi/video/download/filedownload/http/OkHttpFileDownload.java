/*
 * Overrides the two request methods of UrlConnectionFileDownload with OkHttp calls, so the
 * inherited downloadFile and getByteStream run over one shared OkHttpClient and skip the parent's
 * HTTP DNS path.
 */
package com.iqiyi.video.download.filedownload.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.velreren.video.module.download.exbean.XTaskBean;

/**
 * The same downloads over OkHttp.
 */
public class OkHttpFileDownload<B extends XTaskBean> extends UrlConnectionFileDownload<B> {
    private static OkHttpClient sClient;

    public OkHttpFileDownload(Context context) {
        super(context);
    }

    /**
     * Built once, lazily, under the class lock; every instance shares its connection pool.
     */
    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    @Override
    public InputStream getInputStream(String url, long start, long end) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        // Uses the same Range rule as the parent: start 100 with end -1 gives "bytes=100-", and
        // start 0 with end -1 sends no header.
        if (start > 0 || end >= 0) {
            request.header("Range", "bytes=" + start + "-" + (end >= 0 ? String.valueOf(end) : ""));
        }
        Response response = client().newCall(request.build()).execute();
        // On a failed status the response is closed here. On success the caller owns the stream
        // and must close it.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        return response.body().byteStream();
    }

    @Override
    public long getFileSize(String url) {
        // Try-with-resources closes the HEAD response. A missing or malformed Content-Length, or
        // any network failure, yields -1.
        try (Response response = client().newCall(new Request.Builder().url(url).head().build()).execute()) {
            String length = response.isSuccessful() ? response.header("Content-Length") : null;
            return length != null ? Long.parseLong(length) : -1;
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }
}
