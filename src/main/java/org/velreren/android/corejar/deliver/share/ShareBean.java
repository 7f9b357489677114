package org.velreren.android.corejar.deliver.share;

import android.content.Context;
import android.os.Bundle;

/**
 * A share request for the share module: what to share, to which platform, and who hears the
 * result.
 */
public class ShareBean {

    /** what the share module is asked (108: the platforms it offers); 0 for a plain share */
    public final int action;
    public Context context;
    private String mTitle;
    private String mUrl;
    private String mDes;
    private String mDialogTitle;
    private String mPlatform;
    private int mShareType;
    private IonShareResultListener mShareResultListener;
    private Bundle mMiniAppBundle;
    private String[] mCustomizedSharedItems;
    private String mBitmapUrl;
    private String mGifImgPath;
    private String mRpage;
    private String mR;
    private String mTvid;
    private String mC1;
    private String mPc;

    public ShareBean() {
        this(0);
    }

    public ShareBean(int action) {
        this.action = action;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getDes() {
        return mDes;
    }

    public void setDes(String des) {
        mDes = des;
    }

    public void setDialogTitle(String dialogTitle) {
        mDialogTitle = dialogTitle;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public int getShareType() {
        return mShareType;
    }

    public void setShareType(int shareType) {
        mShareType = shareType;
    }

    public void setShareResultListener(IonShareResultListener listener) {
        mShareResultListener = listener;
    }

    public void setMiniAppBundle(Bundle bundle) {
        mMiniAppBundle = bundle;
    }

    public void setCustomizedSharedItems(String[] items) {
        mCustomizedSharedItems = items;
    }

    public String getBitmapUrl() {
        return mBitmapUrl;
    }

    public void setBitmapUrl(String bitmapUrl) {
        mBitmapUrl = bitmapUrl;
    }

    public void setGifImgPath(String gifImgPath) {
        mGifImgPath = gifImgPath;
    }

    public void setRpage(String rpage) {
        mRpage = rpage;
    }

    /** album id of a shared video */
    public String getR() {
        return mR;
    }

    public String getTvid() {
        return mTvid;
    }

    /** channel id of a shared video */
    public String getC1() {
        return mC1;
    }

    /** pay mark of a shared video */
    public String get_pc() {
        return mPc;
    }

    /**
     * Hears how a share ended; the share module defines what it is told.
     */
    public interface IonShareResultListener {
    }
}
