/*
 * Hosts a web page in a full-screen activity, builds its view tree in code and relays the web
 * panel's events to an optional window-class plug-in. On create, a QYWebContainerConf is read from
 * the intent. buildContent then stacks a status-bar spacer and a navigation bar above a weighted
 * QYWebviewCorePanel, picks the plug-in and applies the configured colours. After that, init loads
 * the URL produced by initUrl. Back presses, title and progress changes, page events, permission
 * results and activity results all pass through this class, which forwards them to the plug-in,
 * the global delegates and the panel. A weak static reference exposes the foreground instance
 * between onResume and onPause.
 */
package com.iqiyi.webcontainer.interactive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.qywebcontainer.R;
import com.iqiyi.webcontainer.conf.CommonWebViewConfiguration;
import com.iqiyi.webcontainer.conf.QYWebRemoteDebug;
import com.iqiyi.webcontainer.cons.CommonCons;
import com.iqiyi.webcontainer.dependent.DelegateUtil;
import com.iqiyi.webcontainer.dependent.QYPageLifecycle;
import com.iqiyi.webcontainer.dependent.impl.CommonUIDelegateImpl;
import com.iqiyi.webcontainer.utils.QYWebResolution;
import com.iqiyi.webcontainer.view.QYWebWndClassImpleAll;
import com.iqiyi.webcontainer.webview.QYWebviewBusinessUtil;
import com.iqiyi.webcontainer.webview.QYWebviewCore;
import com.iqiyi.webcontainer.webview.QYWebviewCoreBridgerBundle;
import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;
import com.qiyi.baselib.immersion.ImmersionBar;
import com.qiyi.baselib.utils.StringUtils;
import com.qiyi.baselib.utils.app.ActivityResourcesCompat;
import com.qiyi.baselib.utils.calc.ColorUtil;

import java.lang.ref.WeakReference;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.basecore.widget.commonwebview.WebViewCallBack;
import org.velreren.video.router.annotation.RouterMap;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

/**
 * 
 * Internal Webcontainer Activity 
 *
 */
@RouterMap("iqiyi://router/qy_web_container")
public class QYWebContainer extends Activity implements QYWebviewCorePanel.Callback {

    private static final String TAG = "QYWebDependent";

    /**
     * Intent extra key for the parcelable configuration; both initData and requestOrientation read
     * it.
     */
    public static final String QYWEBCONTAINER_CONF_K = "_$$_navigation";
    public static final String QYWEBCONTAINER_BUSINESS_CONF_K = "QYWEBCONTAINER_BUSINESS_CONF_K";

    /**
     * Set from the intent in initData, or earlier through setWebViewConfiguration, and read by
     * nearly every build step. Many branches cast it to CommonWebViewConfiguration only after an
     * instanceof check.
     */
    private QYWebContainerConf mConf = null;
    
    /**
     * Optional plug-in created by reflection in buildContent; every callback that uses it checks
     * for null first.
     */
    public QYWebContainerWndClass mWndClass = null;
    
    private QYWebCustomNav mNavigationBar = null;
    
    public QYWebCustomNav getNavigationBar() {
        return mNavigationBar;
    }

    /**
     * Used only for title bar style 5, where the plug-in supplies the bar view; it stays null for
     * styles 1 to 4.
     */
    private View mCustomNavigationBar = null;
    private QYWebCustomNavBase mCustomNavigationBase = null;

    public void setNavigationBar(QYWebCustomNav mNavigationBar) {
        this.mNavigationBar = mNavigationBar;
    }

    public View getCustomNavigationBar() {
        return mCustomNavigationBar;
    }

    public void setCustomNavigationBar(View mCustomNavigationBar) {
        this.mCustomNavigationBar = mCustomNavigationBar;
    }

    /**
     * View tree: mOutterLayout is the content view and holds mLinearLayout (vertical).
     * mLinearLayout holds mLinearLayout_top (status-bar spacer plus navigation bar), then the web
     * panel, then the hidden full-screen video layer.
     */
    public FrameLayout mOutterLayout = null;
    public FrameLayout mFullScreenVideoLayout = null;
    public LinearLayout mLinearLayout = null;
    public LinearLayout mLinearLayout_top = null;
    private QYWebviewCorePanel mWebview = null;
    /**
     * Final URL after initUrl has applied getExtendUrl and, unless disabled, addParams.
     */
    private String mLoadUrl;
    
    private QYPageLifecycle mWebLifecycleCallback;
    
    /**
     * Weak, so this static field does not keep a finished activity alive. It is non-null only
     * between onResume and onPause or onStop.
     */
    @SuppressLint("StaticFieldLeak")
    private static WeakReference<QYWebContainer> topInstance;
    
    /**
     * Copied from mConf.mLockTitleText in initData; when true, onTitleChange leaves the native
     * title label alone.
     */
    private boolean mShouldLockTitleChange = false;
    
    /**
     * Returns null when no container is resumed or the activity has already been collected.
     */
    public static QYWebContainer getTopInstance() {
        if (topInstance == null) {
            return null;
        }
        return topInstance.get();
    }
    
    public boolean mShowShareButton = false;
    public boolean mIsGettingShareData = false;
    protected LinearLayout mStatusBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before any view exists so the window draws the status-bar background that
        // buildStatusBar and ImmersionBar colour later.
        addDrawsSystemBarBackgroundFlag();

