/*
 * Shows a long-duration toast by passing the text and Toast.LENGTH_LONG on to
 * ToastUtils.defaultToast.
 */
package org.velreren.basecore.widget.commonwebview.webviewutils;

import android.content.Context;
import android.widget.Toast;

import org.velreren.basecore.widget.ToastUtils;

public class QYWebViewUtils {

    public static void defaultLongTimeToast(Context context, String text) {
        ToastUtils.defaultToast(context, text, Toast.LENGTH_LONG);
    }
}
