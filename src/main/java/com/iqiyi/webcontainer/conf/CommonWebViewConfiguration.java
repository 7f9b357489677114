/*
 * Holds the settings for one web-view page and carries them between components: callers fill a
 * Builder, whose build() passes every value positionally into the long public constructor, and the
 * resulting object can be flattened into an Android Parcel and rebuilt through CREATOR. Fields
 * used here but not declared here (URL, title, bridge class names, title-bar style and several
 * colors) come from the base QYWebContainerConf. The base class reads and writes its own part of
 * the parcel first, and this class's part follows. The parcel constructor and writeToParcel must
 * handle the same fields in the same order and with the same types, or every later value is
 * misread. toString gives a one-line dump of the values for logging.
 */
package com.iqiyi.webcontainer.conf;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.iqiyi.webcontainer.interactive.QYWebContainerConf;

/**
 * Besides its own fields, both constructors fill inherited ones such as mUrl, mTitleText and
 * mLockTitleText, so changing a base field means checking both constructors and writeToParcel
 * here.
 */
public class CommonWebViewConfiguration extends QYWebContainerConf {

    /**
     * For an object made through Builder, the defaults that take effect are the Builder's, not
     * these initializers, because the full constructor overwrites each field it receives. For
     * example, mShowBottomBtn starts false here, but a built object has it true unless
     * setShowBottomBtn(false) was called.
     */
    public boolean mIsShouldAddJs = false;
    public boolean mShowOrigin = true;
    public boolean mUseOldJavaScriptOrScheme = true;
    public boolean mIsImmersionMode = false;
    public boolean mIsOnlyInvokeVideo = false;
    public boolean mPreCamera = false;
    public boolean mDisableHardwareAcceleration = false;
    public boolean mShouldLoadPageInBg = false;
    public boolean mIsCatchJSError = true;
    /**
     * Same literal text as the Builder default, so a built object keeps it unless setFinishBtnText
     * replaces it; a null passed there replaces it with null.
     */
    public String mNavigationBarFinishBtnText = "undefined";
    public String mInjectJSUrl = "";
    public String mDownloadUrl = "";
    public String mPackageName = "";
    public String mServerId;
    public String mScreenOrientation;
    public String mPlaySource;
    public String mTitleBarRightText;
    public String mTitleBarRightAction;
    /**
     * Written to and read from the parcel as a plain int, so the -1 default survives a round trip
     * unchanged.
     */
    public int mNavigationBarFinishBtnDrawableLeft = -1;
    public String mADMonitorExtra;
    public boolean mIsPortrait;
    public boolean mShowCloseBtn = false;

    public boolean mShowBottomBtn = false; //是否显示底部的工具按钮
    public String mAdExtrasInfo = "";

    /**
     * Filled only together with the right-button text and action through
     * Builder.setTitleBarRightBtn. It holds the same Bundle reference the caller passed in; no
     * copy is made in this class.
     */
    public Bundle mActionParaMeters;

    public boolean mFinishToMainActivity = false;// 退出是否跳转到mainAcitivity
    public boolean mDisableAutoAddParams = false;// 禁止自动添加参数
    public boolean mFilterToNativePlayer = true;// 是否拦截native播放请求

    public boolean mUseNewMenuColor = false;// 使用新版本的右上角菜单背景色
    public String mEntrancesClass = "";// 顶部tab的类名
    public String mFirstEntrance = "";
    public String mSecondEntrance = "";
    /**
     * Stored and parceled as a raw int with no range check, so any value the caller sets passes
     * through as is.
     */
    public int mIsCommercial;

    /**
     * Raw int as well; it is written between mIsCommercial and mPackageName, and that position
     * must match on both sides of the parcel.
     */
    public int mForbidScheme;
    public String mADAppName;
    public String mADAppIconUrl;
    public boolean mImmersion = false;

    public boolean mIsOnlineServie = false;
    public boolean mNeedAudio = true;
    public boolean mStatusBarSameColor = false;

    public boolean mNeedFinishWebKit = false;

    /**
     * 状态栏文字颜色（white black）、状态栏起止颜色及标题栏图标颜色
     */
    public int mStatusbarFontBlack = -1, mStatusBarStartColor = 0, mStatusBarEndColor = 0, mTitleBarIconColor = 0;
    public boolean mThemeTransparent = false;
    public boolean mAllowFileAccess = false;
	
