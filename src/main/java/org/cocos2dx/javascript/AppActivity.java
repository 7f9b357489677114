/*
 * Hosts the Cocos2d-x game activity and forwards its lifecycle callbacks to the game's helper
 * singletons, chiefly SDKWrapper and LinkedMeSdk, around the matching superclass call. onCreate
 * sets up the helpers in a fixed order, some before super.onCreate and some after it, then
 * registers the web-view bridges. GDTRewardVideoSDK is started only once the phone-state and
 * storage permissions are held. That happens directly below API 23, when checkAndRequestPermission
 * finds both already granted, or when onRequestPermissionsResult reports them granted for request
 * code 1024. The static instance field exposes the live activity, and restartSelf relies on it to
 * relaunch the app.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.iqiyi.iqibai.patch.GDTRewardVideoSDK;
import com.iqiyi.iqibai.patch.GameCommon;
import com.iqiyi.iqibai.patch.IQiYiGame;
import com.iqiyi.iqibai.patch.IQiYiWebview;
import com.iqiyi.iqibai.patch.JPushSdk;
import com.iqiyi.iqibai.patch.LinkedMeSdk;
import com.iqiyi.iqibai.patch.LocalPushNotificationBuilder;
import com.iqiyi.iqibai.patch.NetworkStateService;
import com.iqiyi.iqibai.patch.TTAdActivity;
import com.iqiyi.webcontainer.commonwebview.QYWebViewCoreBridgerAgentCallbackImp;
import com.iqiyi.webcontainer.dependent.DelegateUtil;
import com.iqiyi.webcontainer.dependent.impl.QYWebDependentDelegateImp;
import com.portrait.util.ImagePicker;
import com.umeng.social.CCUMSocialController;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and not cleared anywhere here, so it keeps pointing at the last created
     * activity even after onDestroy.
     */
    public static AppActivity instance;
    private final static String TAG = "AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        // Assigned before any helper runs, so code that reaches the activity through this field
        // during the rest of onCreate finds it already set.
        instance = this;

        IQiYiGame iQiYiGame = IQiYiGame.getInstance();
        GameCommon gameCommon = GameCommon.getInstance();
        gameCommon.setKeepScreenOn();
        gameCommon.getChannelId();
        gameCommon.getExternalMsg();
        gameCommon.initCalAccelerValue();

        LinkedMeSdk.getInstance().onCreate();

        // The calls above run before the superclass onCreate, while SDKWrapper.init and everything
        // below run after it. Moving a call across this line changes whether the superclass setup
        // has happened when it runs.
        super.onCreate(savedInstanceState);
        SDKWrapper.getInstance().init(this);

        //工具及第三方初始化
        gameCommon.showSplash();
        // 申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist only from API 23, so older devices skip the request and
            // start the reward-video SDK at once.
            checkAndRequestPermission();
        } else {
            GDTRewardVideoSDK.getInstance().init(this);
        }

        iQiYiGame.initSDK("5623");
        UMShareAPI.get(this);
        Config.shareType = "cocos2dx";
        CCUMSocialController.initSocialSDK(this, "com.umeng.social");
        JPushSdk.getInstance().init();
        LocalPushNotificationBuilder.getInstance().setContext(getApplicationContext());
        ImagePicker.getInstance().init(this);
        //穿山甲初始化
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        ttAdManager.requestPermissionIfNecessary(this);
        Log.v(TAG, "TTAd version=" + ttAdManager.getSDKVersion());
        /**需要将框架的一些具体实现类传给框架*/
        DelegateUtil.getInstance().setDelegate(new QYWebDependentDelegateImp());
        /**注册通用JsBridge*/
        QYWebViewCoreBridgerAgentCallbackImp.getInstance().registerCommonJsBridge();

        IQiYiWebview.registerSelfDefJsb();
    }

    /**
     * Clears any pending local notifications and schedules a single new one a week ahead.
     */
    private void showLocalInformation() {
        LocalPushNotificationBuilder.getInstance().clearAllNotifications();
        // 7 * 24 * 3600 * 1000 = 604,800,000 ms, or one week. It is computed in int before being
        // added to the long time, so a span past about 24 days would overflow unless one factor is
        // made long.
        long ts = System.currentTimeMillis() + 1 * 7 * 24 * 3600 * 1000;
        LocalPushNotificationBuilder.getInstance().showLocalNotification(101, "爱奇艺斗地主", "限时低价活动火热进行中，对局福利领不停！", 77777777, ts);
    }

    /**
     * Relaunches the app by starting a fresh AppActivity in a new task and then killing the
     * current process. It needs instance to have been set by onCreate.
     */
    public void restartSelf() {
        getPackageName();
        Intent intent = new Intent(instance, AppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);
        Log.d("----", "-----PID=" + android.os.Process.myPid());
        // Killing the process ends this call, and the start request issued just above brings the
        // activity back in a new process.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The EGL config below asks for 5-6-5 RGB, no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // TestCpp should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        // Handed to SDKWrapper before being returned to the superclass as the game view.
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView);

        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume");
        // isPaused is inherited state; onStop reads it to tell whether onPause has already run.
        isPaused = false;
        setFocusAndResume();
        LinkedMeSdk.getInstance().onResume();
        super.onResume();
        SDKWrapper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "onPause");
        isPaused = true;
        LinkedMeSdk.getInstance().onPause();
        super.onPause();
        SDKWrapper.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy");
        LinkedMeSdk.getInstance().onDestroy();
        super.onDestroy();
        SDKWrapper.getInstance().onDestroy();
        finish();
        // stop service when exit game
        stopService(new Intent(this, NetworkStateService.class));

        TTAdActivity.getInstance().uninitization();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        CCUMSocialController.onActivityResult(requestCode, resultCode, data);
        try {
            // An exception from ImagePicker is printed instead of escaping the callback.
            // SDKWrapper and CCUMSocialController have already received the result by this point.
            ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.v(TAG, "onNewIntent");
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
        // Makes later getIntent calls return this new intent instead of the one that first
        // launched the activity.
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        Log.v(TAG, "onRestart");
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");
        isStoped = true;
        // If no pause was recorded before the stop, onPause runs here first, so LinkedMeSdk and
        // SDKWrapper still get their pause callbacks ahead of the stop ones.
        if(!isPaused){
            onPause();
        }
        setCocosPause();
        LinkedMeSdk.getInstance().onStop();
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never finishes the activity by
        // default. What happens is left to SDKWrapper and GameCommon.
        Log.v(TAG, "onBackPressed");
        SDKWrapper.getInstance().onBackPressed();
        GameCommon.getInstance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v(TAG, "onConfigurationChanged");
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        Log.v(TAG, "onRestoreInstanceState");
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState){
        Log.v(TAG, "onSaveInstanceState");
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
        isStoped = false;
        SDKWrapper.getInstance().onStart();
        LinkedMeSdk.getInstance().onStart();

        super.onStart();
    }

    @TargetApi(23)
    public void checkAndRequestPermission() {
        //初始化权限请求
        List<String> list = new ArrayList<String>();
        // Collects only the permissions not yet granted, so a call made after both are approved
        // yields an empty list.
        int permissionResultState;

        permissionResultState = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        if (permissionResultState != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.READ_PHONE_STATE);
        }

        permissionResultState = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionResultState != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // With nothing missing, the reward-video SDK starts right away. Otherwise the request goes
        // out with code 1024, and start-up waits for onRequestPermissionsResult.
        if (list.size() == 0) {
            GDTRewardVideoSDK.getInstance().init(this);
        } else {
            String[] permissions = new String[list.size()];
            list.toArray(permissions);
            requestPermissions(permissions, 1024);
        }
    }

    // 判断权限回调里是否全部允许
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // A single denial fails the check, while an empty results array passes because the loop
        // never runs.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both conditions must hold to start the reward-video SDK. A result for another request
        // code, or any denial, falls through to the toast; for example, {GRANTED, DENIED} for code
        // 1024 shows it.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            GDTRewardVideoSDK.getInstance().init(this);
        } else {
            // 其他情况提示缺少权限
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。否则一些功能将无法正常使用", Toast.LENGTH_LONG).show();
        }
    }

}
