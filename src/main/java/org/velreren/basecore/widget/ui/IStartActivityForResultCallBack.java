package org.velreren.basecore.widget.ui;

import android.content.Intent;

/**
 * The result of an activity started for a result.
 */
public interface IStartActivityForResultCallBack {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
