/*
 * Loads a rewarded video ad through the ad SDK, shows it on the UI thread and reports each stage
 * to the JavaScript side as named events through JSBridge.fireAppEvent. loadRewardAd resets the
 * reward and click flags and registers this object as the load listener. onRewardVideoAdLoad
 * stores the ad and attaches an interaction listener, and showRewardAd displays the stored ad and
 * then clears it, so each load allows one show. While the ad plays, the interaction listener sets
 * needReward when the video completes or the reward is verified, and sets ClickBtn when the bar is
 * clicked; onAdClose reports both.
 */
package com.iqiyi.iqibai.patch;

import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.javascript.AppActivity;

public class TTAdSdkManager implements TTAdNative.RewardVideoAdListener {
    private static  final String TAG = "TTAdSdkManager";

    /**
     * Created lazily by getInstance without locking; the first call needs AppActivity.instance
     * already set, because init hands it to the SDK.
     */
    private static TTAdSdkManager instance;
    private TTAdNative mTTAdNative;
    /**
     * Holds the most recently loaded ad until showRewardAd uses it; null means nothing is ready to
     * show.
     */
    private TTRewardVideoAd mttRewardVideoAd = null;
    /**
     * Set by onVideoComplete or onRewardVerify and reset on every load; onAdClose turns it into
     * the reward flag 1 or 0.
     */
    private boolean needReward = false;
    /**
     * Set when the video bar is clicked and reset on every load; onAdClose turns it into type 2
     * instead of 1.
     */
    private boolean ClickBtn = false;
    /**
     * Lets the "downloading" toast appear once per active stretch; onIdle clears it so that a
     * restarted download shows it again.
     */
    private boolean mHasShowDownloadActive = false;

    private class TTAppDownloadListenerImpl implements TTAppDownloadListener {

        @Override
        public void onIdle() {
            mHasShowDownloadActive = false;
            Toast.makeText(AppActivity.instance, "点击图片开始下载", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!mHasShowDownloadActive) {
                mHasShowDownloadActive = true;
                Toast.makeText(AppActivity.instance, "下载中，点击图片暂停", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            Toast.makeText(AppActivity.instance, "下载暂停，点击图片继续", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            Toast.makeText(AppActivity.instance, "下载失败，点击图片重新下载", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            Toast.makeText(AppActivity.instance, "安装完成，点击图片打开", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            Toast.makeText(AppActivity.instance, "点击图片安装", Toast.LENGTH_SHORT).show();
        }

    }

    public TTAdSdkManager() {
        init();
    }

    public static TTAdSdkManager getInstance() {
        if (instance == null) {
            instance = new TTAdSdkManager();
        }

        return instance;
    }

    private void init() {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(AppActivity.instance);
    }

    public void showRewardAd() {
        if (mttRewardVideoAd == null) {
            Log.w(TAG, "mttRewardVideoAd is null");
            return;
        }

        // Checked on the caller's thread and again on the UI thread, where showing is posted.
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "showRewardAd");
                if (mttRewardVideoAd == null) {
                    Log.w(TAG, "mttRewardVideoAd is null");
                    return;
                }
                mttRewardVideoAd.showRewardVideoAd(AppActivity.instance);
                // Clearing after the show means that a second call without a new load logs a
                // warning and returns.
                mttRewardVideoAd = null;
            }
        });
    }

    public void loadRewardAd(String codeId, String userid) {
        Log.v(TAG, "loadInteractionAd cpdeId:"+codeId+",userid:"+userid);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3000)  //奖励的数量
                .setUserID(userid)//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(1) //期望视频的播放方向：竖屏
                .build();
        // Resetting before the request keeps flags from the previous ad out of this ad's close
        // event.
        needReward = false;
        ClickBtn = false;
        mTTAdNative.loadRewardVideoAd(adSlot, this);
    }

    @Override
    public void onError(int code, String message) {
        Log.v(TAG, "load error : " + code + ", " + message);

        // A load failure is reported as two events: a show notification with status 0, the code
        // and the message, and a load event with status 0 and the code.
        JSBridge.fireAppEvent("TTAD_REWARD_REWARDVIDEO_SHOW_NOTIFY", "'%s','%s','%s'", 0, code, message);
        
        JSBridge.fireAppEvent("TTAD_REWARD_REWARDVIDEO_LOAD_SUCC", "'%s','%s'", 0, code);
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        mttRewardVideoAd = ad;

        Log.v(TAG, "rewardVideoAd loaded");

        //设置广告互动监听回调
        mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                Log.d(TAG, "onAdShow");
                JSBridge.fireAppEvent("TTAD_REWARD_REWARDVIDEO_SHOW_NOTIFY", "'%s'", 2);
            }

            @Override
            public void onAdVideoBarClick() {
                ClickBtn = true;
                Log.d(TAG, "onAdVideoBarClick");
            }

            @Override
            public void onAdClose() {
                Log.d(TAG, "onAdClose");
                // Example: if the bar was clicked and the video finished, NEED_REWARD fires with
                // 1,2; if the ad was closed early with no click, it fires with 0,1.
                int type = 1;
                if (ClickBtn) {
                    type = 2;
                }
                if (needReward) {
                    JSBridge.fireAppEvent("TTAD_REWARD_REWARDVIDEO_NEED_REWARD", "'%s','%s'", 1, type);
                } else {
                    JSBridge.fireAppEvent("TTAD_REWARD_REWARDVIDEO_NEED_REWARD", "'%s','%s'", 0, type);
                }
            }

            //视频播放完成回调
            @Override
            public void onVideoComplete() {
                needReward = true;
                Log.d(TAG, "被点击 rewardVideoAd complete");
            }

            @Override
            public void onVideoError() {
                // A playback error reuses the failure event pair, with the fixed code 192222 and a
                // message, and the load event carries 0,0.
                JSBridge.fireAppEvent("TTAD_REWARD_REWARDVIDEO_SHOW_NOTIFY", "'%s','%s','%s'", 0, 192222, "view播放出错");
                JSBridge.fireAppEvent("TTAD_REWARD_REWARDVIDEO_LOAD_SUCC", "'%s','%s'", 0, 0);
            }

            //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                Log.d(TAG, "verify:" + rewardVerify + " amount:" + rewardAmount +
                        " name:" + rewardName);

                needReward = true;
            }

            @Override
            public void onSkippedVideo() {
                Log.d(TAG, "onSkippedVideo");
            }

        });
    }

    @Override
    public void onRewardVideoCached() {
        // Caching fires the cached event with 1 and the load event with status 3, which differs
        // from the 0 sent on errors.
        JSBridge.fireAppEvent("TTAD_REWARD_REWARDVIDEO_CACHED_SUCC", "'%s'", 1);
        JSBridge.fireAppEvent("TTAD_REWARD_REWARDVIDEO_LOAD_SUCC", "'%s'", 3);
    }
}