    /**
     * Returns 0 to tell the parcel framework that the flattened contents include no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android recreates Parcelable objects by looking up a public static field named CREATOR, so
     * this field's name and modifiers cannot change. createFromParcel hands the parcel to the
     * protected constructor, which reads fields back in writeToParcel's order.
     */
    public static final Parcelable.Creator<CommonWebViewConfiguration> CREATOR = new Parcelable.Creator<CommonWebViewConfiguration>() {
        @Override
        public CommonWebViewConfiguration createFromParcel(Parcel parcel) {
            return new CommonWebViewConfiguration(parcel);
        }

        @Override
        public CommonWebViewConfiguration[] newArray(int size) {
            // Only allocates the typed array the framework asks for; every slot starts as null.
            return new CommonWebViewConfiguration[size];
        }
    };


    /**
     * Rebuilds an object from a parcel written by writeToParcel. super(in) must come first because
     * the base class wrote its section first; after that, each read here lines up one-to-one with
     * a write there. Inserting, removing or retyping a single read shifts every later value, e.g.
     * an int read where a string was written.
     */
    protected CommonWebViewConfiguration(Parcel in) {
        super(in);
        // Booleans travel as ints: writeToParcel writes 1 for true and 0 for false, and the == 1
        // test here turns any other value into false.
        mFinishToMainActivity = in.readInt() == 1;
        mDisableAutoAddParams = in.readInt() == 1;
        mFilterToNativePlayer = in.readInt() == 1;
        mShowOrigin = in.readInt() == 1;
        mLockTitleText = in.readInt() == 1;
        mUseOldJavaScriptOrScheme = in.readInt() == 1;
        mIsImmersionMode = in.readInt() == 1;
        mIsShouldAddJs = in.readInt() == 1;
        mIsOnlyInvokeVideo = in.readInt() == 1;
        mDisableHardwareAcceleration = in.readInt() == 1;
        mShouldLoadPageInBg = in.readInt() == 1;
        mIsCatchJSError = in.readInt() == 1;
        // Strings are read in the same order as their writeString calls, starting with the screen
        // orientation and then the inherited mUrl and mTitleText.
        mScreenOrientation = in.readString();
        mUrl = in.readString();
        mTitleText = in.readString();
        mPlaySource = in.readString();
        mADMonitorExtra = in.readString();
        mServerId = in.readString();
        mADAppName = in.readString();
        mADAppIconUrl = in.readString();
        mBridgerClassName = in.readString();
        mBridgerClassPackageClassName = in.readString();
        mNavigationBarFinishBtnText = in.readString();
        mTitleBarRightText = in.readString();
        mTitleBarRightAction = in.readString();
        mInjectJSUrl = in.readString();
        mDownloadUrl = in.readString();
        // Two ints sit between the string block and mPackageName, so their order against the
        // neighboring strings matters as much as the order among the strings.
        mIsCommercial = in.readInt();
        mForbidScheme = in.readInt();
        mPackageName = in.readString();
        mTitleBarStyle = in.readInt();
        mNavigationBarFinishBtnDrawableLeft = in.readInt();
        mNavigationBarCloseBtnColor = in.readInt();
        // The class loader is passed so that any Parcelable values inside the Bundle can be
        // rebuilt with this application's classes and not just the framework's.
        mActionParaMeters = in.readBundle(getClass().getClassLoader());
        mIsPortrait = in.readInt() == 1;
        mShowCloseBtn = in.readInt() == 1;
        mShowBottomBtn = in.readInt() == 1;
        mAdExtrasInfo = in.readString();
        mNeedAudio = in.readInt() == 1;
        mStatusBarSameColor = in.readInt() == 1;
        mNeedFinishWebKit = in.readInt() == 1;

        // This trailing group, from the menu color through mAllowFileAccess, must stay last here
        // and last in writeToParcel, in the same order.
        mUseNewMenuColor = in.readInt() == 1;
        mEntrancesClass = in.readString();
        mFirstEntrance = in.readString();
        mSecondEntrance = in.readString();
        mImmersion = in.readInt() == 1;
        mIsOnlineServie = in.readInt() == 1;
        // The status-bar and title-bar icon values are plain ints, read back exactly as written,
        // including the -1 default of mStatusbarFontBlack.
        mStatusbarFontBlack = in.readInt();
        mStatusBarStartColor = in.readInt();
        mStatusBarEndColor = in.readInt();
        mTitleBarIconColor = in.readInt();
        mThemeTransparent = in.readInt() == 1;
        mAllowFileAccess = in.readInt() == 1;
    }

