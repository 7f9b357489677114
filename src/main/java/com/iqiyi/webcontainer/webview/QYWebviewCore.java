package com.iqiyi.webcontainer.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;

/**
 * The container's WebView. It carries the page-to-Java bridge: the bridge script (asset webview.js,
 * served by QYWebviewBusinessUtil.replaceJS) posts {"action","data","callbackId"} to the
 * JS_INTERFACE object; the action is looked up in the panel's bundle, the shared bundle and the
 * agent, in that order, and its handler answers through a QYWebviewCoreCallback. Only pages the
 * panel trusts (QYWebviewCorePanel.isIsShouldAddJs) reach the handlers.
 */
public class QYWebviewCore extends WebView {

    private static final String TAG = "QYWebviewCore";
    /** the Java object's name on the page */
    public static final String JS_INTERFACE = "WebBridgeNative";
    /** the page-side object that webview.js defines */
    public static final String JS_OBJECT = "window.WebBridge";

    public QYWebviewCorePanel mHostPanel;
    private TextView mHeadView;
    private QYWebviewCoreBridgerBundle mBridgerBundle;
    private boolean mMayBeRedirect = false;
    private OnWebViewkeyDownListener mOnkeyDownListener;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public QYWebviewCore(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        addJavascriptInterface(new Bridge(), JS_INTERFACE);
    }

    public void setHeadView(TextView headView) {
        mHeadView = headView;
    }

    public void setBridgerBundle(QYWebviewCoreBridgerBundle bundle) {
        mBridgerBundle = bundle;
    }

    /**
     * Whether the page may be pulled past its top, showing the origin header behind it.
     */
    public void setScrollEnable(boolean enable) {
        setOverScrollMode(enable ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
        if (mHeadView != null) {
            mHeadView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    public void setMayBeRedirect(boolean mayBeRedirect) {
        mMayBeRedirect = mayBeRedirect;
    }

    public boolean isMayBeRedirect() {
        return mMayBeRedirect;
    }

    public boolean isScrollToTop() {
        return getScrollY() == 0;
    }

    public void setOnkeyDownListener(OnWebViewkeyDownListener listener) {
        mOnkeyDownListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mOnkeyDownListener != null) {
            mOnkeyDownListener.onKeyDown();
        }
        return super.onTouchEvent(event);
    }

    QYWebviewCoreBridgerAgent.Callback findAction(String action) {
        QYWebviewCoreBridgerAgent.Callback callback = null;
        if (mBridgerBundle != null) {
            callback = mBridgerBundle.get(action);
        }
        if (callback == null) {
            callback = QYWebviewCoreBridgerBundle.shareIntance().get(action);
        }
        if (callback == null) {
            callback = QYWebviewCoreBridgerAgent.shareIntance().get(action);
        }
        return callback;
    }

    /**
     * The user touched the page (used to tell user-started downloads from scripted ones).
     */
    public interface OnWebViewkeyDownListener {
        void onKeyDown();
    }

    private class Bridge {
        @JavascriptInterface
        public void invoke(String message) {
            QYWebviewCorePanel panel = mHostPanel;
            if (panel == null || !panel.isIsShouldAddJs()) {
                DebugLog.w(TAG, "bridge call from an untrusted page ignored");
                return;
            }
            JSONObject call;
            try {
                call = new JSONObject(message);
            } catch (JSONException | NullPointerException e) {
                DebugLog.e(TAG, "bad bridge call: ", message);
                return;
            }
            String action = call.optString("action");
            QYWebviewCoreBridgerAgent.Callback callback = findAction(action);
            if (callback == null) {
                DebugLog.w(TAG, "no handler for ", action);
                return;
            }
            // the page calls in on the WebView's bridge thread; handlers touch views and answer the
            // page, which only the main thread may do
            post(new Runnable() {
                @Override
                public void run() {
                    callback.invoke(panel.mHostActivity, panel, call.optJSONObject("data"),
                            new QYWebviewCoreCallback(QYWebviewCore.this, call.optString("callbackId")));
                }
            });
        }
    }
}
