package com.iqiyi.webcontainer.dependent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iqiyi.webcontainer.model.JsTimingItem;

/**
 * Where the app hands the container its delegates (AppActivity sets the QYWebDependentDelegate),
 * plus the current page's timing item and the UI delegate.
 */
public class DelegateUtil {

    private static final DelegateUtil INSTANCE = new DelegateUtil();

    public QYWebDependentDelegate delegate;
    public BaseLineBusinessDelegate baseLineBusinessDelegate;
    public SingleDelegate singleDelegate;
    private JsTimingItem mJsTimingItem;
    private UIDelegate mUIDelegate;

    public static DelegateUtil getInstance() {
        return INSTANCE;
    }

    public void setDelegate(QYWebDependentDelegate delegate) {
        this.delegate = delegate;
    }

    public SingleDelegate getSingleDelegate() {
        return singleDelegate;
    }

    public JsTimingItem getJsTimingItem() {
        return mJsTimingItem;
    }

    public void setJsTimingItem(JsTimingItem item) {
        mJsTimingItem = item;
    }

    public UIDelegate getUIDelegate() {
        return mUIDelegate;
    }

    public void setUIDelegate(UIDelegate uiDelegate) {
        mUIDelegate = uiDelegate;
    }

    /**
     * @return the network type, or null when there is no delegate to ask or no network
     */
    public String getNetWorkApnType(Context context) {
        return delegate == null ? null : delegate.getNetWorkApnType(context);
    }

    public String getRemindInterval(Activity activity) {
        return delegate == null ? null : delegate.getDownloadRemindInterval(activity);
    }

    public String initUserAgent() {
        return delegate == null ? null : delegate.initUserAgent();
    }

    /**
     * Lets the app forbid a page's download before the container handles it.
     */
    public interface BaseLineBusinessDelegate {
        boolean isForbiddenDownLoad(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
    }

    /**
     * Receives the container's activity and permission results.
     */
    public interface SingleDelegate {
        void activityForResulttCallback(int requestCode, int resultCode, Intent data);

        void permissionsResultCallback(int requestCode, String[] permissions, int[] grantResults);
    }
}
