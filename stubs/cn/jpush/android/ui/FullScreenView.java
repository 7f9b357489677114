// Stand-in for JPush's FullScreenView (vendor AAR): the web view of a full-screen push message,
// with PushWebViewClient handling its links.
package cn.jpush.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.jpush.android.GlobalContext;
import cn.jpush.android.data.PushEntity;

public class FullScreenView extends FrameLayout {
    WebView mWebView;

    public FullScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initModule(Context context, PushEntity entity) {
        GlobalContext.appContext = context.getApplicationContext();
        mWebView = new WebView(context);
        mWebView.setWebViewClient(new PushWebViewClient(entity));
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
        post(new ClearHistoryTask(this));
    }

    public void pause() {
        if (mWebView != null) mWebView.onPause();
    }

    public void resume() {
        if (mWebView != null) mWebView.onResume();
    }

    public void destory() {
        if (mWebView != null) {
            removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }

    public boolean webviewCanGoBack() {
        return mWebView != null && mWebView.canGoBack();
    }

    public void webviewGoBack() {
        mWebView.goBack();
    }
}
