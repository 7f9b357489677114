package org.velreren.basecore.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void defaultToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void defaultToast(Context context, int textId) {
        if (context != null) {
            Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
        }
    }
}
