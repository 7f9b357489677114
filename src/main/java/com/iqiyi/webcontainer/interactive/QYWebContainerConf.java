/*
 * Holds a page's container settings as public fields that callers set directly, with defaults for
 * every colour and switch. The Parcelable part lets it be passed in an Intent or Bundle. Only
 * eight fields go through the parcel, so the URL, title, bridger names, title style, title lock
 * and close button colour keep their field defaults after unparcelling unless a subclass restores
 * them.
 */
package com.iqiyi.webcontainer.interactive;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base configuration of the web container: page, title, window and bridger classes, bar colours.
 * Its parcel part carries the fields that subclasses do not write themselves.
 */
public class QYWebContainerConf implements Parcelable {

    public String mUrl;
    public String mTitleText;
    public String mWndClassName;
    public String mWndClassPackageClassName;
    public String mBridgerClassName;
    public String mBridgerClassPackageClassName;
    public boolean mLockTitleText = false;
    public boolean mShowProgressBar = true;
    public int mTitleBarStyle = 1;
    /**
     * This is the same opaque colour as QYWebCustomNav's own default background, rgb(25,25,25), so
     * applying an unchanged conf keeps the bar's look.
     */
    public int mNavigationBarBackgroundColor = 0xFF191919;
    public int mNavigationBarFinishBtnColor = 0xFFB0B0B0;
    public int mNavigationBarCloseBtnColor = 0xFFB0B0B0;
    public int mTitleTextColor = Color.WHITE;
    public int mProgressBarStartColor = 0xFF0BBE06;
    public int mProgressBarEndColor = 0xFF0BBE06;

    public QYWebContainerConf() {
    }

    /**
     * Reads in the exact order writeToParcel writes: two strings, a 1/0 flag, then five colours.
     * Adding a field means adding it at the same place in both methods.
     */
    protected QYWebContainerConf(Parcel in) {
        mWndClassName = in.readString();
        mWndClassPackageClassName = in.readString();
        mShowProgressBar = in.readInt() == 1;
        mNavigationBarBackgroundColor = in.readInt();
        mNavigationBarFinishBtnColor = in.readInt();
        mTitleTextColor = in.readInt();
        mProgressBarStartColor = in.readInt();
        mProgressBarEndColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mWndClassName);
        dest.writeString(mWndClassPackageClassName);
        dest.writeInt(mShowProgressBar ? 1 : 0);
        dest.writeInt(mNavigationBarBackgroundColor);
        dest.writeInt(mNavigationBarFinishBtnColor);
        dest.writeInt(mTitleTextColor);
        dest.writeInt(mProgressBarStartColor);
        dest.writeInt(mProgressBarEndColor);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<QYWebContainerConf> CREATOR = new Creator<QYWebContainerConf>() {
        @Override
        public QYWebContainerConf createFromParcel(Parcel in) {
            return new QYWebContainerConf(in);
        }

        @Override
        public QYWebContainerConf[] newArray(int size) {
            return new QYWebContainerConf[size];
        }
    };

    @Override
    public String toString() {
        // Lists only the page, class and title fields, not the colours or the progress bar switch.
        return "mUrl:" + mUrl + ";mTitleText:" + mTitleText + ";mWndClassName:" + mWndClassName
                + ";mWndClassPackageClassName:" + mWndClassPackageClassName + ";mBridgerClassName:" + mBridgerClassName
                + ";mTitleBarStyle:" + mTitleBarStyle + ";mLockTitleText:" + mLockTitleText;
    }
}
