package org.velreren.basecore.widget.commonwebview;

import android.os.Bundle;

import org.velreren.android.corejar.deliver.share.ShareBean;

/**
 * What a page shares: title, description, link and image, and how (share type, platforms).
 */
public class WebViewShareItem {

    private String mTitle;
    private String mDesc;
    private String mLink;
    private String mImgUrl;
    private int mShareType;
    private String mDialogTitle;
    private String mPlatform;
    private String[] mLastSharePlatforms;
    private ShareBean.IonShareResultListener mShareResultListener;
    private Bundle mMPBundle;
    private String mGifLocalPath;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public int getShareType() {
        return mShareType;
    }

    public void setShareType(int shareType) {
        mShareType = shareType;
    }

    public String getDialogTitle() {
        return mDialogTitle;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String[] getLastSharePlatforms() {
        return mLastSharePlatforms;
    }

    public ShareBean.IonShareResultListener getIonShareResultListener() {
        return mShareResultListener;
    }

    public Bundle getMPBundle() {
        return mMPBundle;
    }

    public String getGifLocalPath() {
        return mGifLocalPath;
    }
}
