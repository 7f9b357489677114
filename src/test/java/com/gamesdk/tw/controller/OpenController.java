/*
 * Implements the plugin API by returning 1 from each int method and appending a short record for
 * init, createRole, login, logout and payment; the other methods record nothing, so they leave no
 * trace in the list.
 */
package com.gamesdk.tw.controller;

import android.app.Activity;
import android.content.Context;

import com.belvifen.sdk.platform.GamePlatformKIYUApi;
import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.GamePlatformListener;

import java.util.ArrayList;
import java.util.List;

/** The plugin's API class in KIYUGamePlatformTest's plugin APK: records what it is asked. */
public class OpenController implements GamePlatformKIYUApi {
    /**
     * Static, so every instance appends to the one list in call order; KIYUGamePlatformTest
     * compares it as text such as [init g1, logout, pay 60].
     */
    public static final List<String> calls = new ArrayList<>();

    /**
     * Records the game id, so a call with g1 appears as init g1.
     */
    public int initPlatform(Activity a, String gameid, boolean isGooglePay, GamePlatformInitListener l) { calls.add("init " + gameid); return 1; }
    public int createRole(Context c, String serverId) { calls.add("role " + serverId); return 1; }
    public int enterGame(Context c, String serverId) { return 1; }
    public int kiyuUserLogin(Activity a, GamePlatformListener l) { calls.add("login"); return 1; }
    public int kiyuUserLogout(Activity a, GamePlatformListener l) { calls.add("logout"); return 1; }
    public int kiyuUserAccountCenter(Activity a, GamePlatformListener l) { return 1; }
    public int googlePlay(Activity a, String sku, int money, String roleId, String serverId, String data, GamePlatformListener l) { return 1; }
    public int kiyuChangeAccount(Activity a, GamePlatformListener l) { return 1; }
    public boolean isLogin() { return false; }
    public void initSliderBar(Activity a) { }
    public void mycardPay(Activity a, String s, String r, int m, String d, GamePlatformListener l) { }
    public void molPay(Activity a, String s, String r, int m, String c, String d, GamePlatformListener l) { }
    /**
     * Records only the amount: a payment of 60 appears as pay 60.
     */
    public void payment(Activity a, String s, String r, int m, String d, GamePlatformListener l) { calls.add("pay " + m); }
}
