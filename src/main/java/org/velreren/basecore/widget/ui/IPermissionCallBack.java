package org.velreren.basecore.widget.ui;

/**
 * The answer to one runtime permission asked through BasePermissionActivity.checkPermission.
 */
public interface IPermissionCallBack {
    /**
     * @param requested false when the permission was already granted and nothing was asked
     */
    void onRequestPermissionsResult(String permission, boolean granted, boolean requested);

    /**
     * Denied with "never ask again": whether a rationale could be shown before and after asking.
     */
    void onNeverAskAgainChecked(boolean shouldShowBefore, boolean shouldShowNow);
}