    /**
     * Takes every setting positionally; Builder.build is the caller shown here. Many neighboring
     * parameters share a type, so swapping two booleans or two strings still compiles but puts
     * each value into the other field. Any new parameter has to be added to build() in the
     * matching position.
     */
    public CommonWebViewConfiguration(boolean finishToMain, boolean disableAutoParams, boolean filterToNativePlayer, boolean show_origin, boolean lockTitle, boolean useOldJScript, boolean isHideHeader,
                                      boolean isShouldAddJs, boolean isOnlyInvokeVideo, boolean disableHardwareAccelerated, boolean shouldLoadPageInBackground, boolean catchJSError,
                                      String screenOrientation, String url, String title, String wndClassName, String wndClassPackageClassName,
                                      String playSource, String ADMonitorExtra, String serverId, String ADAppName, String ADAppIconUrl,
                                      String bridgerClassName, String bridgerClassPackageClassName, String navigationFinishBtnText,
                                      String titleBarRightText, String titleBarRightAction, String injectJSUrl, String downloadUrl,
                                      int iscommercial, int forbidScheme, String packageName, int titleBarStyle,
                                      int navigationBarBackgroundColor, int navigationBarFinishBtnColor, int navigationBarFinishBtnDrawableLeft,
                                      int titleTextColor, int navigationBarCloseBtnColor, Bundle actionParaMeters, boolean isPortrait, boolean showCloseBtn, boolean showBottomBtn,
                                      String adExtrasInfo, boolean needAudio, boolean statusBarSameColor, boolean needFinishWebkit,
                                      boolean useNewMenu, String type, String first, String second, boolean immersion, boolean isOnlineService,
                                      int statusbarFontBlack, int statusBarStartColor, int statusBarEndColor, int titleBarIconColor, boolean themeTransparent,
                                      boolean allowFileAccess) {
        // Uses the base class's no-argument constructor; all of its fields that matter here are
        // assigned explicitly below.
        super();
        mFinishToMainActivity = finishToMain;
        mDisableAutoAddParams = disableAutoParams;
        mFilterToNativePlayer = filterToNativePlayer;
        mShowOrigin = show_origin;
        mLockTitleText = lockTitle;
        mUseOldJavaScriptOrScheme = useOldJScript;
        // The parameter named isHideHeader is the value that lands in mIsImmersionMode; the
        // Builder passes its mIsImmersionMode here.
        mIsImmersionMode = isHideHeader;
        mIsShouldAddJs = isShouldAddJs;
        mIsOnlyInvokeVideo = isOnlyInvokeVideo;
        mDisableHardwareAcceleration = disableHardwareAccelerated;
        mShouldLoadPageInBg = shouldLoadPageInBackground;
        mIsCatchJSError = catchJSError;
        mScreenOrientation = screenOrientation;
        // The Builder's mLoadUrl arrives as url and is stored in the inherited mUrl, the field the
        // parcel code writes and reads.
        mUrl = url;
        mTitleText = title;
        mWndClassName = wndClassName;
        mWndClassPackageClassName = wndClassPackageClassName;
        mPlaySource = playSource;
        mADMonitorExtra = ADMonitorExtra;
        mServerId = serverId;
        mADAppName = ADAppName;
        mADAppIconUrl = ADAppIconUrl;
        mBridgerClassName = bridgerClassName;
        mBridgerClassPackageClassName = bridgerClassPackageClassName;
        mNavigationBarFinishBtnText = navigationFinishBtnText;
        mTitleBarRightText = titleBarRightText;
        mTitleBarRightAction = titleBarRightAction;
        mInjectJSUrl = injectJSUrl;
        mDownloadUrl = downloadUrl;
        mIsCommercial = iscommercial;
        mForbidScheme = forbidScheme;
        mPackageName = packageName;
        mTitleBarStyle = titleBarStyle;
        mNavigationBarBackgroundColor = navigationBarBackgroundColor;
        mNavigationBarFinishBtnColor = navigationBarFinishBtnColor;
        mNavigationBarFinishBtnDrawableLeft = navigationBarFinishBtnDrawableLeft;
        mTitleTextColor = titleTextColor;
        mNavigationBarCloseBtnColor = navigationBarCloseBtnColor;
        // The Bundle reference is stored directly, so a Builder that builds twice hands the same
        // Bundle to both objects.
        mActionParaMeters = actionParaMeters;
        mIsPortrait = isPortrait;
        mShowCloseBtn = showCloseBtn;
        mShowBottomBtn = showBottomBtn;
        mAdExtrasInfo = adExtrasInfo;
        mNeedAudio = needAudio;
        mStatusBarSameColor = statusBarSameColor;
        mNeedFinishWebKit = needFinishWebkit;

        mUseNewMenuColor = useNewMenu;
        // The parameter named type is the Builder's mEntrancesClass; first and second below map to
        // the first and second entrance fields.
        mEntrancesClass = type;
        mFirstEntrance = first;
        mSecondEntrance = second;
        mImmersion = immersion;
        mIsOnlineServie = isOnlineService;

        mStatusbarFontBlack = statusbarFontBlack;
        mStatusBarStartColor = statusBarStartColor;
        mStatusBarEndColor = statusBarEndColor;
        mTitleBarIconColor = titleBarIconColor;
        mThemeTransparent = themeTransparent;
        mAllowFileAccess = allowFileAccess;
    }

