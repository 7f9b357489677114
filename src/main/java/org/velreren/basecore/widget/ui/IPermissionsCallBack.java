package org.velreren.basecore.widget.ui;

/**
 * Hears the answer to a runtime permission request.
 */
public interface IPermissionsCallBack {
    void onRequestPermissionsResult(String[] permissions, int[] grantResults, int requestCode);
}
