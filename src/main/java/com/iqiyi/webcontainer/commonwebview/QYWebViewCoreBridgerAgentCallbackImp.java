/*
 * Joins the container's action registry to one shared CommonJsBridge. registerCommonJsBridge
 * registers a callback for every AbsCommonJsBridge.Action. When a page calls one, the callback
 * records a login's return url, hands the page's callback to JSModule.hold for that webview and
 * action, and posts the action to the main thread. There, bridgeOf returns the single bridge and
 * rebinds it to a Page wrapper whenever the calling panel differs from the last one. The same
 * bridge receives activity and permission results until destroy drops it; the next call then
 * builds and binds a fresh one.
 */
package com.iqiyi.webcontainer.commonwebview;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.iqiyi.webcontainer.customview_base.webview_base.javascript.CommonJsBridge;
import com.iqiyi.webcontainer.interactive.CommonWebChromeClient;
import com.iqiyi.webcontainer.interactive.QYWebContainer;
import com.iqiyi.webcontainer.view.QYWebWndClassImpleAll;
import com.iqiyi.webcontainer.webview.QYWebviewCoreBridgerAgent;
import com.iqiyi.webcontainer.webview.QYWebviewCoreCallback;
import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;
import com.iqiyi.webview.bridge.JSModule;

import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.widget.commonwebview.AbsCommonJsBridge;
import org.velreren.basecore.widget.commonwebview.WebViewShareItem;

/**
 * The container's common page bridge: registerCommonJsBridge installs the common actions
 * (CommonJsBridge, see AbsCommonJsBridge.Action) in the bridge registry. A page's call of one of
 * them runs on the main thread in the bridge of the calling page, and its answers go back to the
 * page's callback. The screen hands the bridge its results and permission answers.
 */
public class QYWebViewCoreBridgerAgentCallbackImp {

    /**
     * Eager singleton; getInstance always returns this object.
     */
    private static final QYWebViewCoreBridgerAgentCallbackImp INSTANCE = new QYWebViewCoreBridgerAgentCallbackImp();
    /**
     * Set once every action is registered, so isInject tells callers registration is done.
     */
    private static volatile boolean sInject = false;
    /**
     * Written on the registry's calling thread and read by the container, hence volatile.
     */
    private volatile String mNextUrl;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on first use and shared by all pages; mPanel records which panel it is currently
     * bound to.
     */
    private CommonJsBridge mBridge;
    private QYWebviewCorePanel mPanel;

    public static QYWebViewCoreBridgerAgentCallbackImp getInstance() {
        return INSTANCE;
    }

    public static boolean isInject() {
        return sInject;
    }

