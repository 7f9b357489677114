// Stand-in for JPush's MessageDispatcher (vendor AAR). Without the SDK's receivers a message that
// is not shown in a push screen goes to the app's launcher screen, which is where a tap on a push
// message leads.
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.data.PushEntity;
import cn.jpush.android.util.ActivityHelper;

public class MessageDispatcher {
    public static void dispatch(Context context, PushEntity entity, int from) {
        ActivityHelper.startMainActivity(context);
    }
}
