// Stand-in for GDT's RewardVideoAD: a load with empty ids gets an error, any other a placeholder ad
// valid for 30 minutes; its "video" plays to its end at once. Callbacks come on the main thread, later,
// as the SDK's do.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    public static final int ERROR_NO_ID = 4001;
    private static final long VALID_MS = 30 * 60 * 1000L;
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean shown;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onError(new AdError(ERROR_NO_ID, "appId or posId is empty"));
                    return;
                }
                shown = false;
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAD() {
        shown = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
                listener.onVideoComplete();
                listener.onReward();
                listener.onADClose();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
