/*
 * Loads one express ad at a time through TTAdNative and shows it in a centered popup, reporting
 * progress to JavaScript through JSBridge. showPopupLayout tears down the previous ad and popup,
 * then requests an interaction or banner ad with this object as listener. A loaded ad is rendered,
 * and only on render success is the popup built and the ad view placed inside it. The fields
 * ttNativeExpressAd, mpopupLayout and needReward tie the callbacks together: a click sets
 * needReward and dismisses the popup, whose dismiss listener then reports 1 or 0.
 */
package com.iqiyi.iqibai.patch;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.iqiyi.iqibai.ddz.R;
import com.iqiyi.iqibai.poplayout.PopupDialog;
import com.iqiyi.iqibai.poplayout.PopupLayout;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;

public class TTAdActivity  implements TTAdNative.NativeExpressAdListener, View.OnClickListener {

    private static final String TAG = "TTAdActivity";
    /**
     * Created lazily by getInstance; construction needs AppActivity.instance, since init builds
     * the TTAdNative from it.
     */
    private static TTAdActivity instance;
    private TTAdNative mTTAdNative;
    private LinearLayout mExpressContainer;
    /**
     * Reward flag reported on dismissal: false once the popup is built or the ad is shown, true
     * after a click.
     */
    private boolean needReward = false;

    private TTNativeExpressAd ttNativeExpressAd = null;
    private int typeSet = 0;
    private int expressWidth;
    private int expressHigh;

    /**
     * Current popup, or null when none is up; set in showPOPup and cleared on dismissal, close,
     * load error, render failure and teardown.
     */
    private PopupLayout mpopupLayout=null;
    public TTAdActivity(){
        init();
    }

    public static TTAdActivity getInstance(){
        if (instance == null)
            instance = new TTAdActivity();

        return instance;
    }
    private void init(){
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(AppActivity.instance);

    }
    /**
     * typeset 1 loads an interaction ad, 2 a banner ad, and any other value falls back to
     * interaction, so 7 behaves like 1. The outcome arrives later through onError or
     * onNativeExpressAdLoad.
     */
    public void showPopupLayout(final String codeId, final int typeset, int width ,int high){
        expressWidth = width;
        expressHigh=high;
        if (mpopupLayout != null) {
            mpopupLayout.dismiss();
            mpopupLayout = null;
        }

        // Destroys the previous ad and popup first, so only one of each exists at a time.
        uninitization();
        typeSet=typeset;
        switch (typeset){
            case 1:
                loadInteractionExpressAd(codeId);
                break;
            case 2:
                loadBannerExpressAd(codeId);
                break;
            default:
                loadInteractionExpressAd(codeId);
        }
    }
    public void loadInteractionExpressAd(String cpdeId){

        Log.v(TAG,"loadInteractionAd cpdeId:" + cpdeId);

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(cpdeId) //广告位id

                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1
                .setExpressViewAcceptedSize(300, 240) //期望模板广告view的size
                .setImageAcceptedSize(300, 240)
                .build();
        //请求插屏模板广告
        needReward=false;
        // Requests one ad with a 300 by 240 accepted size; this object receives the load callback.
        mTTAdNative.loadInteractionExpressAd(adSlot, this);

    }
    public void loadBannerExpressAd(String codid){

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codid)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(320, 320)
                .setImageAcceptedSize(320,320)
                .build();

        // Banner requests use 320 by 320 and share the same callbacks as interaction ads.
        mTTAdNative.loadBannerExpressAd(adSlot, this);

    }
    /**
     * Must run before mExpressContainer is touched, because it binds that field to the new popup's
     * container; it also resets needReward, so each shown ad starts unrewarded.
     */
    private void showPOPup(){

        PopupLayout popupLayout = PopupLayout.init(AppActivity.instance, R.layout.layout_center);
        mpopupLayout=popupLayout;
        popupLayout.setUseRadius(true);

        PopupDialog mPopupDialog = popupLayout.getmPopupDialog();
        needReward=false;

        // ColorDrawable(0) is fully transparent, so the dialog window draws no background of its
        // own.
        mPopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        if(typeSet==1){
            popupLayout.setHeight(300,true);
            popupLayout.setWidth(360,true);
        }else {
            popupLayout.setHeight(300,true);
            popupLayout.setWidth(360,true);
        }

        popupLayout.show(PopupLayout.POSITION_CENTER);
        // Reports 1 only when a click set needReward before dismissal; closing with the button
        // reports 0.
        popupLayout.setDismissListener(new PopupLayout.DismissListener() {
            @Override
            public void onDismiss() {
                mpopupLayout=null;
                if(needReward){
                    JSBridge.fireAppEvent("TTAD_EXPRESS_NEED_REWARD", "'%s'", 1);
                }else{
                    JSBridge.fireAppEvent("TTAD_EXPRESS_NEED_REWARD", "'%s'", 0);
                }
            }
        });
        mExpressContainer = (LinearLayout) mPopupDialog.findViewById(R.id.container_framelayout);
        Button button_close = (Button) mPopupDialog.findViewById(R.id.button_close);
        button_close.setOnClickListener(this);

    }

    //广告加载失败的回调
    @Override
    public void onError(int i, String s) {
        Log.d(TAG, "error:"+"code:"+i+",message :"+s);
        mpopupLayout=null;
        JSBridge.fireAppEvent("TTAD_EXPRESS_USER_ERROR", "'%s','%s'", i,s);
    }

    //广告加载成功的回调
    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

        // A null or empty list returns without firing any JavaScript event.
        if (ads == null || ads.size() == 0) {

            return;
        }
        // Only the first ad is used, matching the ad count of 1 in both requests.
        ttNativeExpressAd = ads.get(0);
        // TTAD_EXPRESS_USER_OPERATION codes: 1 click, 2 shown, 3 render failure, 4 render success.
        ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.d(TAG, "ttNativeExpressAd 被点击");
                JSBridge.fireAppEvent("TTAD_EXPRESS_USER_OPERATION", "'%s'", 1);
                // A click is the only path that sets needReward to true, so the dismissal that
                // follows reports 1.
                needReward=true;
                mpopupLayout.dismiss();
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d(TAG, " ttNativeExpressAd 被展示");
                needReward=false;
                JSBridge.fireAppEvent("TTAD_EXPRESS_USER_OPERATION", "'%s'", 2);
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                mpopupLayout=null;
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis()));
                JSBridge.fireAppEvent("TTAD_EXPRESS_USER_OPERATION", "'%s'", 3);

            }
            // Order matters: showPOPup creates the popup and binds mExpressContainer, which is
            // then emptied and given the rendered view before the popup is shown.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onRenderSuccess(View view, float v, float v1) {
            JSBridge.fireAppEvent("TTAD_EXPRESS_USER_OPERATION", "'%s'", 4);
                // 在弹窗中居中显示渲染好的广告view
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                showPOPup();
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view, layoutParams);

                mpopupLayout.show(PopupLayout.POSITION_CENTER);
            }
        });
        // Rendering ends in onRenderSuccess or onRenderFail on the listener set above.
        ttNativeExpressAd.render();

    }

    /**
     * Each step is skipped when its field is already null, so calling this with nothing loaded
     * does nothing.
     */
    public void uninitization(){
        if(ttNativeExpressAd != null){
            ttNativeExpressAd.destroy();
            ttNativeExpressAd = null;
        }
        if (mpopupLayout != null)
        {
            mpopupLayout.dismiss();
            mpopupLayout = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Close-button handler; the popup reference is cleared even if it was already null.
        if (mpopupLayout != null)
            mpopupLayout.dismiss();
        mpopupLayout = null;
    }
}
