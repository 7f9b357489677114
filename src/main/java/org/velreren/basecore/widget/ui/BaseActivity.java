package org.velreren.basecore.widget.ui;

import org.velreren.basecore.utils.SharedPreferencesFactory;

/**
 * The app's base screen: runtime permissions and the cast icon of BaseQimoActivity. This app
 * carries no cast (DLNA) module, so no device video is ever playing: the icon stays hidden, no
 * token is held and nothing is sent to a cast device.
 */
public class BaseActivity extends BaseQimoActivity {
    private boolean mSmallWindowExist;
    private boolean mDlnaInUse;

    @Override
    protected void writeQiyiId() {
    }

    @Override
    protected void updateCurrentProtocol() {
    }

    @Override
    protected void checkEarphoneRequestFocus() {
    }

    @Override
    protected void checkSendDevicePingback() {
    }

    @Override
    protected void sendActivityVisibilityChanged(boolean visible) {
    }

    @Override
    protected void sendSmallWindowShowedPingback() {
    }

    @Override
    protected boolean onSmallWindowClicked() {
        return false;
    }

    @Override
    protected void registerEventSubscriber() {
    }

    @Override
    protected void unregisterEventSubscriber() {
    }

    @Override
    protected void loadQimoIcon() {
        updateSmallWindowAndState(isVideoOfCurrentDeviceValid() ? DLNA_SHOW_ICON : DLNA_NO_SHOW_ICON);
    }

    @Override
    protected int requestCastToken() {
        return DLNA_NO_TOKEN;
    }

    @Override
    protected void releaseCastToken(boolean closeVideo) {
    }

    @Override
    protected void setSmallWindowExist(boolean smallWindowExist) {
        mSmallWindowExist = smallWindowExist;
    }

    @Override
    protected boolean isCastIconFirstShow() {
        return SharedPreferencesFactory.get(this, KEY_SP_CAST_OUT_ICON_FIRST_SHOW, true);
    }

    @Override
    protected void setCastIconFirstShow(boolean isFirstShow) {
        SharedPreferencesFactory.set(this, KEY_SP_CAST_OUT_ICON_FIRST_SHOW, isFirstShow);
    }

    @Override
    protected void sendVolumeChangeToDlanModule(boolean isUp) {
    }

    @Override
    protected void setDlnaInUse(boolean dlnaInUse) {
        mDlnaInUse = dlnaInUse;
    }

    @Override
    protected boolean getDlnaInUse() {
        return mDlnaInUse;
    }

    @Override
    protected boolean isVideoOfCurrentDeviceValid() {
        return false;
    }
}
