/*
 * Schedules JPush local notifications from one shared, lazily created instance. It keeps the
 * Context used for JPushInterface calls and a JPushLocalNotification that the setters configure.
 * showLocalNotification replaces that object with a fresh one, fills it from its arguments and
 * passes it to JPushInterface.addLocalNotification. setContext must come before any clear or show
 * call, since those pass the stored context straight to JPush.
 */
package com.iqiyi.iqibai.patch;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class LocalPushNotificationBuilder {

    private static LocalPushNotificationBuilder instance;
    private Context context;
    /**
     * Notification under construction; showLocalNotification replaces it, so values given earlier
     * through the setters, extras included, do not reach the shown notification.
     */
    private JPushLocalNotification ln = new JPushLocalNotification();

    public static LocalPushNotificationBuilder getInstance(){
        if(instance == null){
            instance = new LocalPushNotificationBuilder();
        }

        return instance;
    }
    //void setContext, 设置JPushContext
    public void setContext(Context context) {
        this.context = context;
    }
    //void setBuilderId, 设置notification builder的id
    public void setBuilderId(long builderId ) {
        ln.setBuilderId(builderId);
    }
    //public void setTitle(String title) ,设置通知栏样式-标题
    public void setTitle(String title) {
        ln.setTitle(title);
    }
    //public void setContent(String contentText) ,设置通知栏内容
    public void setContent(String content) {
        ln.setContent(content);
    }
    //public void setExtras(Map<String, Object> extrasFromMap) ,设置要传递的额外信息
    public void setExtras(Map<String, Object> extrasFromMap) {
        // The map becomes a JSON object string; a map of count to 1 is stored as {"count":1}.
        JSONObject jsonObject = new JSONObject(extrasFromMap);
        ln.setExtras(jsonObject.toString());
    }
    //public void setBroadcastTime(long broadcastTime), 设置指定应广播的时间
    public void setBroadcastTime(long broadcastTime) {
        ln.setBroadcastTime(broadcastTime);
    }
    // public void setBroadcastTime(Date broadcastTimeDate) ，设置指定应广播的时间
    public void setBroadcastTime(Date broadcastTime) {
        ln.setBroadcastTime(broadcastTime);
    }
    //设置通知ID
    public void setNotificationId(long notificationId) {
        ln.setNotificationId(notificationId);
    }
    //public static void  clearAllNotifications(Context context)，清除所有通知
    public void clearAllNotifications() {
        JPushInterface.clearAllNotifications(context);
    }
    // 清除一个已经显示了的通知
    public void clearNotificationById(int notificationId) {
        // 清除id为notificationId 的通知
        JPushInterface.clearNotificationById(context, notificationId);
    }

    public void showLocalNotification(long builderId, String title, String content, long notificationId, long  broadcastTime) {
        // A fresh object per call keeps fields of the previous notification out of this one.
        ln = new JPushLocalNotification();

        //设置通知基本信息
        setBuilderId(builderId);
        setContent(content);
        setTitle(title);
        setNotificationId(notificationId);
        setBroadcastTime(broadcastTime);

        JPushInterface.addLocalNotification(context, ln);
    }
}
