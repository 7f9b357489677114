/*
 * Maps an old-style WebViewConfiguration onto a CommonWebViewConfiguration by copying its fields
 * into a fresh builder and building it. A few values are derived rather than copied: title
 * locking, the title bar style, and the window and bridge class names. The class names pass
 * through several ordered assignments in which the last one wins. A null argument yields the
 * builder's default configuration. CommonWebViewHelper calls this before each common-web-view and
 * independent-container launch.
 */
package com.iqiyi.webcontainer.utils;

import android.text.TextUtils;
import android.view.View;

import com.iqiyi.webcontainer.conf.CommonWebViewConfiguration;

import org.velreren.basecore.widget.commonwebview.WebViewConfiguration;

/**
 * 转化工具类
 */
public class ConvertOldWebViewConf2NewConf {
    public static CommonWebViewConfiguration OldWebViewConf2NewConf(WebViewConfiguration newConf) {
        CommonWebViewConfiguration.Builder commonWebViewConfiguration = new CommonWebViewConfiguration.Builder();
        // Null skips all copying, so the result carries only the builder's defaults.
        if (newConf != null) {
            commonWebViewConfiguration.setLoadUrl(newConf.mLoadUrl);
            //用于锁定标题文字
            if (!TextUtils.isEmpty(newConf.mTitle)) {
                commonWebViewConfiguration.setTitle(newConf.mTitle);
                commonWebViewConfiguration.setLockTitleText(true);
            }

            commonWebViewConfiguration.setDisableAutoAddParams(newConf.mDisableAutoAddParams);
            commonWebViewConfiguration.setShouldLoadPageInBg(newConf.mShouldLoadPageInBg);
            commonWebViewConfiguration.setPlaySource(newConf.mPlaySource);
            commonWebViewConfiguration.setOnlyInvokeVideo(newConf.mIsOnlyInvokeVideo);

            //用于区分返回样式
            if (newConf.mHaveMoreOperationView) {
                // With the extra operation view, a visible title bar gives style 3; without it,
                // style 1. A title bar that isn't View.VISIBLE gives 0 either way.
                commonWebViewConfiguration.setTitleBarStyle(newConf.mTitleBarVisibility == View.VISIBLE ? 3 : 0);
            } else {
                commonWebViewConfiguration.setTitleBarStyle(newConf.mTitleBarVisibility == View.VISIBLE ? 1 : 0);
            }

            /**重置之前都加载到ALL*/
            commonWebViewConfiguration.setWndClassName("QYWebWndClassImpleAll");
            // These defaults come before the coupon, RN and caller overrides below, which replace
            // them in that order. Moving them later would undo those overrides.
            commonWebViewConfiguration.setWndClassPackageClassName("com.iqiyi.webcontainer.view.QYWebWndClassImpleAll");
            commonWebViewConfiguration.setBridgerClassName("QYWebWndClassImpleAll");
            commonWebViewConfiguration.setBridgerClassPackageClassName("com.iqiyi.webcontainer.view.QYWebWndClassImpleAll");
            commonWebViewConfiguration.setFinishToMainActivity(newConf.mFinishToMainActivity);
            commonWebViewConfiguration.setFilterToNativePlayer(newConf.mFilterToNativePlayer);
            commonWebViewConfiguration.setShowOrigin(newConf.mShowOrigin);
            commonWebViewConfiguration.setUseOldJavaScriptOrScheme(newConf.mUseOldJavaScriptOrScheme);
            commonWebViewConfiguration.setScreenOrientation(newConf.mScreenOrientation);
            commonWebViewConfiguration.setADMonitorExtra(newConf.mADMonitorExtra);
            commonWebViewConfiguration.setServerId(newConf.mServerId);
            commonWebViewConfiguration.setADAppName(newConf.mADAppName);
            commonWebViewConfiguration.setAddJs(newConf.mIsShouldAddJs);
            commonWebViewConfiguration.setImmersionMode(newConf.mIsImmersionMode);
            commonWebViewConfiguration.setDisableHardwareAcceleration(newConf.mDisableHardwareAcceleration);
            commonWebViewConfiguration.setFinishBtnText(newConf.mBackTVText);
            commonWebViewConfiguration.setTitleBarColor(newConf.mTitleBarColor);
            commonWebViewConfiguration.setTitleTextColor(newConf.mTitleTextColor);
            commonWebViewConfiguration.setCloseBtnColor(newConf.mCloseTVTextColor);
            commonWebViewConfiguration.setFinishBtnDrawableLeft(newConf.mBackTVDrawableLeft);
            commonWebViewConfiguration.setIsCatchJSError(newConf.mIsCatchJSError);
            //跳转优惠券界面为QYWebWndClassImple2CouponCenter
            if (!TextUtils.isEmpty(newConf.mTitleBarRightText) && !TextUtils.isEmpty(newConf.mTitleBarRightAction)) {
                commonWebViewConfiguration.setWndClassName("QYWebWndClassImple2CouponCenter");
                commonWebViewConfiguration.setWndClassPackageClassName("org.velreren.android.video.commonwebview.QYWebWndClassImple2CouponCenter");
                commonWebViewConfiguration.setBridgerClassName("QYWebWndClassImple2CouponCenter");
                commonWebViewConfiguration.setBridgerClassPackageClassName("org.velreren.android.video.commonwebview.QYWebWndClassImple2CouponCenter.QYWebWndClassImple2CouponCenter");
                /**拉起RN*/
                if (newConf.mActionParaMeters != null) {
                    // Only the window class changes for RN; the bridge class stays the
                    // coupon-center one set just above.
                    commonWebViewConfiguration.setWndClassName("QYWebWndClassImpleForRN");
                    commonWebViewConfiguration.setWndClassPackageClassName("com.iqiyi.webcontainer.commonwebview.QYWebWndClassImpleForRN");
                }
            }


            /**调用方指定的Wnd类优先*/
            if (!TextUtils.isEmpty(newConf.mWndClassName) || !TextUtils.isEmpty(newConf.mWndClassPackageClassName)) {
                commonWebViewConfiguration.setWndClassName(newConf.mWndClassName);
                commonWebViewConfiguration.setWndClassPackageClassName(newConf.mWndClassPackageClassName);
            }

            /**调用方指定的Bridger类优先*/
            if (!TextUtils.isEmpty(newConf.mBridgerClassName) || !TextUtils.isEmpty(newConf.mBridgerClassPackageClassName)) {
                // Checked separately from the window classes, so a caller can override one pair
                // and keep the derived other.
                commonWebViewConfiguration.setBridgerClassName(newConf.mBridgerClassName);
                commonWebViewConfiguration.setBridgerClassPackageClassName(newConf.mBridgerClassPackageClassName);
            }

            //向该网站注入JS接口url
            commonWebViewConfiguration.setInjectJSUrl(newConf.mInjectJSUrl);

            commonWebViewConfiguration.setDownloadUrl(newConf.mDownloadUrl);
            commonWebViewConfiguration.setADAppIconUrl(newConf.mADAppIconUrl);
            commonWebViewConfiguration.setIsCommercial(newConf.mIsCommercial);
            commonWebViewConfiguration.setForbidScheme(newConf.mForbidScheme);
            commonWebViewConfiguration.setPackageName(newConf.mPackageName);
            commonWebViewConfiguration.setOrientation(newConf.mIsPortrait);
            commonWebViewConfiguration.setShowCloseBtn(newConf.mShowCloseBtn);
            commonWebViewConfiguration.setShowBottomBtn(newConf.mShowBottomBtn);
            commonWebViewConfiguration.setAdExtrasInfo(newConf.mAdExtrasInfo);
            commonWebViewConfiguration.setNeedAudio(newConf.mNeedAudio);
            commonWebViewConfiguration.setStatusBarSameColor(newConf.mSetStatusBarSameColor);
            commonWebViewConfiguration.setNeedFinishWebkit(newConf.mNeedFinishWebKit);
            commonWebViewConfiguration.setUseNewMenuColor(newConf.mUseNewMenuColor);

            commonWebViewConfiguration.setImmersion(newConf.mImmersion);
            commonWebViewConfiguration.setIsOnlineService(newConf.mIsOnlineServie);

            commonWebViewConfiguration.setEntrancesClass(newConf.mEntrancesClass);
            commonWebViewConfiguration.setFirstEntrance(newConf.mFirstEntrance);
            commonWebViewConfiguration.setSecondEntrance(newConf.mSecondEntrance);
            commonWebViewConfiguration.setStatusbarFontBlack(newConf.mStatusbarFontBlack);
            commonWebViewConfiguration.setStatusBarStartColor(newConf.mStatusBarStartColor);
            commonWebViewConfiguration.setStatusBarEndColor(newConf.mStatusBarEndColor);
            commonWebViewConfiguration.setTitleBarIconColor(newConf.mTitleBarIconColor);
            commonWebViewConfiguration.setThemeTransparent(newConf.mThemeTransparent);
            commonWebViewConfiguration.setAllowFileAccess(newConf.mAllowFileAccess);
        }
        // Called for null input too, which is how the default configuration is produced.
        return commonWebViewConfiguration.build();
    }
}