    /**
     * Writes the base-class section first through super, then this class's fields in exactly the
     * order the parcel constructor reads them. Adding a field means adding the write here and the
     * matching read there at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each boolean becomes 1 or 0; the reader treats only 1 as true.
        dest.writeInt(mFinishToMainActivity ? 1 : 0);
        dest.writeInt(mDisableAutoAddParams ? 1 : 0);
        dest.writeInt(mFilterToNativePlayer ? 1 : 0);
        dest.writeInt(mShowOrigin ? 1 : 0);
        dest.writeInt(mLockTitleText ? 1 : 0);
        dest.writeInt(mUseOldJavaScriptOrScheme ? 1 : 0);
        dest.writeInt(mIsImmersionMode ? 1 : 0);
        dest.writeInt(mIsShouldAddJs ? 1 : 0);
        dest.writeInt(mIsOnlyInvokeVideo ? 1 : 0);
        dest.writeInt(mDisableHardwareAcceleration ? 1 : 0);
        dest.writeInt(mShouldLoadPageInBg ? 1 : 0);
        dest.writeInt(mIsCatchJSError ? 1 : 0);
        // The string block starts here and must keep the same order as the readString calls in the
        // parcel constructor.
        dest.writeString(mScreenOrientation);
        dest.writeString(mUrl);
        dest.writeString(mTitleText);
        dest.writeString(mPlaySource);
        dest.writeString(mADMonitorExtra);
        dest.writeString(mServerId);
        dest.writeString(mADAppName);
        dest.writeString(mADAppIconUrl);
        dest.writeString(mBridgerClassName);
        dest.writeString(mBridgerClassPackageClassName);
        dest.writeString(mNavigationBarFinishBtnText);
        dest.writeString(mTitleBarRightText);
        dest.writeString(mTitleBarRightAction);
        dest.writeString(mInjectJSUrl);
        dest.writeString(mDownloadUrl);
        // The int fields written between strings keep their exact positions, matching the readInt
        // calls in the parcel constructor.
        dest.writeInt(mIsCommercial);
        dest.writeInt(mForbidScheme);
        dest.writeString(mPackageName);
        dest.writeInt(mTitleBarStyle);
        dest.writeInt(mNavigationBarFinishBtnDrawableLeft);
        dest.writeInt(mNavigationBarCloseBtnColor);
        // The Bundle goes in between two int groups; the parcel constructor reads it back at the
        // same point with this class's loader.
        dest.writeBundle(mActionParaMeters);
        dest.writeInt(mIsPortrait ? 1 : 0);
        dest.writeInt(mShowCloseBtn ? 1 : 0);
        dest.writeInt(mShowBottomBtn ? 1 : 0);
        dest.writeString(mAdExtrasInfo);
        dest.writeInt(mNeedAudio ? 1 : 0);
        dest.writeInt(mStatusBarSameColor ? 1 : 0);
        dest.writeInt(mNeedFinishWebKit ? 1 : 0);

        // This trailing group is mirrored at the end of the parcel constructor and must stay last
        // on both sides.
        dest.writeInt(mUseNewMenuColor ? 1 : 0);
        dest.writeString(mEntrancesClass);
        dest.writeString(mFirstEntrance);
        dest.writeString(mSecondEntrance);
        dest.writeInt(mImmersion ? 1 : 0);
        dest.writeInt(mIsOnlineServie ? 1 : 0);
        dest.writeInt(mStatusbarFontBlack);
        dest.writeInt(mStatusBarStartColor);
        dest.writeInt(mStatusBarEndColor);
        dest.writeInt(mTitleBarIconColor);
        dest.writeInt(mThemeTransparent ? 1 : 0);
        dest.writeInt(mAllowFileAccess ? 1 : 0);
    }

    /**
     * Builds one string of name and value pairs for logging. Null fields print as the text "null"
     * through string concatenation, and the Bundle prints through its own toString.
     */
    @Override
    public String toString() {
        return
                "mFinishToMainActivity:" + mFinishToMainActivity +
                        ";mDisableAutoAddParams:" + mDisableAutoAddParams +
                        ";mFilterToNativePlayer:" + mFilterToNativePlayer +
                        ";mShowOrigin:" + mShowOrigin +
                        ";mLockTitleText:" + mLockTitleText +
                        ";mUseOldJavaScriptOrScheme:" + mUseOldJavaScriptOrScheme +
                        ";mIsImmersion:" + mIsImmersionMode +
                        ";mIsShouldAddJs:" + mIsShouldAddJs +
                        ";mIsOnlyInvokeVideo:" + mIsOnlyInvokeVideo +
                        ";mDisableHardwareAcceleration:" + mDisableHardwareAcceleration +
                        ";mShouldLoadPageInBg:" + mShouldLoadPageInBg +
                        ";mIsCatchJSError" + mIsCatchJSError +
                        ";mScreenOrientation:" + mScreenOrientation +
                        ";mLoadUrl:" + mUrl +
                        ";mTitleText:" + mTitleText +
                        ";mPlaySource:" + mPlaySource +
                        ";mADMonitorExtra:" + mADMonitorExtra +
                        ";mServerId:" + mServerId +
                        ";mADAppName:" + mADAppName +
                        ";mADAppIconUrl:" + mADAppIconUrl +
                        ";mIsCommercial:" + mIsCommercial +
                        ";mForbidScheme:" + mForbidScheme +
                        ";mPackageName:" + mPackageName +
                        ";mBridgerClassName:" + mBridgerClassName +
                        ";mBridgerClassPackageClassName:" + mBridgerClassPackageClassName +
                        ";mInjectJSUrl:" + mInjectJSUrl +
                        ";mNavigationBarFinishBtnText:" + mNavigationBarFinishBtnText +
                        ";mTitleBarRightText:" + mTitleBarRightText +
                        ";mTitleBarRightAction:" + mTitleBarRightAction +
                        ";mTitleBarStyle:" + mTitleBarStyle +
                        ";mNavigationBarFinishBtnDrawableLeft:" + mNavigationBarFinishBtnDrawableLeft +
                        ";mNavigationBarCloseBtnColor:" + mNavigationBarCloseBtnColor +
                        ";mActionParaMeters" + mActionParaMeters +
                        ";mShowCloseBtn" + mShowCloseBtn +
                        ";mShowBottomBtn" + mShowBottomBtn +
                        "mAdExtrasInfo" + mAdExtrasInfo +
                        ";mNeedAudio" + mNeedAudio +
                        ";mStatusBarSameColor" + mStatusBarSameColor +
                        ";mNeedFinishWebKit" + mNeedFinishWebKit +

                        ";mUseNewMenuColor" + mUseNewMenuColor +
                        ";mEntrancesClass" + mEntrancesClass +
                        ";mFirstEntrance" + mFirstEntrance +
                        ";mSecondEntrance" + mSecondEntrance +
                        ";mAdExtrasInfo" + mAdExtrasInfo +
                        "mImmersion" + mImmersion +
                        ";mIsOnlineServie" + mIsOnlineServie +
                        ";mStatusbarFontBlack" + mStatusbarFontBlack +
                        "mStatusBarStartColor" + mStatusBarStartColor +
                        "mStatusBarEndColor" + mStatusBarEndColor +
                        "mTitleBarIconColor" + mTitleBarIconColor +
                        "mThemeTransparent" + mThemeTransparent;
    }

