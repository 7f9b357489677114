package com.iqiyi.webcontainer.interactive;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.iqiyi.webcontainer.webview.QYWebviewCoreChromeClient;
import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;

/**
 * The container's chrome client: title and progress go to the panel (base class); a page's file
 * input opens the system picker and gets the picked files back through onActivityResult; a page
 * asking for the location gets the app's location permission, asked for once if needed.
 */
public class CommonWebChromeClient extends QYWebviewCoreChromeClient {

    public static final int REQUEST_FILE_CHOOSER = 6430;
    public static final int REQUEST_LOCATION = 6431;

    private ValueCallback<Uri[]> mFilePathCallback;
    private String mGeolocationOrigin;
    private GeolocationPermissions.Callback mGeolocationCallback;

    public CommonWebChromeClient(QYWebviewCorePanel panel) {
        super(panel);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        Activity activity = mPanel == null ? null : mPanel.mHostActivity;
        if (activity == null) {
            return false;
        }
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        try {
            activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            mFilePathCallback = null;
            return false;
        }
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        Activity activity = mPanel == null ? null : mPanel.mHostActivity;
        if (activity == null) {
            callback.invoke(origin, false, false);
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(origin, true, false);
        } else {
            mGeolocationOrigin = origin;
            mGeolocationCallback = callback;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSER && mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            mFilePathCallback = null;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION && mGeolocationCallback != null) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            mGeolocationCallback.invoke(mGeolocationOrigin, granted, false);
            mGeolocationCallback = null;
        }
    }

    public void onDestroy() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        mGeolocationCallback = null;
    }
}
