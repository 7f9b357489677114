/*
 * Holds the settings of one web page screen as public fields with defaults, and carries them
 * through a Parcel. The Parcel constructor reads the fields back in exactly the order
 * writeToParcel writes them, with booleans as int 1 or 0, and CREATOR is the entry the platform
 * uses to rebuild one. Builder fills only some of the fields and hands back its own instance.
 */
package org.velreren.basecore.widget.commonwebview;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * The older web page configuration, which callers still build (ConvertOldWebViewConf2NewConf turns
 * it into a CommonWebViewConfiguration). Parcelable, so it can also travel in an intent.
 */
public class WebViewConfiguration implements Parcelable {
    /**
     * The fields are public and mutable; each one must appear in both writeToParcel and the Parcel
     * constructor, at the same position.
     */
    public String mLoadUrl;
    public String mTitle;
    public boolean mDisableAutoAddParams = false;
    public boolean mShouldLoadPageInBg = false;
    public String mPlaySource;
    public boolean mIsOnlyInvokeVideo = false;
    public boolean mHaveMoreOperationView = true;
    /**
     * View.VISIBLE is 0; other values such as View.GONE (8) pass through the parcel unchanged.
     */
    public int mTitleBarVisibility = View.VISIBLE;
    public boolean mFinishToMainActivity = false;
    public boolean mFilterToNativePlayer = true;
    public boolean mShowOrigin = true;
    public boolean mUseOldJavaScriptOrScheme = true;
    public String mScreenOrientation;
    public String mADMonitorExtra;
    public String mServerId;
    public String mADAppName;
    public boolean mIsShouldAddJs = false;
    public boolean mIsImmersionMode = false;
    public boolean mDisableHardwareAcceleration = false;
    public String mBackTVText;
    /**
     * ARGB: alpha 0xFF is opaque, and red, green and blue are each 0x19, that is 25 of 255, a
     * near-black grey.
     */
    public int mTitleBarColor = 0xFF191919;
    public int mTitleTextColor = -1;
    public int mCloseTVTextColor = 0xFFB0B0B0;
    public int mBackTVDrawableLeft = -1;
    public boolean mIsCatchJSError = true;
    public String mTitleBarRightText;
    public String mTitleBarRightAction;
    /**
     * Written with writeBundle and read with this class's loader; null on the writing side comes
     * back null.
     */
    public Bundle mActionParaMeters;
    public String mWndClassName;
    public String mWndClassPackageClassName;
    public String mBridgerClassName;
    public String mBridgerClassPackageClassName;
    public String mInjectJSUrl;
    public String mDownloadUrl;
    public String mADAppIconUrl;
    /**
     * These are plain ints, not booleans, so any value survives the parcel, not just 0 and 1.
     */
    public int mIsCommercial = 0;
    public int mForbidScheme = 0;
    public String mPackageName;
    public boolean mIsPortrait = false;
    public boolean mShowCloseBtn = false;
    public boolean mShowBottomBtn = true;
    public String mAdExtrasInfo;
    public boolean mNeedAudio = true;
    public boolean mSetStatusBarSameColor = true;
    public boolean mNeedFinishWebKit = false;
    public boolean mUseNewMenuColor = false;
    public boolean mImmersion = false;
    public boolean mIsOnlineServie = false;
    public String mEntrancesClass;
    public String mFirstEntrance;
    public String mSecondEntrance;
    public int mStatusbarFontBlack = -1;
    /**
     * Start and end colors default to 0, which in ARGB is fully transparent black.
     */
    public int mStatusBarStartColor = 0;
    public int mStatusBarEndColor = 0;
    public int mTitleBarIconColor = 0;
    public boolean mThemeTransparent = false;
    public boolean mAllowFileAccess = false;

    /**
     * Keeps every field default; Builder uses it, and so do callers that set fields directly.
     */
    public WebViewConfiguration() {
    }