    /**
     * Collects settings with its own defaults, then build() passes all of them to the full
     * constructor in one call. Every setter stores its argument without checks and returns this,
     * so calls can be chained in any order, and a later call for the same field replaces the
     * earlier value.
     */
    public static class Builder {
        private boolean mFinishToMainActivity = false;// 退出是否跳转到mainAcitivity
        private boolean mDisableAutoAddParams = false;// 禁止自动添加参数
        private boolean mFilterToNativePlayer = true;// 是否拦截native播放请求
        private boolean mShowOrigin = true;
        private boolean mLockTitleText;
        /**
         * Public like a few fields below, so it can be assigned directly instead of through the
         * setter; build() reads the field either way.
         */
        public boolean mUseOldJavaScriptOrScheme = true;
        private boolean mIsImmersionMode = false;
        private boolean mIsShouldAddJs = false;
        public boolean mIsOnlyInvokeVideo = false;
        private boolean mDisableHardwareAcceleration = false;
        private boolean mShouldLoadPageInBg = false;
        private boolean mIsCatchJSError = true;

        private String mScreenOrientation;
        private String mLoadUrl;
        private String mTitleText;
        private String mWndClassName;
        private String mWndClassPackageClassName;
        private String mPlaySource;
        private String mADMonitorExtra;
        private String mServerId;
        private String mADAppName;
        private String mADAppIconUrl;
        /**
         * Unlike most other strings here, the bridge class names start as empty strings and not
         * null, so a built object has non-null values unless a setter passes null.
         */
        private String mBridgerClassName = "";
        private String mBridgerClassPackageClassName = "";
        private String mNavigationBarFinishBtnText = "undefined";
        private String mTitleBarRightText = null;
        private String mTitleBarRightAction = null;
        /**
         * Starts as null, while the outer class initializes mInjectJSUrl to an empty string. A
         * built object therefore carries null unless setInjectJSUrl is called.
         */
        private String mInjectJSUrl = null;
        private String mDownLoadUrl = "";
        private String mPackageName;
        private int mIsCommercial;
        private int mForbidScheme;
        /**
         * Default title-bar style value passed into the inherited mTitleBarStyle and parceled as a
         * plain int.
         */
        private int mTitleBarStyle = 1;
        /**
         * ARGB color ints: the leading 0xFF is full alpha, so both the background default
         * 0xFF191919 and the button default 0xFFB0B0B0 are opaque.
         */
        private int mNavigationBarBackgroundColor = 0xFF191919;
        private int mNavigationBarFinishBtnColor = 0xFFB0B0B0;
        private int mNavigationBarFinishBtnDrawableLeft = -1;
        /**
         * As a color int, -1 is 0xFFFFFFFF, which reads as opaque white.
         */
        private int mTitleTextColor = -1;
        private int mNavigationBarCloseBtnColor = 0xFFB0B0B0;
        private boolean mIsPortrait;
        private boolean mShowCloseBtn = false;
        /**
         * Defaults to true here, while the outer class field starts false, so built objects show
         * the bottom buttons unless told otherwise.
         */
        private boolean mShowBottomBtn = true;
        private Bundle mActionParaMeters = null;

