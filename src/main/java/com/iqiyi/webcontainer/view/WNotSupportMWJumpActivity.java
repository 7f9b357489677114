/*
 * Short-lived activity that, on each resume, reads a page id from its intent, launches the
 * matching screen and then finishes itself. Page 1 starts the scan screen through WScanHelper, for
 * a result or not depending on START_FOR_RESULT. Page 2 routes to the welcome page. Any other id,
 * including 0 when the extra is missing, launches nothing. Portrait orientation is requested in
 * onCreate.
 */
package com.iqiyi.webcontainer.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.qiyi.baselib.utils.ui.OrientationCompat;

import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

public class WNotSupportMWJumpActivity extends Activity {

    private static final String TAG = "WNotSupportMWJumpActivity";

    public static final String PAGE_ID_KEY = "PAGE_ID";
    /**
     * Values read from PAGE_ID_KEY; an intent without that extra gives 0, which matches neither.
     */
    public static final int SCAN_PAGE_ID = 1;
    public static final int CATEGORY_MANAGER_PAGE_ID = 2;

    private WScanHelper mScanHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrientationCompat.requestScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null) {
            int pageId = intent.getIntExtra(PAGE_ID_KEY, 0);
            intent.getStringExtra("title");
            boolean startForResult = intent.getBooleanExtra("START_FOR_RESULT", false);
            if (pageId == SCAN_PAGE_ID) {
                // Created once and reused if the activity resumes again before finishing.
                if (mScanHelper == null) {
                    mScanHelper = new WScanHelper(this);
                }
                if (startForResult) {
                    mScanHelper.startScanActivityForResult(1);
                } else {

                    mScanHelper.startScanActivity();
                }
            } else if (pageId == CATEGORY_MANAGER_PAGE_ID) {
                QYIntent i = new QYIntent("iqiyi://router/welcome");
                ActivityRouter.getInstance().start(this,i);
            }
        }
        // Runs on every resume, whatever the page id, so the activity closes right after
        // forwarding.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void startActivity(Class<?> cls, String title, boolean startForResult) {
        Intent intent = new Intent(this, cls);
        if (title != null && !title.isEmpty()) {
            intent.putExtra("title", title);
        }
        intent.putExtra("START_FOR_RESULT", startForResult);
        startActivity(intent);
    }
}
