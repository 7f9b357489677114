package org.velreren.basecore.widget.commonwebview.webviewutils;

import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.velreren.basecore.jobquequ.JobManagerUtils;

/**
 * Finds an image to share a page with: getIconJS defines the page function getImagesStyle(),
 * which answers the page's touch icon or first large image; getFaviconByUrl answers the site's
 * favicon when the site has one.
 */
public class GetFaviconUtil {

    private static final GetFaviconUtil INSTANCE = new GetFaviconUtil();
    private final OkHttpClient mClient = new OkHttpClient();

    public static GetFaviconUtil getInstance() {
        return INSTANCE;
    }

    public static String getIconJS() {
        return "javascript:window.getImagesStyle=function(){"
                + "var l=document.querySelector('link[rel~=\"apple-touch-icon\"],link[rel~=\"icon\"]');"
                + "if(l&&l.href){return l.href;}"
                + "var m=document.images;for(var i=0;i<m.length;i++){if(m[i].naturalWidth>=100&&m[i].src){return m[i].src;}}"
                + "return '';};";
    }

    /**
     * Answers on a background thread: the favicon's URL, or null.
     */
    public void getFaviconByUrl(final String pageUrl, final ICallBack callBack) {
        JobManagerUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                String icon = null;
                Uri uri = pageUrl == null ? null : Uri.parse(pageUrl);
                if (uri != null && uri.getScheme() != null && uri.getHost() != null) {
                    String candidate = uri.getScheme() + "://" + uri.getAuthority() + "/favicon.ico";
                    try (Response response = mClient.newCall(new Request.Builder().url(candidate).head().build()).execute()) {
                        if (response.isSuccessful()) {
                            icon = candidate;
                        }
                    } catch (IOException | IllegalArgumentException e) {
                        icon = null;
                    }
                }
                callBack.onResponse(icon);
            }
        }, "GetFaviconUtil");
    }

    public interface ICallBack {
        void onResponse(@Nullable String iconUrl);
    }
}
