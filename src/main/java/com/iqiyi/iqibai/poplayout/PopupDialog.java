package com.iqiyi.iqibai.poplayout;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * The dialog window that a PopupLayout shows its content in.
 */
public class PopupDialog extends Dialog {

    public PopupDialog(Context context, View content) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
    }
}
