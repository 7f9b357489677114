/*
 * Wraps runtime permission requests and activity results in callback interfaces. For a single
 * permission, checkPermission answers at once if it is already granted. Otherwise it stores the
 * callback, the permission and the rationale state before the request. onRequestPermissionsResult
 * compares that stored rationale state with the current one to report either a normal grant or
 * denial or a permanent denial, then clears the callback. checkPermissions keeps one
 * multi-permission callback, used for a single result. Registered listeners see every result
 * first, onActivityResult is forwarded to one optional callback, and getResources falls back to a
 * helper when the framework returns null.
 */
package org.velreren.basecore.widget.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.qiyi.baselib.utils.app.ActivityResourcesCompat;
import com.qiyi.baselib.utils.app.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission activity.
 */

public class BasePermissionActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private String mPermissionLastRequested;
    private IPermissionCallBack mCallback;
    private IPermissionsCallBack mPermissionsCallback;
    /**
     * Created lazily on the first registration and null until then; the same callback may be added
     * twice, and unregister removes only its first occurrence.
     */
    private List<IPermissionsCallBack> mPermissionsResultCallBackList;
    private IStartActivityForResultCallBack mStartActivityForResultCallback;
    /**
     * Rationale state captured just before the single-permission request; onNeverAskAgainChecked
     * receives it so the callback can tell whether a rationale had already been due.
     */
    private boolean mShouldShowBeforeRequest;

    /**
     * 请求多个权限的结果
     * @param requestCode 请求码
     * @param permissions 权限组
     * @param callBack 回调接口
     */
    public void checkPermissions(int requestCode, String[] permissions, IPermissionsCallBack callBack) {
        // Only one multi-permission callback is kept. A second call replaces a pending one.
        this.mPermissionsCallback = callBack;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * 检测权限 如果之前已经允许了 则直接回调
     */
    public void checkPermission(String permission, int requestCode, IPermissionCallBack callback) {
        String[] permissions = new String[] { permission };
        if (PermissionUtil.hasSelfPermission(this, permission)) {
            // When the permission is already granted, the callback runs synchronously with
            // granted=true and a third argument of false, and no request state is stored; the
            // third argument is true only when the answer comes from a dialog result.
            callback.onRequestPermissionsResult(permission, true, false);
        } else {
            //记录之前的状态
            this.mCallback = callback;
            this.mPermissionLastRequested = permission;
            // Read before requestPermissions on purpose: this before-value, paired with the
            // after-value read in onRequestPermissionsResult, separates an ordinary denial from a
            // permanent one.
            this.mShouldShowBeforeRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, mPermissionLastRequested);
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    public void setStartActivityForResultCallback(IStartActivityForResultCallBack callback) {
        this.mStartActivityForResultCallback = callback;
    }

    public void registerPermissionsResultCallback(IPermissionsCallBack callback) {
        if (mPermissionsResultCallBackList == null) {
            mPermissionsResultCallBackList = new ArrayList<>();
        }
        mPermissionsResultCallBackList.add(callback);
    }

    public void unregisterPermissionsResultCallback(IPermissionsCallBack callback) {
        if (mPermissionsResultCallBackList != null) {
            mPermissionsResultCallBackList.remove(callback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.mStartActivityForResultCallback != null) {
            mStartActivityForResultCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Registered listeners are notified before the empty-array check below, so they also
        // receive empty results, such as those from an interrupted request.
        dispatchPermissionResult(requestCode, permissions, grantResults);
        if (permissions.length <= 0 || grantResults.length <= 0) {
            return;
        }
        // A single result goes to the pending checkPermission callback; without one it goes to
        // the checkPermissions callback, like every larger result.
        if (permissions.length == 1 && this.mCallback != null) {
            //判断requestCode请求权限的grant结果,0: GRANTED -1 DENIED
            boolean shouldGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            //根据授权结果和shouldShowRequestPermissionRationale共同判断是否属于永久拒绝
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, this.mPermissionLastRequested);
            // Granted, or denied with the rationale still shown, gives (permission, granted,
            // true). Denied with no rationale afterwards is reported as never-ask-again.
            if (shouldGranted || shouldShow) {
                mCallback.onRequestPermissionsResult(permissions[0], shouldGranted, true);
            } else {
                //权限之前申请过，且不可用，shouldShow = false，属于永久拒绝授权
                mCallback.onNeverAskAgainChecked(this.mShouldShowBeforeRequest, false);
            }
            // Cleared so that a later one-permission result coming from checkPermissions is not
            // routed to this stale callback.
            this.mCallback = null;
        } else {
            // With no pending multi-permission callback, the result has already gone only to the
            // registered listeners.
            if (this.mPermissionsCallback == null) return;
            this.mPermissionsCallback.onRequestPermissionsResult(permissions, grantResults, requestCode);
            this.mPermissionsCallback = null;
        }
    }

    private void dispatchPermissionResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (mPermissionsResultCallBackList != null) {
            for (IPermissionsCallBack callBack : mPermissionsResultCallBackList) {
                // Null entries added through registerPermissionsResultCallback are skipped instead
                // of dereferenced.
                if (callBack != null) {
                    callBack.onRequestPermissionsResult(permissions, grantResults,
                            requestCode);
                }
            }
        }
    }


    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // ActivityResourcesCompat supplies the Resources only when the framework returns null;
        // otherwise the framework's object is returned unchanged.
        return resources == null ? ActivityResourcesCompat.getResources(this) :
                resources;
    }
}
