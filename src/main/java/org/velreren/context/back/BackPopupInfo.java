package org.velreren.context.back;

/**
 * What the "back to the app that opened us" pop-up layer shows: the source, its package, the action
 * and text, and how the layer is laid out.
 */
public class BackPopupInfo {

    public String mSourceId;
    public String mFsid;
    public String mPackageName;
    public String mAction;
    public String mContent;
    public boolean mShowClose;
    public boolean mShowSlideClose;
    public boolean mDisplayAll;
    public int mOffsetX;
    private int mOffsetY;

    public void setSourceId(String sourceId) {
        mSourceId = sourceId;
    }

    public void setFsid(String fsid) {
        mFsid = fsid;
    }

    public void setPackage(String packageName) {
        mPackageName = packageName;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setOffsetY(int offsetY) {
        mOffsetY = offsetY;
    }

    public int getOffsetY() {
        return mOffsetY;
    }
}