        private String mAdExtrasInfo = "";
        private boolean mNeedAudio = true;
        /**
         * Also true here against false in the outer class; the Builder value is the one a built
         * object ends up with.
         */
        private boolean mStatusBarSameColor = true;
        // 完成了之后 需要销毁原生的webkit
        private boolean mNeedFinishWebKit = false;
        private boolean mUseNewMenuColor = false;
        private String mEntrancesClass = "";
        public String mFirstEntrance = "";
        public String mSecondEntrance = "";
        private boolean mImmersion = false;
        private boolean mIsOnlineServie = false;

        /**
         * Does nothing itself; every default comes from the field initializers, including the
         * public fields declared further down.
         */
        public Builder() {
        }

        /**
         * Stores the argument named disable in mFinishToMainActivity as given.
         */
        public Builder setFinishToMainActivity(
                boolean disable) {
            mFinishToMainActivity = disable;
            return this;
        }

        public Builder setDisableAutoAddParams(
                boolean disable) {
            mDisableAutoAddParams = disable;
            return this;
        }

        public Builder setFilterToNativePlayer(boolean filter) {
            mFilterToNativePlayer = filter;
            return this;
        }

        public Builder setShowOrigin(boolean showOrign) {
            mShowOrigin = showOrign;
            return this;
        }

        public Builder setLockTitleText(boolean lock) {
            mLockTitleText = lock;
            return this;
        }

        public Builder setUseOldJavaScriptOrScheme(boolean oldJS) {
            mUseOldJavaScriptOrScheme = oldJS;
            return this;
        }

        public Builder setImmersionMode(boolean immersion) {
            mIsImmersionMode = immersion;
            return this;
        }

        public Builder setAddJs(boolean isAddJs) {
            mIsShouldAddJs = isAddJs;
            return this;
        }

        public Builder setOnlyInvokeVideo(boolean isOnlyInvokeVideo) {
            mIsOnlyInvokeVideo = isOnlyInvokeVideo;
            return this;
        }

        public Builder setDisableHardwareAcceleration(boolean disable) {
            mDisableHardwareAcceleration = disable;
            return this;
        }

        public Builder setShouldLoadPageInBg(boolean shouldLoadPageInBg) {
            mShouldLoadPageInBg = shouldLoadPageInBg;
            return this;
        }

        public Builder setIsCatchJSError(boolean isCatchJSError) {
            mIsCatchJSError = isCatchJSError;
            return this;
        }

        /**
         * Independent of setOrientation: this stores a string in mScreenOrientation, while
         * setOrientation stores a boolean in mIsPortrait, and the two are never reconciled here.
         */
        public Builder setScreenOrientation(String screenOrientation) {
            mScreenOrientation = screenOrientation;
            return this;
        }

        public Builder setLoadUrl(@NonNull String loadUrl) {
            mLoadUrl = loadUrl;
            return this;
        }

        public Builder setTitle(String title) {
            mTitleText = title;
            return this;
        }

