// Stand-in for Pangle's TTAdSdk: its ads are plain local placeholders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager sManager;

    public static TTAdManager init(Context context, TTAdConfig config) {
        sManager = new TTAdManager();
        return sManager;
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }
}
