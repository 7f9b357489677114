/*
 * Keeps the web panel's UI hooks: the error page, its click callback and a reload callback, stored
 * in fields and returned by the getters. setDefaultEmptyPage builds a built-in empty page and
 * remembers its looping animation. The default click callback cancels that animation, so it only
 * has an effect once setDefaultEmptyPage has run.
 */
package com.iqiyi.webcontainer.dependent.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.iqiyi.webcontainer.dependent.UIDelegate;
import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;
import com.qiyi.baselib.utils.ui.UIUtils;

import org.velreren.basecore.widget.EmptyView;
import org.velreren.basecore.widget.commonwebview.WebViewCallBack;

public class CommonUIDelegateImpl implements UIDelegate {
    private static String TAG = "CommonUIDelegateImpl";
    private View mEmptyPageLayout = null;
    private LottieAnimationView mLottieView = null;
    private ErrorPageOnclickCallback mOnclickCallback = null;
    private QYWebviewCorePanel.UIReloadCallback uiReloadCallback = null;

    @Override
    public void setErrorPage(View errorPage) {
        mEmptyPageLayout = errorPage;
    }

    @Override
    public void setErrorPageOnclickCallback(ErrorPageOnclickCallback onclickCallback) {
        mOnclickCallback = onclickCallback;
    }

    @Override
    public ErrorPageOnclickCallback getErrorPageOnclickCallback() {
        return mOnclickCallback;
    }

    @Override
    public View getErrorPage() {
        return mEmptyPageLayout;
    }

    /**
     * Does nothing; this delegate does not keep a bottom download view.
     */
    @Override
    public void seBottomDownloadUI(View bottomDownloadView) {

    }

    /**
     * The reload callback is not cleared, so getUIReloadCallback still returns it after destroy.
     */
    @Override
    public void destroy() {
        mEmptyPageLayout = null;
        mLottieView = null;
        mOnclickCallback = null;
    }

    public void setDefaultErrorPageOnclickCallback() {
        ErrorPageOnclickCallback onclickCallback = defaultErrorPageOnclickCallback;
        mOnclickCallback = onclickCallback;
    }

    /**
     * Reads mLottieView when callback() runs, not when this field is created, so it cancels the
     * animation stored by the latest setDefaultEmptyPage; with no default page it does nothing.
     */
    private ErrorPageOnclickCallback defaultErrorPageOnclickCallback = new ErrorPageOnclickCallback() {
        @Override
        public void callback() {
            if (mLottieView != null) {
                mLottieView.cancelAnimation();
            }
        }
    };

    /**
     * Replaces any page given to setErrorPage. The page starts hidden (GONE) on a white, full-size
     * layout, and the cast below throws ClassCastException unless EmptyView is a RelativeLayout.
     */
    public void setDefaultEmptyPage(Context context) {
        mEmptyPageLayout = new EmptyView(context);
        mEmptyPageLayout.setBackgroundColor(Color.rgb(255, 255, 255));
        mEmptyPageLayout.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mEmptyPageLayout.setPadding(0, UIUtils.dip2px(140), 0, 0);
        mEmptyPageLayout.setLayoutParams(layoutParams);
        ((RelativeLayout)mEmptyPageLayout).setGravity(Gravity.CENTER_HORIZONTAL);
        // 设置图片地址、是否循环、播放动画
        mLottieView = ((EmptyView) mEmptyPageLayout).getLottieView();
        // Lottie loads the JSON and its images from the app assets; playback loops and starts at
        // once, even while the page is hidden.
        mLottieView.setAnimation("empty_animation.json");
        mLottieView.setImageAssetsFolder("images/");
        mLottieView.loop(true);
        mLottieView.playAnimation();
    }

    @Override
    public void setUIReloadCallback(QYWebviewCorePanel.UIReloadCallback uiReloadCallback) {
        this.uiReloadCallback = uiReloadCallback;
    }

    @Override
    public QYWebviewCorePanel.UIReloadCallback getUIReloadCallback() {
        return uiReloadCallback;
    }

    @Override
    public WebViewCallBack.ISharePopWindow createSharePopWindow(QYWebviewCorePanel webviewCorePanel) {
        return null;
    }
}
