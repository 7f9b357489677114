package com.iqiyi.webcontainer.commonwebview;

import android.content.Intent;

/**
 * The container's common page bridge: registerCommonJsBridge installs the common actions in the
 * bridge registry, and the screen hands it results, permission answers and the back key. The
 * common action set itself (CommonJsBridge) is not in the build yet; until it is, this holds only
 * the state the container reads: whether the set is installed and the page to load after login.
 */
public class QYWebViewCoreBridgerAgentCallbackImp {

    private static final QYWebViewCoreBridgerAgentCallbackImp INSTANCE = new QYWebViewCoreBridgerAgentCallbackImp();
    private static volatile boolean sInject = false;
    private volatile String mNextUrl;

    public static QYWebViewCoreBridgerAgentCallbackImp getInstance() {
        return INSTANCE;
    }

    public static boolean isInject() {
        return sInject;
    }

    public void registerCommonJsBridge() {
        sInject = true;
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

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void hookBackPressedEvent() {
    }

    public void destroy() {
    }
}