        openInputMethodManager(this);
        // requestWindowFeature must run before setContentView, which buildContent calls later
        // inside initData.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // By default initData runs here. A subclass returning true skips it, so no content is
        // built until initData is called elsewhere.
        if (!showGetIntentFirst()) {
            initData();
        }

    }

    protected void initData() {

        // A configuration already injected by setWebViewConfiguration takes precedence over the
        // intent extra; a missing extra falls back to default values.
        if (mConf == null) {
            mConf = getIntent().getParcelableExtra(QYWEBCONTAINER_CONF_K);
            if (mConf == null) {
                mConf = new QYWebContainerConf();
            }
        }
        requestOrientation();
        DebugLog.v(TAG, "mConf = " + mConf.toString());
        
        mShouldLockTitleChange = mConf.mLockTitleText;

        // buildContent creates mWebview, so it has to run before init, which configures and loads
        // through that panel.
        buildContent();

        init();
    }

    /**
     * Locks portrait only when the extra is a CommonWebViewConfiguration with mIsPortrait set;
     * otherwise the sensor decides orientation.
     */
    private void requestOrientation() {
        CommonWebViewConfiguration configuration = getIntent()
                .getParcelableExtra(QYWEBCONTAINER_CONF_K);
        if (configuration != null && configuration.mIsPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    protected void onResume() {
        // Registers this activity as the foreground container, then resumes the page lifecycle
        // listener and the web panel before calling super.
        topInstance = new WeakReference<QYWebContainer>(this);
        if(mWebLifecycleCallback != null) {
            mWebLifecycleCallback.onResume();
        }
        if(mWebview != null) {
            mWebview.onResume();
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        // Cleared again in onStop in case onPause did not already run.
        topInstance = null;
        if(mWebLifecycleCallback != null) {
            mWebLifecycleCallback.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        
        // Cleared on pause, so getTopInstance returns null as soon as the page leaves the
        // foreground.
        topInstance = null;
        
        if(mWebview != null) {
            mWebview.onPause();
        }
        super.onPause();
    }
    
    /**
     * Writes the label directly and ignores mShouldLockTitleChange; it has no effect when no
     * QYWebCustomNav exists.
     */
    public void setTitleText(String title) {
        if(mNavigationBar != null) {
            mNavigationBar.mTitleLabel.setText(title);
        }
    }

    /**
     * Builds the whole view tree and web panel in a fixed order: layouts, plug-in, status bar,
     * navigation bar, web panel, video layer, plug-in content, colours, panel configuration, and
     * finally buildComplete. Any Throwable while the panel is created finishes the activity early.
     */
    private void buildContent() {

        mOutterLayout = new FrameLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mOutterLayout.setLayoutParams(layoutParams);
        this.setContentView(mOutterLayout);

        mLinearLayout = new LinearLayout(this);
        ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mLinearLayout.setLayoutParams(linearLayoutParams);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);

        mLinearLayout_top = new LinearLayout(this);
        ViewGroup.LayoutParams linearLayoutParams2 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mLinearLayout_top.setLayoutParams(linearLayoutParams2);
        mLinearLayout_top.setOrientation(LinearLayout.VERTICAL);


        // The top container is added first, so the status bar and navigation bar sit above
        // everything later added to mLinearLayout.
        mLinearLayout.addView(mLinearLayout_top);

        mOutterLayout.addView(mLinearLayout);

        //Reflect the WndClass
        Class<?> wndClass = QYWebContainerWndClassPool.shareIntance().obtain(mConf.mWndClassName);
        Object instance = null;
        // A class registered in the pool under mWndClassName wins. Otherwise a fully qualified
        // class name is loaded without running its static initializer and instantiated only if it
        // extends QYWebContainerWndClass. Reflection errors are logged and leave mWndClass null.
        if (wndClass != null) {            
            try {
                instance = wndClass.newInstance();
            } catch (IllegalAccessException e) {
                DebugLog.e(TAG, e);
            } catch (InstantiationException e) {
                DebugLog.e(TAG, e);
            }
            if (instance instanceof QYWebContainerWndClass) {
                mWndClass = (QYWebContainerWndClass) instance;
                // The plug-in gets this activity as both its context and its host so it can reach
                // the views and panel built below.
                mWndClass.mContext = this;
                mWndClass.mHostContainer= this;
            }
        } else {
            try {
                if (mConf != null && mConf.mWndClassPackageClassName != null) {
                    Class<?> wndPackageClass = Class.forName(mConf.mWndClassPackageClassName, false, QYWebContainer.class.getClassLoader());
                    if (QYWebContainerWndClass.class.isAssignableFrom(wndPackageClass)) {
                        instance = wndPackageClass.newInstance();
                    }
                }                
            } catch (IllegalAccessException e) {
                DebugLog.e(TAG, e);
            } catch (InstantiationException e) {
                DebugLog.e(TAG, e);
            } catch (ClassNotFoundException e) {
                DebugLog.e(TAG, e);
            }
            if (instance instanceof QYWebContainerWndClass) {
                mWndClass = (QYWebContainerWndClass) instance;
                mWndClass.mContext = this;
                mWndClass.mHostContainer= this;
            }
        }

        // The status bar must come before the navigation bar because both are appended in order to
        // mLinearLayout_top.
        buildStatusBar();
        buildNavigationBar();

        try {
        // When the delegate reports optimisation mode 1, this branch configures, preloads,
        // initialises and loads the page here. init() then returns at once for the same mode, so
        // the page is not loaded twice.
        if (DelegateUtil.getInstance().delegate != null && DelegateUtil.getInstance().delegate.getWebviewOptimizel(this) == 1) {

            mWebview = new QYWebviewCorePanel(this, true);
            setWebViewConfiguration2QYWebviewCorePanel();
            initUrl();
            // An empty URL only initialises the web view; nothing is preloaded or loaded.
            if (!StringUtils.isEmpty(mLoadUrl)) {
                mWebview.loadPre(mLoadUrl);
                mWebview.initWebview();
                mWebview.setBottomUI();
                mWebview.loadUrlAfterPre(mLoadUrl);
            } else {
                mWebview.initWebview();
            }

        } else {

            // In the normal path the panel is only created here; configuration and loading happen
            // later in init().
            mWebview = new QYWebviewCorePanel(this);

        }

        // Installs a default empty page, error-page click handling and a reload hook only when no
        // UI delegate is registered globally.
        if (DelegateUtil.getInstance().getUIDelegate() == null) {
            CommonUIDelegateImpl uiDelegate = new CommonUIDelegateImpl();
            uiDelegate.setDefaultEmptyPage(this);
            uiDelegate.setDefaultErrorPageOnclickCallback();

            uiDelegate.setUIReloadCallback(new QYWebviewCorePanel.UIReloadCallback() {

                @Override
                public void reloadPage() {
                    // The callback reads the field at click time, so it reloads whichever panel is
                    // current.
                    if (mWebview != null) {
                        mWebview.reload();
                    }                   
                }               
            });
            mWebview.setUiDelegate(uiDelegate);
        }
        } catch (Throwable th) {
            // Returns before the panel is attached to the layout, so the views below are never
            // built for a failed panel.
            ExceptionUtils.printStackTrace(th);
            this.finish();
            return;
        }

        // Weight 1 with MATCH_PARENT makes the panel fill whatever height the top bar leaves.
        LinearLayout.LayoutParams webviewPanelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        mWebview.setLayoutParams(webviewPanelLayoutParams);
        mWebview.mCallback = this;
        mLinearLayout.addView(mWebview);

        mFullScreenVideoLayout = new FrameLayout(this);
        ViewGroup.LayoutParams fullLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mFullScreenVideoLayout.setLayoutParams(fullLayoutParams);
        // Starts hidden and sits after the web panel in the vertical layout until full-screen
        // video shows it.
        mFullScreenVideoLayout.setVisibility(View.GONE);

        mLinearLayout.addView(mFullScreenVideoLayout);

        // Hands the finished layouts to the plug-in so it can add its own views before any colour
        // is applied.
        buildContent(mOutterLayout, mLinearLayout);
        if (getNavigationBar() != null) {
            getNavigationBar().setBackgroundColor(Color.parseColor("#333333"));
            if (!StringUtils.isEmpty(mConf.mUrl) && mConf.mUrl.contains("navBgColor=")) {
                // Takes the hex text after navBgColor= up to the next '&'. For
                // ".../?a=1&navBgColor=ff0000&b=2", the first split yields "ff0000&b=2", the
                // second yields "ff0000", and "#ff0000" is parsed with #333333 as the fallback.
                String bgColorStr = mConf.mUrl.split("navBgColor=", -1)[1].split("&")[0];
                mConf.mNavigationBarBackgroundColor = ColorUtil.parseColor("#" + bgColorStr, Color.parseColor("#333333"));
            }
            getNavigationBar().conf(mConf);
        }
        if (mConf instanceof CommonWebViewConfiguration) {
            if (((CommonWebViewConfiguration) mConf).mStatusBarSameColor && getNavigationBar() != null) {
                // The configured background is used unless it is rgb(25,25,25), white or
                // transparent, in which case #333333 is used. For example, white becomes #333333.
                if (mConf.mNavigationBarBackgroundColor != Color.rgb(25, 25, 25) && mConf.mNavigationBarBackgroundColor != Color.WHITE && mConf.mNavigationBarBackgroundColor != Color.TRANSPARENT) {
                    getNavigationBar().setBackgroundColor(mConf.mNavigationBarBackgroundColor);
                } else {
                    getNavigationBar().setBackgroundColor(Color.parseColor("#333333"));
                }
                // Keeps the configured title colour only when it is not white and the background
                // is neither white nor transparent; otherwise the title is white.
                if (mConf.mTitleTextColor != Color.WHITE && mConf.mNavigationBarBackgroundColor != Color.WHITE && mConf.mNavigationBarBackgroundColor != Color.TRANSPARENT) {
                    getNavigationBar().mTitleLabel.setTextColor(mConf.mTitleTextColor);
                } else {
                    getNavigationBar().mTitleLabel.setTextColor(Color.parseColor("#FFFFFF"));
                }
                // A gradient is drawn only when both status-bar colours are non-transparent.
                // Otherwise the status bar uses light icons, and the keyboard resizes the window.
                if (((CommonWebViewConfiguration) mConf).mStatusBarStartColor != Color.TRANSPARENT && ((CommonWebViewConfiguration) mConf).mStatusBarEndColor != Color.TRANSPARENT) {
                    setConfStatusBarAndTitle();
                } else {
                    ImmersionBar.with(this)
                            .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                            .statusBarDarkFont(false)
                            .init();
                }
            }
        } else {
            // For configurations that are not CommonWebViewConfiguration, the bar is always
            // #333333 with light status-bar icons.
            if (getNavigationBar() != null) getNavigationBar().setBackgroundColor(Color.parseColor("#333333"));
            ImmersionBar.with(this)
                    .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    .statusBarDarkFont(false)
                    .init();
        }

        if(mWebview != null) {
            mWebview.conf(mConf);
            // If the panel has no bridger bundle, buildComplete substitutes the shared instance.
            buildComplete(this, mConf, mWebview.mQYWebviewCoreBridgerBundle);
        }


    }

    @SuppressLint("AddJavascriptInterface")
    private void init() {

        // In optimisation mode 1, buildContent has already configured and loaded the page.
        if (DelegateUtil.getInstance().delegate != null && DelegateUtil.getInstance().delegate.getWebviewOptimizel(this) == 1) {
            return;
        }

        setWebViewConfiguration2QYWebviewCorePanel();
        if (getWebcorePanel() != null && mConf != null && mConf instanceof CommonWebViewConfiguration) {
            getWebcorePanel().setBottomUI();
        }

        initUrl();

        // The URL is loaded here only for a CommonWebViewConfiguration without mIsOnlineServie; a
        // plain QYWebContainerConf does not reach loadUrl.
        if(mConf instanceof CommonWebViewConfiguration && getWebcorePanel() != null && !((CommonWebViewConfiguration) mConf).mIsOnlineServie){
            getWebcorePanel().loadUrl(mLoadUrl);
        }


        if (mConf instanceof CommonWebViewConfiguration) {
            // The configuration defaults to scrolling; setShowOrigin is called only to turn
            // scrolling off.
            if (!((CommonWebViewConfiguration) mConf).mShowOrigin) {
                setShowOrigin(false);
            }
        }
    }

    private void initUrl() {

        // Each stage of the URL is reported to the remote debug tool, so the raw, extended and
        // parameterised forms can be compared.
        mLoadUrl = mConf.mUrl;

        QYWebRemoteDebug.sendWebPageSomeInfo2DebugTool("from Conf", mLoadUrl);

        mLoadUrl = getExtendUrl(mLoadUrl);

        QYWebRemoteDebug.sendWebPageSomeInfo2DebugTool("after Extend", mLoadUrl);


        // Query parameters are added only for a CommonWebViewConfiguration that has not set
        // mDisableAutoAddParams.
        if(mConf instanceof CommonWebViewConfiguration && !((CommonWebViewConfiguration) mConf).mDisableAutoAddParams) {
            mLoadUrl = addParams(mLoadUrl);
        }

        QYWebRemoteDebug.sendWebPageSomeInfo2DebugTool("after addParams", mLoadUrl);

    }

    /**
     * Subclasses can override this to change which parameters are appended; by default it
     * delegates to QYWebviewBusinessUtil.
     */
    protected String addParams(String url){
        return QYWebviewBusinessUtil.addParams(url);
    }

    public void setLifecycleCallback(QYPageLifecycle callback) {
        this.mWebLifecycleCallback = callback;
    }

    @Override
    public void onBackPressed() {
        onBackKeyClick(true);
    }

    protected void buildNavigationBar() {
        // Styles 1 to 4 create a QYWebCustomNav in mLinearLayout_top. Styles 2 and 4 set finish
        // style 1, and styles 3 and 4 let the plug-in decorate the bar. Style 5 asks the plug-in
        // for its own bar; any other value leaves no navigation bar.
        if (mConf.mTitleBarStyle == 1) {
            QYWebCustomNav navigationBar = new QYWebCustomNav(this);
            if (DelegateUtil.getInstance().delegate != null && DelegateUtil.getInstance().delegate.getNavBackgroundColor() != 0) {
                navigationBar.setBackgroundColor(DelegateUtil.getInstance().delegate.getNavBackgroundColor());
            }
            if (navigationBar.mFinishButton != null) {

                navigationBar.mFinishButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The finish button passes false so listeners can tell it apart from the
                        // hardware back key, which passes true through onBackPressed.
                        onBackKeyClick(false);
                    }
                });
            }

            mNavigationBar = navigationBar;

            mLinearLayout_top.addView(mNavigationBar);
        } else if (mConf.mTitleBarStyle == 2) {
            QYWebCustomNav navigationBar = new QYWebCustomNav(this);
            if (DelegateUtil.getInstance().delegate != null && DelegateUtil.getInstance().delegate.getNavBackgroundColor() != 0) {
                navigationBar.setBackgroundColor(DelegateUtil.getInstance().delegate.getNavBackgroundColor());
            }
            if (navigationBar.mFinishButton != null) {
                navigationBar.mFinishButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        onBackKeyClick(false);
                    }
                });
                // Set after the listener, and only when the button exists.
                navigationBar.mFinishButton.mFinishStyle = 1;
            }

            mNavigationBar = navigationBar;

            mLinearLayout_top.addView(mNavigationBar);

        } else if (mConf.mTitleBarStyle == 3) {
            QYWebCustomNav navigationBar = new QYWebCustomNav(this);
            if (DelegateUtil.getInstance().delegate != null && DelegateUtil.getInstance().delegate.getNavBackgroundColor() != 0) {
                navigationBar.setBackgroundColor(DelegateUtil.getInstance().delegate.getNavBackgroundColor());
            }
            if (navigationBar.mFinishButton != null) {

                navigationBar.mFinishButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        onBackKeyClick(false);

                    }
                });
            }

            mNavigationBar = navigationBar;

            mLinearLayout_top.addView(mNavigationBar);

            // This style depends on the plug-in to decorate the bar; without one, only the plain
            // bar is shown.
            if (mWndClass != null) {
                mWndClass.decorateTitleBar(navigationBar);
                if (mConf instanceof CommonWebViewConfiguration && ((CommonWebViewConfiguration) mConf).mUseNewMenuColor) {
                    // The popup background is switched only when the configuration asks for the
                    // new menu colour.
                    mWndClass.setBackground(getResources().getDrawable(R.drawable.main_search_bar_plus_popup_bg));
                }
            }

        } else if (mConf.mTitleBarStyle == 4) {
            QYWebCustomNav navigationBar = new QYWebCustomNav(this);
            if (DelegateUtil.getInstance().delegate != null && DelegateUtil.getInstance().delegate.getNavBackgroundColor() != 0) {
                navigationBar.setBackgroundColor(DelegateUtil.getInstance().delegate.getNavBackgroundColor());
            }
            if (navigationBar.mFinishButton != null) {
                navigationBar.mFinishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        onBackKeyClick(false);

                    }
                });
                navigationBar.mFinishButton.mFinishStyle = 1;
            }

            mNavigationBar = navigationBar;

            mLinearLayout_top.addView(mNavigationBar);


            if (mWndClass != null) {
                mWndClass.decorateTitleBar(navigationBar);
                if (mConf instanceof CommonWebViewConfiguration && ((CommonWebViewConfiguration) mConf).mUseNewMenuColor) {
                    mWndClass.setBackground(getResources().getDrawable(R.drawable.main_search_bar_plus_popup_bg));
                }
            }

        } else if (mWndClass != null) {
            // Style 5 is honoured only when a plug-in exists, because the plug-in builds the bar.
            if (mConf.mTitleBarStyle == 5) {

                // Receives mLinearLayout as a parent; this method does not add the returned view
                // itself.
                View titlebar = mWndClass.buildTitleBar(mLinearLayout);

                if (titlebar != null) {
                    titlebar.setBackgroundColor(Color.rgb(25, 25, 25));
                }

                mCustomNavigationBar = titlebar;

                // Only a QYWebCustomNavBase can receive title and progress callbacks later.
                if (mCustomNavigationBar instanceof QYWebCustomNavBase) {
                    mCustomNavigationBase = (QYWebCustomNavBase) mCustomNavigationBar;
                }
            }
        }

        // The close button skips web history and finishes the activity after hiding the keyboard.
        if (mNavigationBar != null && mNavigationBar.mCloseButton != null) {
            mNavigationBar.mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shouldClose();
                }
            });
        }
    }

    private boolean isBackKey = false;

    /**
     * Records the source of the back action before asking the listener, so the listener can read
     * it through isBackKey(). A listener that returns true stops the default history or finish
     * handling.
     */
    public void onBackKeyClick(Boolean isBackKey) {
        setBackKey(isBackKey);
        if (mBackClickListener != null && mBackClickListener.onBackClick(isBackKey)) {
            DebugLog.v(TAG, "have deal with the back click");
        } else {
            shouldGoBack();
        }        
    }

    protected void shouldGoBack() {
        if (mWebview != null) {
            // Web history is consumed first; the activity finishes only when the panel cannot go
            // back.
            if (mWebview.isCanGoBack()) {
                mWebview.goBack();
            } else {

                // The back-to-main flag is one-shot: it is cleared before the main page is routed
                // to, and the container still finishes afterwards.
                if (CommonCons.getIsBackToMainPage()) {
                    CommonCons.setIsBackToMainPage(false);

                    DebugLog.log(TAG, "back to mainActivity");
                    QYIntent intent = new QYIntent("iqiyi://router/main_page");
                    intent.withParams("KEY_PAGE_ID", 0);
                    ActivityRouter.getInstance().start(this, intent);
                }

                this.finish();
            }
        } else {
            this.finish();
        }


    }

    /**
     * The keyboard is hidden before finish so it does not stay open over the previous screen.
     */
    protected void shouldClose() {
        hideSoftInputFromWindow(getWebview());
        finish();
    }
    
    @Override
    protected void onDestroy() {
        // Hides the keyboard while the web view still has a window token, then destroys the panel.
        hideSoftInputFromWindow(getWebview());
        if(mWebview != null) {
            mWebview.destroy();
        }
        super.onDestroy();
    }

    /**
     * Extension point; by default it forwards to the plug-in when one exists.
     */
    protected void buildContent(FrameLayout outterLayout, LinearLayout middleLayout) {
        if (mWndClass != null) {
            mWndClass.buildContent(outterLayout, middleLayout);
        }
    }
    
    protected void buildComplete(QYWebContainer webcontainer, QYWebContainerConf conf, QYWebviewCoreBridgerBundle bundle) {
        if (mWndClass != null) {
            // Falls back to the shared bundle so the plug-in always receives a non-null bundle.
            if(bundle == null) {
                bundle = QYWebviewCoreBridgerBundle.shareIntance();             
            }
            mWndClass.buildComplete(webcontainer, conf, bundle);
        }
        
    }
    
    public QYWebviewCorePanel getWebcorePanel(){
        return mWebview;
    }
    
    /**
     * Returns null before buildContent has created the panel, or after that creation failed.
     */
    public QYWebviewCore getWebview(){
        if(mWebview != null) {
            return mWebview.getWebview();
        }
        return null;
    }

    public void checkShouldShowCloseButton(int position) {
        if (mWebview != null && mNavigationBar != null) {
            QYWebviewCore webview = mWebview.getWebview();
            if(webview != null) {
                @SuppressWarnings("deprecation")
                WebBackForwardList history = webview.copyBackForwardList();
                if (history != null) {
                    int size = history.getSize();
                    // The close button is shown when the position is below the history size. With
                    // three entries, position 2 shows it and position 3 hides it.
                    if (position < size) {
                        mNavigationBar.showCloseButton(true);
                    } else {
                        mNavigationBar.showCloseButton(false);
                    }
                }
            }
        }
    }

    public String getCurrentTitle() {
        if (mNavigationBar != null) {
            // Returns an empty string rather than null when there is no bar or no label text.
            return mNavigationBar.mTitleLabel.getText() == null ? "" : mNavigationBar.mTitleLabel.getText().toString();
        } else {
            return "";
        }

    }

    /**
     * The error and resource callbacks are intentionally empty hooks here; subclasses may override
     * them.
     */
    @Override
    public void loadResource(WebView view, String url) {
        
    }

    @Override
    public void receivedError(WebView view, int code, String description, String failingUrl) {
        
    }

    @Override
    public void receivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        
    }

    @Override
    public void onTitleChange(QYWebviewCorePanel panel, String title) {
        
        // Skips the update when titles are locked or the text is unchanged. The custom bar and the
        // plug-in are still notified even when titles are locked.
        if (mNavigationBar != null && !mShouldLockTitleChange && !getCurrentTitle().equals(title)) {
            mNavigationBar.mTitleLabel.setText(title);
        }
        
        if (mCustomNavigationBar != null && mCustomNavigationBar instanceof QYWebCustomNavBase) {
            ((QYWebCustomNavBase)mCustomNavigationBar).onTitleChange(this, title);
        }
        
        if(mWndClass != null) {
            mWndClass.onTitleChange(this, title);
        }
    }

    @Override
    public void onProgressChange(QYWebviewCorePanel panel, int progress) {
        
        // Progress goes only to the custom bar and the plug-in; the standard QYWebCustomNav has no
        // progress handling here.
        if (mCustomNavigationBar instanceof QYWebCustomNavBase) {
            ((QYWebCustomNavBase) mCustomNavigationBar).onProgressChange(this, progress);
        }
        
        if(mWndClass != null) {
            mWndClass.onProgressChange(this, progress);
        }        
    }

    @Override
    public boolean urlLoading(QYWebviewCorePanel panel, WebView view, String url) {
        
        // Returning false leaves URL handling to the panel.
        return false;
    }
    
    @Override
    public WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
        // Null means no request is intercepted at this level.
        return null; 
    }

    @Override
    public void pageStarted(QYWebviewCorePanel panel, WebView view, String url, Bitmap favicon) {


        if (mWndClass != null) {
            mWndClass.onPageStarted(panel, view, url, favicon);
        }
    }

    @Override
    public void pageFinished(QYWebviewCorePanel panel, WebView view, String url) {

        // The close button appears when the page can go back, or when the configuration forces it
        // with mShowCloseBtn; otherwise it is hidden.
        if (mWebview != null && mNavigationBar != null) {
            if(mWebview.isCanGoBack()) {
                mNavigationBar.showCloseButton(true);
            } else {
                if (getWebcorePanel() != null && mConf instanceof CommonWebViewConfiguration && ((CommonWebViewConfiguration) mConf).mShowCloseBtn) {
                    mNavigationBar.showCloseButton(true);
                } else {
                    mNavigationBar.showCloseButton(false);
                }
            }
        }
        
        if(mWndClass != null) {
            mWndClass.onPageFinished(panel, view, url);
        }
        
    }
    
    /**
     * Controls scrolling of the underlying web view; it does nothing before the panel exists.
     */
    public void setShowOrigin(boolean showOrigin) {
        if (getWebview() != null) {
            getWebview().setScrollEnable(showOrigin);
        }
    }

    /**
     * 传入的链接延伸动作.
     */
    protected String getExtendUrl(String url) {
        // Null or empty input yields an empty string, which skips preloading in optimisation mode
        // 1.
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if ((url.startsWith("http://")) || (url.startsWith("https://"))) {
            return url;
        } else {
            String lowerUrl = url.toLowerCase();
            if (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://")) {
                return toLowerUrl(url);
            } else {
                return "http://" + url;
            }
        }
    }

    private String toLowerUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (url.toLowerCase().startsWith("http://")) {
            int startHttpIndex = url.toLowerCase().indexOf("http://");
            String needToLower = url.substring(startHttpIndex, startHttpIndex + 7);
            url = url.replace(needToLower, "http://");
        } else if (url.toLowerCase().startsWith("https://")) {
            int startHttpsIndex = url.toLowerCase().indexOf("https://");
            String needToLower = url.substring(startHttpsIndex, startHttpsIndex + 8);
            url = url.replace(needToLower, "https://");
        }
        return url;
    }

    /**
     * Both getters return null until the panel exists.
     */
    public CommonWebChromeClient getNewWebChromeClient() {
        if (getWebcorePanel() != null) {
            return getWebcorePanel().getWebChromeClient();
        } else {
            return null;
        }
    }
    
    public CommonWebViewClient getNewWebViewClient() {
        if (getWebcorePanel() != null) {
            return getWebcorePanel().getWebViewClient();
        } else {
            return null;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The result is forwarded in a fixed order: plug-in, global delegate, single delegate,
        // then the web panel.
        if (mWndClass != null) {
            mWndClass.onActivityResult(requestCode, resultCode, data);
        }

        if (DelegateUtil.getInstance().delegate != null) {
            DelegateUtil.getInstance().delegate.onActivityResult(requestCode, resultCode, data);
        }

        if (DelegateUtil.getInstance().singleDelegate != null) {
            DelegateUtil.getInstance().singleDelegate.activityForResulttCallback(requestCode, resultCode, data);
        }

        if (getWebcorePanel() != null) {
            getWebcorePanel().onActivityResult(requestCode, resultCode, data);
        }

    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mWndClass != null) {
            // Forwards to the plug-in first, then to the panel, which may be handling a web
            // permission request.
            mWndClass.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        
        if (getWebcorePanel() != null) {
            getWebcorePanel().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 设置webview的配置项
     * @param conf
     */
    public void setWebViewConfiguration(CommonWebViewConfiguration conf) {
        // A null argument is ignored. It takes effect only if called before initData, which reads
        // the intent only while mConf is null.
        if (conf != null) {
            mConf = conf;
            DebugLog.d(TAG, "WebViewConfiguration = ", conf.toString());
        }
    }

    /**
     * Only a CommonWebViewConfiguration is passed to the panel; nothing happens before the panel
     * exists.
     */
    public void setWebViewConfiguration2QYWebviewCorePanel() {
        if (getWebcorePanel() != null && mConf != null && mConf instanceof CommonWebViewConfiguration) {
            getWebcorePanel().setWebViewConfiguration((CommonWebViewConfiguration) mConf);
        }
    }

    /**
     * Set whether the share button is shown
     */
    public void setShowShareButton(boolean showShareButton) {
        mShowShareButton = showShareButton;
    }

    /**
     * Return whether the share button is shown
     */
    public boolean getShowShareButton() {
        return mShowShareButton;
    }

    public boolean isGettingShareData() {
        return mIsGettingShareData;
    }
    
    public void setIsGettingShareData(boolean isGettingShare) {
        mIsGettingShareData = isGettingShare;
    }

    @SuppressLint("WrongConstant")
    public InputMethodManager openInputMethodManager(Activity context ) {
        // Called on every use rather than cached, so callers always receive the current system
        // service.
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    // 关闭软键盘
    public void hideSoftInputFromWindow(WebView view) {
        // Uses the web view's window token; nothing happens when there is no web view.
        if(openInputMethodManager(this) != null && view != null){
            openInputMethodManager(this).
                    hideSoftInputFromWindow(view.
                            getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    public boolean isBackKey() {
        return isBackKey;
    }

    public void setBackKey(boolean isBackKey) {
        this.isBackKey = isBackKey;
    }

    private WebViewCallBack.IBackClickListener mBackClickListener;

    public void setBackClickListener(WebViewCallBack.IBackClickListener listener) {
        this.mBackClickListener = listener;
    }

    /**
     * One-way switch: true moves the web view to a software layer, and false does not restore
     * hardware rendering.
     */
    public void setHardwareAccelerationDisable(boolean disable) {
        if (disable && getWebview() != null) {
            getWebview().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    protected void addDrawsSystemBarBackgroundFlag(){
        // The flag exists from API 24 (N), so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * 设置导航栏和状态栏颜色
     * @param statusbarFontBlack
     * @param bgStartColor
     * @param bgEndColor
     * @param titleTextColor
     * @param titleIconColor
     */
    public void setNavigationAndStatusBar(final int statusbarFontBlack, final String bgStartColor, final String bgEndColor, final String titleTextColor, final String titleIconColor) {

        // Returns early without a standard navigation bar or top container, so style 5 and
        // bar-less pages are left unchanged.
        if (getNavigationBar() == null || mLinearLayout_top == null) return;

        try {
            // All four colours are validated before any view is touched. A transparent value or an
            // unparseable string, which makes Color.parseColor throw IllegalArgumentException,
            // leaves the bars unchanged.
            if (Color.parseColor(bgStartColor) == Color.TRANSPARENT || Color.parseColor(bgEndColor) == Color.TRANSPARENT) {
                return;
            }

            if (Color.parseColor(titleTextColor) == Color.TRANSPARENT) {
                return;
            }
            if (Color.parseColor(titleIconColor) == Color.TRANSPARENT) {
                return;
            }
        } catch (IllegalArgumentException e) {
            return;
        }

        // The changes run 20 ms later on the main looper, so this method can be called from
        // threads other than the UI thread.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The bar is made transparent so the gradient painted on mLinearLayout_top shows
                // through it.
                getNavigationBar().setBackgroundColor(Color.TRANSPARENT);
                getNavigationBar().mTitleLabel.setTextColor(Color.parseColor(titleTextColor));
                getNavigationBar().mBottomLine.setVisibility(View.GONE);

                // Only the QYWebWndClassImpleAll plug-in exposes share, more and right-side views,
                // and each is tinted only if present.
                if (mWndClass != null && mWndClass instanceof QYWebWndClassImpleAll) {

                    if (((QYWebWndClassImpleAll) mWndClass).getShareButton() != null) {
                        ((QYWebWndClassImpleAll) mWndClass).getShareButton().setColorFilter(Color.parseColor(titleIconColor));
                    }

                    if (((QYWebWndClassImpleAll) mWndClass).getMoreOperationView() != null) {
                        ((QYWebWndClassImpleAll) mWndClass).getMoreOperationView().setColorFilter(Color.parseColor(titleIconColor));
                    }

                    if (((QYWebWndClassImpleAll) mWndClass).getRightRelativeLayoutNew() != null) {
                        View view = ((QYWebWndClassImpleAll) mWndClass).getRightRelativeLayoutNew().getChildAt(0);
                        if (view instanceof TextView) {
                            ((TextView) view).setTextColor(Color.parseColor(titleIconColor));
                        }
                    }

                }

                // mNormalColor is stored alongside the filter so both buttons keep the new tint in
                // their normal state.
                getNavigationBar().mCloseButton.mNormalColor = Color.parseColor(titleIconColor);
                getNavigationBar().mFinishButton.mNormalColor = Color.parseColor(titleIconColor);

                getNavigationBar().mCloseButton.setColorFilter(Color.parseColor(titleIconColor));
                getNavigationBar().mFinishButton.setColorFilter(Color.parseColor(titleIconColor));

                // The divider returns only for an all-white gradient, where the bar would
                // otherwise blend into a white page.
                if (Color.parseColor(bgStartColor) == Color.WHITE && Color.parseColor(bgEndColor) == Color.WHITE) {
                    getNavigationBar().mBottomLine.setVisibility(View.VISIBLE);
                }

                // -1 picks the status-bar font from the brightness of the start colour, 1 forces
                // dark icons, and any other value forces light icons.
                if (statusbarFontBlack == -1) {
                    if (isColorDark(Color.parseColor(bgStartColor))) {
                        ImmersionBar.with(QYWebContainer.this)
                                .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                                .statusBarDarkFont(false)
                                .init();
                    } else {
                        ImmersionBar.with(QYWebContainer.this)
                                .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                                .statusBarDarkFont(true, 0.2f)
                                .init();
                    }
                } else if (statusbarFontBlack == 1) {
                    ImmersionBar.with(QYWebContainer.this)
                            .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                            .statusBarDarkFont(true, 0.2f)
                            .init();
                } else {
                    ImmersionBar.with(QYWebContainer.this)
                            .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                            .statusBarDarkFont(false)
                            .init();
                }
                // A left-to-right linear gradient from the start colour to the end colour.
                int[] gradientColors = {Color.parseColor(bgStartColor), Color.parseColor(bgEndColor)};
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
                gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                // setBackground exists from API 16; older versions use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    mLinearLayout_top.setBackgroundDrawable(gradientDrawable);
                } else {
                    mLinearLayout_top.setBackground(gradientDrawable);
                }
            }
        }, 20);
    }

    /**
     * 判断颜色值是深色还是浅色
     *
     * @param color 颜色值
     * @return 深色为true，浅色为false
     */
    public boolean isColorDark(int color) {
        // Darkness is 1 minus the weighted luma over 255, and 0.5 counts as dark. For example,
        // #333333 (51 per channel) gives 1 - 51/255 = 0.8, which is dark, while white gives 0,
        // which is light.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return !(darkness < 0.5);
    }

    protected void buildStatusBar() {
        mStatusBarView = new LinearLayout(this);
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        // A height of zero or less from ImmersionBar falls back to 24 dp.
        if (statusBarHeight <= 0) {
            statusBarHeight = QYWebResolution.dip2px(this, 24f);
        }
        LinearLayout.LayoutParams statusBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        mStatusBarView.setLayoutParams(statusBarParams);
        mLinearLayout_top.addView(mStatusBarView);

        // This default background is later replaced by a gradient when the configuration or
        // setNavigationAndStatusBar supplies colours.
        mLinearLayout_top.setBackgroundColor(Color.parseColor("#333333"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.v(TAG, "; onKeyDown:" + keyCode + "; hash=" + hashCode());

        // Back is consumed and routed through onBackPressed, and so through onBackKeyClick(true).
        // Other keys report unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * 设置默认的状态栏和标题栏颜色(Configured color)
     */
    private void setConfStatusBarAndTitle () {

        // Called from buildContent only after mConf is confirmed as a CommonWebViewConfiguration
        // with both status-bar colours non-transparent, so the casts below hold. It applies the
        // same styling as setNavigationAndStatusBar, but synchronously and from the configuration.
        if (getNavigationBar() == null) return;

        getNavigationBar().setBackgroundColor(Color.TRANSPARENT);
        getNavigationBar().mBottomLine.setVisibility(View.GONE);

        // A transparent mTitleBarIconColor leaves the plug-in icons and the close and finish
        // buttons with their default tint.
        if (mWndClass != null && mWndClass instanceof QYWebWndClassImpleAll &&
                ((CommonWebViewConfiguration) mConf).mTitleBarIconColor != Color.TRANSPARENT) {

            if (((QYWebWndClassImpleAll) mWndClass).getShareButton() != null) {
                ((QYWebWndClassImpleAll) mWndClass).getShareButton().setColorFilter(((CommonWebViewConfiguration) mConf).mTitleBarIconColor);
            }

            if (((QYWebWndClassImpleAll) mWndClass).getMoreOperationView() != null) {
                ((QYWebWndClassImpleAll) mWndClass).getMoreOperationView().setColorFilter(((CommonWebViewConfiguration) mConf).mTitleBarIconColor);
            }

        }

        if (((CommonWebViewConfiguration) mConf).mTitleBarIconColor != Color.TRANSPARENT) {
            getNavigationBar().mCloseButton.mNormalColor = ((CommonWebViewConfiguration) mConf).mTitleBarIconColor;
            getNavigationBar().mFinishButton.mNormalColor = ((CommonWebViewConfiguration) mConf).mTitleBarIconColor;

            getNavigationBar().mCloseButton.setColorFilter(((CommonWebViewConfiguration) mConf).mTitleBarIconColor);
            getNavigationBar().mFinishButton.setColorFilter(((CommonWebViewConfiguration) mConf).mTitleBarIconColor);
        }

        // The divider under the bar is shown only when both gradient ends are white.
        if (((CommonWebViewConfiguration) mConf).mStatusBarStartColor == Color.WHITE && ((CommonWebViewConfiguration) mConf).mStatusBarEndColor == Color.WHITE) {
            getNavigationBar().mBottomLine.setVisibility(View.VISIBLE);
        }

        // -1 chooses the status-bar font from the brightness of the start colour, 1 forces dark
        // icons, and any other value forces light icons.
        if (((CommonWebViewConfiguration) mConf).mStatusbarFontBlack == -1) {
            if (isColorDark(((CommonWebViewConfiguration) mConf).mStatusBarStartColor)) {
                ImmersionBar.with(this)
                        .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                        .statusBarDarkFont(false)
                        .init();
            } else {
                ImmersionBar.with(this)
                        .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                        .statusBarDarkFont(true, 0.2f)
                        .init();
            }
        } else if (((CommonWebViewConfiguration) mConf).mStatusbarFontBlack == 1) {
            ImmersionBar.with(this)
                    .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    .statusBarDarkFont(true, 0.2f)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    .statusBarDarkFont(false)
                    .init();

        }
        // The configured start and end colours become a left-to-right gradient behind both the
        // status bar and the transparent navigation bar.
        int[] gradientColors = {((CommonWebViewConfiguration) mConf).mStatusBarStartColor, ((CommonWebViewConfiguration) mConf).mStatusBarEndColor};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        if (Build.VERSION.SDK_INT < 16) {
            mLinearLayout_top.setBackgroundDrawable(gradientDrawable);
        } else {
            mLinearLayout_top.setBackground(gradientDrawable);
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Falls back to ActivityResourcesCompat when the framework returns null resources.
        return resources == null? ActivityResourcesCompat.getResources(this): resources;
    }

    /**
     * Override to return true to delay initData until the subclass calls it.
     */
    protected boolean showGetIntentFirst() {
        return false;
    }
}
