/*
 * Drives one GDT reward-video ad and reports its lifecycle to the JS layer through JSBridge
 * events. init must run first, otherwise loadAD returns false and showAD returns at once. showAD
 * loads first when no usable ad is ready, and directShowAd makes onVideoCached show the ad once
 * cached. onReward and onVideoComplete set needReward, which onADClose reports as 1 or 0.
 */
package com.iqiyi.iqibai.patch;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Date;
import java.util.Locale;

public class GDTRewardVideoSDK implements RewardVideoADListener {
	private static final String TAG = "GDTRewardVideoSDK";
	private static String APPID = "GDT_APP_ID_PLACEHOLDER";
	private static String PosID = "GDT_POS_ID_PLACEHOLDER";

	private static final GDTRewardVideoSDK instance = new GDTRewardVideoSDK();
	public static GDTRewardVideoSDK getInstance() {
		return instance;
	}
	private RewardVideoAD rewardVideoAD = null;
	
	
	//初始化
	public void init(Context context) {
		this.rewardVideoAD = new RewardVideoAD (context, APPID, PosID, this);
		this.adLoaded = false;
		this.videoCached = false;
		this.directShowAd = false;
	}
	
	//加载广告
	public boolean loadAD() {
		if(rewardVideoAD == null) return false;
		
		// A still-usable ad is not reloaded; success is reported at once. Otherwise every flag,
		// including needReward, is reset before a fresh load.
		if(!this.canADShow()) { 
			this.adLoaded = false;
			this.videoCached = false;
			this.directShowAd = false;
			this.needReward = false;
			rewardVideoAD.loadAD(); 
			Log.d(TAG, "go to loadAD");
		} else { 
			JSBridge.fireAppEvent("GDT_REWARDVIDEO_LOAD_SUCC", "'%s'", 1);
		}
		return true;
	}
	
	//是否已经成功加载广告
	private boolean adLoaded = false;
	private boolean videoCached = false;
	private boolean directShowAd = false;
	private boolean needReward = false;
	/**
	 * Requires a loaded ad that has not been shown and is at least 1000 ms from expiry on the
	 * elapsedRealtime clock. Example: expiry 60000 and now 59500 gives false.
	 */
	private boolean canADShow() {
		return adLoaded && !rewardVideoAD.hasShown()  // 获奖励之后检查该激励视频广告是否已经曝光过了，建议每次曝光后，再调用loadAD方法
				            && SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - 1000);
	}
	
	//显示广告
	public void showAD() {
		if(rewardVideoAD == null) return;
		if(this.canADShow()) {
			rewardVideoAD.showAD();
			Log.d(TAG, "go to showAD");
			// Status 1 here marks the show request; onADShow later sends status 2 for the actual
			// display.
			JSBridge.fireAppEvent("GDT_REWARDVIDEO_SHOW_NOTIFY", "'%s'", 1);
		} else { 
			Log.d(TAG, "need first load ad");
			this.adLoaded = false;
			this.videoCached = false;
			// directShowAd makes onVideoCached show the ad once loading finishes.
			this.directShowAd = true;
			this.needReward = false;
			rewardVideoAD.loadAD();
		}
	}
	
	
	@Override
	public void onADLoad() {
		adLoaded = true;
		//计算 expireTime
		Date expireTime = new Date(System.currentTimeMillis() + rewardVideoAD.getExpireTimestamp() - SystemClock.elapsedRealtime());
		Log.d(TAG, "load ad success ! expireTime = " + expireTime);
		
		JSBridge.fireAppEvent("GDT_REWARDVIDEO_LOAD_SUCC", "'%s'", 1);
	}

	@Override
	public void onVideoCached() {
		videoCached = true;
		
		//如果广告还未显示,就直接显示出来(回调)
		if(directShowAd) {
			// showAD re-checks canADShow. Status 1 marks this auto-show path and status 2 a plain
			// cache.
			showAD();
			JSBridge.fireAppEvent("GDT_REWARDVIDEO_CACHED_SUCC", "'%s'", 1);
		} else JSBridge.fireAppEvent("GDT_REWARDVIDEO_CACHED_SUCC", "'%s'", 2);
		
		
		Log.d(TAG, "onVideoCached");
	}

	@Override
	public void onADShow() {
		Log.d(TAG, "onADShow");
		JSBridge.fireAppEvent("GDT_REWARDVIDEO_SHOW_NOTIFY", "'%s'", 2);
	}

	@Override
	public void onADExpose() {
		Log.d(TAG, "onADExpose");
	}

	@Override
	public void onReward() {
		Log.d(TAG, "onReward");
		needReward = true;
	}

	@Override
	public void onADClick() {
		Log.d(TAG, "onADClick");
	}

	@Override
	public void onVideoComplete() {
		needReward = true;
	}

	@Override
	public void onADClose() {
		Log.d(TAG, "onADClose");
		// needReward was reset at the last load, so a close without a reward or completion
		// callback reports 0.
		if(needReward) {
			JSBridge.fireAppEvent("GDT_REWARDVIDEO_NEED_REWARD", "'%s'", 1);
		} else {
			JSBridge.fireAppEvent("GDT_REWARDVIDEO_NEED_REWARD", "'%s'", 0);
		}
	}

	@Override
	public void onError(AdError e) {
		Log.w(TAG, String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
				e.getErrorCode(), e.getErrorMsg()));
		
		// Both events carry status 0, so JS listeners waiting on either a load or a show learn of
		// the failure.
		JSBridge.fireAppEvent("GDT_REWARDVIDEO_SHOW_NOTIFY", "'%s','%s','%s'", 0, e.getErrorCode(), e.getErrorMsg());
		
		JSBridge.fireAppEvent("GDT_REWARDVIDEO_LOAD_SUCC", "'%s','%s'", 0, e.getErrorCode());
	}
}