        /**
         * Stored into the inherited mTitleBarStyle, replacing the default of 1.
         */
        public Builder setTitleBarStyle(@ColorInt int style) {
            mTitleBarStyle = style;
            return this;
        }

        public Builder setWndClassName(String wndClassName) {
            mWndClassName = wndClassName;
            return this;
        }

        public Builder setWndClassPackageClassName(String wndClassName) {
            mWndClassPackageClassName = wndClassName;
            return this;
        }

        public Builder setPlaySource(String playSource) {
            mPlaySource = playSource;
            return this;
        }

        public Builder setADMonitorExtra(String extra) {
            mADMonitorExtra = extra;
            return this;
        }

        public Builder setServerId(String serverId) {
            mServerId = serverId;
            return this;
        }

        public Builder setADAppName(String adAppName) {
            mADAppName = adAppName;
            return this;
        }

        public Builder setADAppIconUrl(String adAppIconUrl) {
            mADAppIconUrl = adAppIconUrl;
            return this;
        }

        public Builder setBridgerClassName(String bridgeClassName) {
            mBridgerClassName = bridgeClassName;
            return this;
        }

        public Builder setBridgerClassPackageClassName(
                String bridgerClassPackageClassName) {
            mBridgerClassPackageClassName = bridgerClassPackageClassName;
            return this;
        }

        /**
         * Accepts null, which then replaces the "undefined" default text in the built object.
         */
        public Builder setFinishBtnText(@Nullable String text) {
            mNavigationBarFinishBtnText = text;
            return this;
        }

        /**
         * Sets the inherited navigation-bar background color, the field that otherwise keeps the
         * 0xFF191919 default.
         */
        public Builder setTitleBarColor(@ColorInt int color) {
            mNavigationBarBackgroundColor = color;
            return this;
        }

        public Builder setFinishBtnColor(@ColorInt int color) {
            mNavigationBarFinishBtnColor = color;
            return this;
        }

        public Builder setTitleTextColor(@ColorInt int color) {

            mTitleTextColor = color;
            return this;
        }

        public Builder setCloseBtnColor(@ColorInt int color) {

            mNavigationBarCloseBtnColor = color;
            return this;
        }

        /**
         * Takes a drawable resource id and stores it as given, replacing the -1 default.
         */
        public Builder setFinishBtnDrawableLeft(@DrawableRes int resId) {
            mNavigationBarFinishBtnDrawableLeft = resId;
            return this;
        }

        // 右边的按钮
        public Builder setTitleBarRightBtn(String btnName, String jsFunctionName, Bundle actionParaMeters) {
            // Sets the button text, the action name and the action Bundle together, so a second
            // call replaces all three; passing a null Bundle drops any Bundle set earlier.
            mTitleBarRightText = btnName;
            mTitleBarRightAction = jsFunctionName;
            mActionParaMeters = actionParaMeters;
            return this;
        }

        public Builder setInjectJSUrl(String url) {
            mInjectJSUrl = url;
            return this;
        }

        /**
         * Stored in mDownLoadUrl, which build() passes into the outer field mDownloadUrl.
         */
        public Builder setDownloadUrl(String url) {
            mDownLoadUrl = url;
            return this;
        }

        /**
         * Stores the raw int; no range check is made here or in build().
         */
        public Builder setIsCommercial(int commercial) {
            mIsCommercial = commercial;
            return this;
        }

        public Builder setForbidScheme(int forbid) {
            mForbidScheme = forbid;
            return this;
        }

        public Builder setPackageName(String packageName) {
            mPackageName = packageName;
            return this;
        }

        /**
         * Stores a boolean in mIsPortrait only; setScreenOrientation is a separate setting.
         */
        public Builder setOrientation(boolean isportrait) {
            mIsPortrait = isportrait;
            return this;
        }

        public Builder setShowCloseBtn(boolean showClose) {
            mShowCloseBtn = showClose;
            return this;
        }

        public Builder setShowBottomBtn(boolean showBottom) {
            mShowBottomBtn = showBottom;
            return this;
        }

        public Builder setAdExtrasInfo(String adExtrasInfo) {
            mAdExtrasInfo = adExtrasInfo;
            return this;
        }

        /**
         * The stored value replaces the Builder default of true.
         */
        public Builder setStatusBarSameColor(boolean statusBarSameColor) {
            mStatusBarSameColor = statusBarSameColor;
            return this;
        }



        public Builder setNeedAudio(boolean needAudio) {
            mNeedAudio = needAudio;
            return this;
        }
        /**
         * The built object carries this flag through the parcel as a 1 or 0 int.
         */
        public Builder setNeedFinishWebkit(boolean needFinishWebkit) {
            mNeedFinishWebKit = needFinishWebkit;
            return this;
        }

