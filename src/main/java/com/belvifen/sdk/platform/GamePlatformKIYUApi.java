package com.belvifen.sdk.platform;

import android.app.Activity;
import android.content.Context;

import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.GamePlatformListener;

/**
 * What the region game SDK's plugin offers; KIYUGamePlatform loads its implementation from the
 * plugin APK and hands every call on to it. Int results are the plugin's status codes.
 */
public interface GamePlatformKIYUApi {
    int initPlatform(Activity activity, String gameid, boolean isGooglePay, GamePlatformInitListener listener);

    int createRole(Context context, String serverId);

    int enterGame(Context context, String serverId);

    int kiyuUserLogin(Activity activity, GamePlatformListener listener);

    int kiyuUserLogout(Activity activity, GamePlatformListener listener);

    int kiyuUserAccountCenter(Activity activity, GamePlatformListener listener);

    int googlePlay(Activity activity, String sku, int money, String roleId, String serverId, String userData,
            GamePlatformListener listener);

    int kiyuChangeAccount(Activity activity, GamePlatformListener listener);

    boolean isLogin();

    void initSliderBar(Activity activity);

    void mycardPay(Activity activity, String serverId, String roleId, int money, String devInfo, GamePlatformListener listener);

    void molPay(Activity activity, String serverId, String roleId, int money, String currency, String devInfo,
            GamePlatformListener listener);

    void payment(Activity activity, String serverId, String roleId, int money, String devInfo, GamePlatformListener listener);
}