    public void registerCommonJsBridge() {
        // Registers one callback per enum constant, under the constant's name.
        for (final AbsCommonJsBridge.Action action : AbsCommonJsBridge.Action.values()) {
            QYWebviewCoreBridgerAgent.shareIntance().register(action.name(), new QYWebviewCoreBridgerAgent.Callback() {
                @Override
                public void invoke(final Activity activity, final QYWebviewCorePanel panel, final JSONObject data, final QYWebviewCoreCallback callback) {
                    if (action == AbsCommonJsBridge.Action.JSBRIDGE_LOGIN) {
                        // the page a login opens afterwards; the container reloads on its return (QYWebDependent.resume)
                        mNextUrl = data == null ? null : data.optString("returnUrl", null);
                    }
                    // Registered before the action is posted, so it is in place before the bridge
                    // runs. Each answer goes to the page's callback with true.
                    JSModule.hold(panel.getWebview(), action.name(), new JSModule.Callback() {
                        @Override
                        public void invoke(JSONObject answer) {
                            callback.invoke(answer, true);
                        }
                    });
                    // The bridge always runs on the main thread, whatever thread the registry
                    // invokes from.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            bridgeOf(activity, panel).invoke(action.name(), data);
                        }
                    });
                }
            });
        }
        // Set only after the loop, so isInject stays false while registration is in progress.
        sInject = true;
    }

    /**
     * Synchronized with the result and destroy methods, so none of them sees a half-set bridge.
     * Binding happens only when the panel changes: calls from the same panel reuse the earlier
     * Page, and a call from another panel rebinds with the activity passed at that time.
     */
    private synchronized CommonJsBridge bridgeOf(Activity activity, QYWebviewCorePanel panel) {
        if (mBridge == null) {
            mBridge = new CommonJsBridge();
        }
        if (mPanel != panel) {
            mPanel = panel;
            mBridge.bind(activity, new Page(activity, panel));
        }
        return mBridge;
    }

    /**
     * @return the page a login started from a page should open afterwards, if any
     */
    public String getNextUrl() {
        return mNextUrl;
    }

    public void resetNextUrl() {
        mNextUrl = null;
    }

    /**
     * Before the first action, or after destroy, there is no bridge and the result is dropped.
     */
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mBridge != null) {
            mBridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    public synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mBridge != null) {
            mBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void hookBackPressedEvent() {
    }

    /**
     * Clearing mPanel as well makes the next bridgeOf bind the new bridge, even for the same
     * panel.
     */
    public synchronized void destroy() {
        if (mBridge != null) {
            mBridge.destroy();
            mBridge = null;
            mPanel = null;
        }
    }

    /**
     * A page of the container as the bridge sees it.
     */
    private static class Page implements AbsCommonJsBridge.CommonWebViewNew {
        private final Activity mActivity;
        private final QYWebviewCorePanel mPanel;

        Page(Activity activity, QYWebviewCorePanel panel) {
            mActivity = activity;
            mPanel = panel;
        }

        /**
         * Returns null unless the activity is a QYWebContainer whose window class is a
         * QYWebWndClassImpleAll. In that case the menu methods below do nothing and
         * isRightMenuHaveBeenUsed returns false.
         */
        private QYWebWndClassImpleAll menu() {
            if (mActivity instanceof QYWebContainer && ((QYWebContainer) mActivity).mWndClass instanceof QYWebWndClassImpleAll) {
                return (QYWebWndClassImpleAll) ((QYWebContainer) mActivity).mWndClass;
            }
            return null;
        }

        @Override
        public boolean isDebugModel() {
            return DebugLog.isDebug();
        }

        @Override
        public String getCurrentUrl() {
            return mPanel.getCurrentUrl();
        }

        @Override
        public WebView getWebView() {
            return mPanel.getWebview();
        }

        @Override
        public CommonWebChromeClient getWebChromeClient() {
            return mPanel.getWebChromeClient();
        }

        @Override
        public void reload() {
            mPanel.reload();
        }

        @Override
        public void loadUrlWithOutFilter(String url) {
            mPanel.loadUrlWithOutFilter(url);
        }

        @Override
        public void setNavigateTitle(String title) {
            // Outside a QYWebContainer the title is left unchanged.
            if (mActivity instanceof QYWebContainer) {
                ((QYWebContainer) mActivity).setTitleText(title);
            }
        }

        @Override
        public void dismissLoadingView() {
            mPanel.hideProgressBar();
        }

        @Override
        public void setWebViewShareItem(WebViewShareItem item) {
            mPanel.setWebViewShareItem(item);
        }

        @Override
        public WebViewShareItem getWebViewShareItem() {
            return mPanel.getWebViewShareItem();
        }

        @Override
        public void shareToThirdParty(WebViewShareItem item, String block) {
            // The item is stored on the panel before the share call, replacing any earlier share
            // item.
            mPanel.setWebViewShareItem(item);
            mPanel.shareToThirdParty(block);
        }

        @Override
        public void setShowShareButton(boolean show) {
            if (mActivity instanceof QYWebContainer) {
                ((QYWebContainer) mActivity).setShowShareButton(show);
            }
        }

        @Override
        public boolean isRightMenuHaveBeenUsed() {
            return menu() != null && menu().isRightMenuHaveBeenUsed();
        }

        @Override
        public void showRightMenu() {
            if (menu() != null) {
                menu().getRightRelativeLayoutNew().setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void hideRightMenu() {
            if (menu() != null) {
                menu().getRightRelativeLayoutNew().setVisibility(View.GONE);
            }
        }

        @Override
        public void addRightMenuItem(View[] items) {
            if (menu() != null) {
                menu().addRightMenuItem(mActivity, items);
            }
        }

        @Override
        public void dismissMorePopUpWindow() {
            if (menu() != null) {
                menu().dismissMorePopUpWindow();
            }
        }
    }
}
