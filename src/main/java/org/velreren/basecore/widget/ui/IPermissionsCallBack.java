package org.velreren.basecore.widget.ui;

/**
 * The answer to a request for several runtime permissions.
 */
public interface IPermissionsCallBack {
    void onRequestPermissionsResult(String[] permissions, int[] grantResults, int requestCode);
}
