package com.iqiyi.webcontainer.view;

import android.app.Activity;

import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

/**
 * Opens the QR-code scanner (route iqiyi://router/qrcode_scan); its result comes back to the
 * activity with the text in the extra "RESULT". A route that no screen carries is not found
 * and nothing opens.
 */
public class WScanHelper {

    private static final String SCAN_ROUTE = "iqiyi://router/qrcode_scan";
    private final Activity mActivity;

    public WScanHelper(Activity activity) {
        mActivity = activity;
    }

    public void startScanActivityForResult(int requestCode) {
        QYIntent intent = new QYIntent(SCAN_ROUTE);
        intent.setRequestCode(requestCode);
        ActivityRouter.getInstance().startForResult(mActivity, intent, null);
    }

    public void startScanActivity() {
        ActivityRouter.getInstance().start(mActivity, new QYIntent(SCAN_ROUTE));
    }
}
