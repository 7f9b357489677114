// Stand-in for Pangle's TTRewardVideoAd: the placeholder "video" plays to its end at once, so a show
// reports show, completion, the reward and the close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private final AdSlot adSlot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onAdShow();
                listener.onVideoComplete();
                // This stub always reports the reward as verified, with the slot's amount and
                // name, while Pangle can report it unverified.
                listener.onRewardVerify(true, adSlot.rewardAmount, adSlot.rewardName);
                listener.onAdClose();
            }
        });
    }
}
