// Stand-in for JPush's ActivityHelper (vendor AAR): opens the app's launcher screen.
package cn.jpush.android.util;

import android.content.Context;
import android.content.Intent;

public class ActivityHelper {
    public static void startMainActivity(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