    /**
     * Field initializers run first and each read then overwrites its field, so no default survives
     * here; a read out of step with writeToParcel shifts every later field onto the wrong value.
     */
    protected WebViewConfiguration(Parcel in) {
        mLoadUrl = in.readString();
        mTitle = in.readString();
        // Only 1 reads as true: a stored 0, or any other int, gives false.
        mDisableAutoAddParams = in.readInt() == 1;
        mShouldLoadPageInBg = in.readInt() == 1;
        mPlaySource = in.readString();
        mIsOnlyInvokeVideo = in.readInt() == 1;
        mHaveMoreOperationView = in.readInt() == 1;
        mTitleBarVisibility = in.readInt();
        mFinishToMainActivity = in.readInt() == 1;
        mFilterToNativePlayer = in.readInt() == 1;
        mShowOrigin = in.readInt() == 1;
        mUseOldJavaScriptOrScheme = in.readInt() == 1;
        mScreenOrientation = in.readString();
        mADMonitorExtra = in.readString();
        mServerId = in.readString();
        mADAppName = in.readString();
        mIsShouldAddJs = in.readInt() == 1;
        mIsImmersionMode = in.readInt() == 1;
        mDisableHardwareAcceleration = in.readInt() == 1;
        mBackTVText = in.readString();
        mTitleBarColor = in.readInt();
        mTitleTextColor = in.readInt();
        mCloseTVTextColor = in.readInt();
        mBackTVDrawableLeft = in.readInt();
        mIsCatchJSError = in.readInt() == 1;
        mTitleBarRightText = in.readString();
        mTitleBarRightAction = in.readString();
        // The class loader lets the Bundle rebuild the Parcelable values it holds, as long as that
        // loader can find their classes.
        mActionParaMeters = in.readBundle(getClass().getClassLoader());
        mWndClassName = in.readString();
        mWndClassPackageClassName = in.readString();
        mBridgerClassName = in.readString();
        mBridgerClassPackageClassName = in.readString();
        mInjectJSUrl = in.readString();
        mDownloadUrl = in.readString();
        mADAppIconUrl = in.readString();
        mIsCommercial = in.readInt();
        mForbidScheme = in.readInt();
        mPackageName = in.readString();
        mIsPortrait = in.readInt() == 1;
        mShowCloseBtn = in.readInt() == 1;
        mShowBottomBtn = in.readInt() == 1;
        mAdExtrasInfo = in.readString();
        mNeedAudio = in.readInt() == 1;
        mSetStatusBarSameColor = in.readInt() == 1;
        mNeedFinishWebKit = in.readInt() == 1;
        mUseNewMenuColor = in.readInt() == 1;
        mImmersion = in.readInt() == 1;
        mIsOnlineServie = in.readInt() == 1;
        mEntrancesClass = in.readString();
        mFirstEntrance = in.readString();
        mSecondEntrance = in.readString();
        mStatusbarFontBlack = in.readInt();
        mStatusBarStartColor = in.readInt();
        mStatusBarEndColor = in.readInt();
        mTitleBarIconColor = in.readInt();
        mThemeTransparent = in.readInt() == 1;
        // The last read; it must stay last for as long as mAllowFileAccess is the last value
        // written.
        mAllowFileAccess = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format: Strings through writeString, booleans as 1 or 0, ints
        // as they are. Example: mShowCloseBtn true is written as 1 and read back as true.
        dest.writeString(mLoadUrl);
        dest.writeString(mTitle);
        dest.writeInt(mDisableAutoAddParams ? 1 : 0);
        dest.writeInt(mShouldLoadPageInBg ? 1 : 0);
        dest.writeString(mPlaySource);
        dest.writeInt(mIsOnlyInvokeVideo ? 1 : 0);
        dest.writeInt(mHaveMoreOperationView ? 1 : 0);
        dest.writeInt(mTitleBarVisibility);
        dest.writeInt(mFinishToMainActivity ? 1 : 0);
        dest.writeInt(mFilterToNativePlayer ? 1 : 0);
        dest.writeInt(mShowOrigin ? 1 : 0);
        dest.writeInt(mUseOldJavaScriptOrScheme ? 1 : 0);
        dest.writeString(mScreenOrientation);
        dest.writeString(mADMonitorExtra);
        dest.writeString(mServerId);
        dest.writeString(mADAppName);
        dest.writeInt(mIsShouldAddJs ? 1 : 0);
        dest.writeInt(mIsImmersionMode ? 1 : 0);
        dest.writeInt(mDisableHardwareAcceleration ? 1 : 0);
        dest.writeString(mBackTVText);
        dest.writeInt(mTitleBarColor);
        dest.writeInt(mTitleTextColor);
        dest.writeInt(mCloseTVTextColor);
        dest.writeInt(mBackTVDrawableLeft);
        dest.writeInt(mIsCatchJSError ? 1 : 0);
        dest.writeString(mTitleBarRightText);
        dest.writeString(mTitleBarRightAction);
        // A null mActionParaMeters is written as null and comes back null.
        dest.writeBundle(mActionParaMeters);
        dest.writeString(mWndClassName);
        dest.writeString(mWndClassPackageClassName);
        dest.writeString(mBridgerClassName);
        dest.writeString(mBridgerClassPackageClassName);
        dest.writeString(mInjectJSUrl);
        dest.writeString(mDownloadUrl);
        dest.writeString(mADAppIconUrl);
        dest.writeInt(mIsCommercial);
        dest.writeInt(mForbidScheme);
        dest.writeString(mPackageName);
        dest.writeInt(mIsPortrait ? 1 : 0);
        dest.writeInt(mShowCloseBtn ? 1 : 0);
        dest.writeInt(mShowBottomBtn ? 1 : 0);
        dest.writeString(mAdExtrasInfo);
        dest.writeInt(mNeedAudio ? 1 : 0);
        dest.writeInt(mSetStatusBarSameColor ? 1 : 0);
        dest.writeInt(mNeedFinishWebKit ? 1 : 0);
        dest.writeInt(mUseNewMenuColor ? 1 : 0);
        dest.writeInt(mImmersion ? 1 : 0);
        dest.writeInt(mIsOnlineServie ? 1 : 0);
        dest.writeString(mEntrancesClass);
        dest.writeString(mFirstEntrance);
        dest.writeString(mSecondEntrance);
        dest.writeInt(mStatusbarFontBlack);
        dest.writeInt(mStatusBarStartColor);
        dest.writeInt(mStatusBarEndColor);
        dest.writeInt(mTitleBarIconColor);
        dest.writeInt(mThemeTransparent ? 1 : 0);
        dest.writeInt(mAllowFileAccess ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are declared among the written values.
        return 0;
    }

    /**
     * The platform looks this up by the name CREATOR to rebuild the object from a Parcel; newArray
     * only allocates an array of nulls.
     */
    public static final Creator<WebViewConfiguration> CREATOR = new Creator<WebViewConfiguration>() {
        @Override
        public WebViewConfiguration createFromParcel(Parcel in) {
            // Delegates to the protected constructor, which does all the reads.
            return new WebViewConfiguration(in);
        }

        @Override
        public WebViewConfiguration[] newArray(int size) {
            return new WebViewConfiguration[size];
        }
    };

    @Override
    public String toString() {
        // Covers five fields only; the rest do not appear in the string.
        return "mLoadUrl:" + mLoadUrl + ";mTitle:" + mTitle + ";mTitleBarVisibility:" + mTitleBarVisibility
                + ";mShowCloseBtn:" + mShowCloseBtn + ";mIsImmersionMode:" + mIsImmersionMode;
    }

    /**
     * Every setter writes into one shared instance and returns the builder for chaining.
     */
    public static class Builder {
        /**
         * Starts with all the defaults of the no-argument constructor.
         */
        private final WebViewConfiguration mConf = new WebViewConfiguration();

        public Builder setTitle(String value) {
            mConf.mTitle = value;
            return this;
        }

        public Builder setLoadUrl(String value) {
            mConf.mLoadUrl = value;
            return this;
        }

        public Builder setShowCloseBtn(boolean value) {
            mConf.mShowCloseBtn = value;
            return this;
        }

        public Builder setShowBottomBtn(boolean value) {
            mConf.mShowBottomBtn = value;
            return this;
        }

        /**
         * Sets mIsPortrait, not mScreenOrientation, which setScreenOrientation sets.
         */
        public Builder setOrientation(boolean value) {
            mConf.mIsPortrait = value;
            return this;
        }

        public Builder setScreenOrientation(String value) {
            mConf.mScreenOrientation = value;
            return this;
        }

        public Builder setAllowFileAccess(boolean value) {
            mConf.mAllowFileAccess = value;
            return this;
        }

        public Builder setHaveMoreOperationView(boolean value) {
            mConf.mHaveMoreOperationView = value;
            return this;
        }

        public Builder setShowOrigin(boolean value) {
            mConf.mShowOrigin = value;
            return this;
        }

        public Builder setAddJs(boolean value) {
            mConf.mIsShouldAddJs = value;
            return this;
        }

        public Builder setImmersionMode(boolean value) {
            mConf.mIsImmersionMode = value;
            return this;
        }

        public Builder setImmersion(boolean value) {
            mConf.mImmersion = value;
            return this;
        }

        /**
         * Takes View visibility values such as View.VISIBLE (0) or View.GONE (8).
         */
        public Builder setTitleBarVisibility(int value) {
            mConf.mTitleBarVisibility = value;
            return this;
        }

        public Builder setDisableAutoAddParams(boolean value) {
            mConf.mDisableAutoAddParams = value;
            return this;
        }

        public Builder setFinishToMainActivity(boolean value) {
            mConf.mFinishToMainActivity = value;
            return this;
        }

        /**
         * Returns the same object on every call, not a copy: setters called after build change a
         * configuration already handed out, and two builds give one instance.
         */
        public WebViewConfiguration build() {
            return mConf;
        }
    }
}
