package com.iqiyi.webcontainer.commonwebview.resclient;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.iqiyi.webcontainer.interactive.INewBaseWebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Serves the help pages' scripts and style sheets from a directory of offline copies, each
 * named by its Uri-encoded URL without query (see ResMap); anything else loads from the network.
 */
public class CommonHelpCommonResClient extends INewBaseWebViewClient {

    private final String mCacheDir;

    public CommonHelpCommonResClient(Activity activity, String cacheDir) {
        mCacheDir = cacheDir;
    }

    @Override
    public WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String path = uri.getPath() == null ? "" : uri.getPath();
        String mimeType = path.endsWith(".js") ? "application/x-javascript" : path.endsWith(".css") ? "text/css" : null;
        if (mimeType == null) {
            return null;
        }
        String url = new Uri.Builder().scheme(uri.getScheme()).authority(uri.getHost()).path(path).build().toString();
        // the offline copy is the file named by the encoded URL
        File local = new File(mCacheDir, Uri.encode(url));
        if (!local.isFile() || local.length() <= 0) {
            return null;
        }
        try {
            return new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(local));
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