        public Builder setUseNewMenuColor(boolean UseNewMenuColor) {
            mUseNewMenuColor = UseNewMenuColor;
            return this;
        }
        // 进入web页面的路径
        public Builder setEntrancesClass(String entrancesClass) {
            // The entrance class name and the two entrance strings below are passed to build() in
            // that order, after the menu-color flag.
            mEntrancesClass = entrancesClass;
            return this;
        }

        // 进入web页面的路径
        public Builder setFirstEntrance(String firstEntrance) {
            mFirstEntrance = firstEntrance;
            return this;
        }

        // 进入web页面的路径
        public Builder setSecondEntrance(String secondEntrance) {
            mSecondEntrance = secondEntrance;
            return this;
        }

        public Builder setImmersion(boolean immersion) {
            mImmersion = immersion;
            return this;
        }

        public Builder setIsOnlineService(boolean isOnlineService) {
            mIsOnlineServie = isOnlineService;
            return this;
        }

        /**
         * 状态栏文字颜色（white black）、状态栏起止颜色及标题栏图标颜色
         */
        public int mStatusbarFontBlack = -1, mStatusBarStartColor = 0, mStatusBarEndColor = 0, mTitleBarIconColor = 0;
        /**
         * Declared after the setters above, but field initializers still run when the Builder is
         * constructed, so these defaults are in place before any setter call.
         */
        public boolean mThemeTransparent = false;
        public boolean mAllowFileAccess = false;

        /**
         * Stores the int as given in mStatusbarFontBlack; if this is never called, the built
         * object gets -1.
         */
        public Builder setStatusbarFontBlack(int color) {
            mStatusbarFontBlack = color;
            return this;
        }

        /**
         * The start and end status-bar colors are separate ints, each defaulting to 0 and each
         * passed to build() on its own.
         */
        public Builder setStatusBarStartColor(int startColor) {
            mStatusBarStartColor = startColor;
            return this;
        }
        public Builder setStatusBarEndColor(int endColor) {
            mStatusBarEndColor = endColor;
            return this;
        }

        public Builder setTitleBarIconColor(int iconColor) {
            mTitleBarIconColor = iconColor;
            return this;
        }
        public Builder setThemeTransparent(boolean transparent) {
            mThemeTransparent = transparent;
            return this;
        }

        /**
         * Passed as the last constructor argument and parceled as the last value, after
         * mThemeTransparent.
         */
        public Builder setAllowFileAccess(boolean allowFileAccess) {
            mAllowFileAccess = allowFileAccess;
            return this;
        }

        /**
         * Makes a new configuration on each call from the current field values, with no
         * validation. For example, a Builder whose setLoadUrl was never called yields an object
         * with a null mUrl.
         */
        public CommonWebViewConfiguration build() {
            // The argument order must match the constructor's parameter order position by
            // position; the compiler catches only a type mismatch, not two same-typed values in
            // the wrong places.
            CommonWebViewConfiguration configuration = new CommonWebViewConfiguration(mFinishToMainActivity,mDisableAutoAddParams,
                    mFilterToNativePlayer,mShowOrigin,mLockTitleText,
                    mUseOldJavaScriptOrScheme, mIsImmersionMode, mIsShouldAddJs, mIsOnlyInvokeVideo, mDisableHardwareAcceleration, mShouldLoadPageInBg, mIsCatchJSError,
                    mScreenOrientation, mLoadUrl, mTitleText,
                    mWndClassName, mWndClassPackageClassName,  mPlaySource, mADMonitorExtra, mServerId, mADAppName, mADAppIconUrl,
                    mBridgerClassName, mBridgerClassPackageClassName, mNavigationBarFinishBtnText,
                    mTitleBarRightText, mTitleBarRightAction, mInjectJSUrl, mDownLoadUrl,
                    mIsCommercial, mForbidScheme, mPackageName,
                    mTitleBarStyle, mNavigationBarBackgroundColor, mNavigationBarFinishBtnColor,
                    mNavigationBarFinishBtnDrawableLeft,
                    mTitleTextColor, mNavigationBarCloseBtnColor, mActionParaMeters,
                    mIsPortrait, mShowCloseBtn, mShowBottomBtn,
                    mAdExtrasInfo, mNeedAudio, mStatusBarSameColor, mNeedFinishWebKit,
                    mUseNewMenuColor, mEntrancesClass, mFirstEntrance, mSecondEntrance, mImmersion,
                    mIsOnlineServie, mStatusbarFontBlack, mStatusBarStartColor, mStatusBarEndColor,
                    mTitleBarIconColor, mThemeTransparent, mAllowFileAccess);
            return configuration;
        }
    }
}
