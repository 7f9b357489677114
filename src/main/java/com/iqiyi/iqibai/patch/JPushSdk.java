/*
 * Sets up push notifications through JPushInterface for the game's main activity and lets the game
 * register a user alias. AppActivity.instance must already be set before init or setAlias is
 * called, because every call here takes its Context from that field.
 */
package com.iqiyi.iqibai.patch;

import android.app.Notification;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.iqiyi.iqibai.ddz.R;

import java.util.Set;

import org.cocos2dx.javascript.AppActivity;

public class JPushSdk {
    private final static String TAG = "JPushSdk";
    private final static JPushSdk instance = new JPushSdk();
    /**
     * Only logs the result code of each alias request; the alias string and the tag set are
     * ignored.
     */
    private final TagAliasCallback setAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int i, String s, Set<String> set) {
            Log.d(TAG, "setAliasCallback " + i);
        }
    };

    public static JPushSdk getInstance() {
        return instance;
    }

    public void init() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(AppActivity.instance);
        setStyleBasic();
    }

    /**
     * One builder, set to auto-cancel on tap with sound, vibration and lights, is installed as the
     * default and also for builder ids 1 and 2.
     */
    private void setStyleBasic() {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(AppActivity.instance);
        builder.statusBarDrawable = R.drawable.icon;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  //设置为铃声、震动、呼吸灯闪烁都要
        JPushInterface.setDefaultPushNotificationBuilder(builder);
        JPushInterface.setPushNotificationBuilder(1, builder);
        JPushInterface.setPushNotificationBuilder(2, builder);
    }

    public void setAlias(String alisa) {
        Log.d(TAG, "setAlias " + alisa);
        JPushInterface.setAlias(AppActivity.instance, alisa, setAliasCallback);
    }

}
