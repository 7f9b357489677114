package org.velreren.basecore.widget.commonwebview.webviewutils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Hands an app download to the OPPO app store: the page gives the store's link for the app,
 * which opens in the store; on a device where nothing handles the link nothing opens.
 */
public class OppoInstaller {

    private static final String TAG = "OppoInstaller";

    public static void startDownload(Context context, String uri, String packageName, int type) {
        if (context == null || TextUtils.isEmpty(uri)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.v(TAG, "no store for ", packageName, " (type ", type, "): ", uri);
        }
    }
}
