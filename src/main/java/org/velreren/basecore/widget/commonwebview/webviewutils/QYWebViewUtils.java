package org.velreren.basecore.widget.commonwebview.webviewutils;

import android.content.Context;
import android.widget.Toast;

public class QYWebViewUtils {

    public static void defaultLongTimeToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }
}
