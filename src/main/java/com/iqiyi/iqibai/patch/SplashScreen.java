/*
 * Full-screen dialog that shows a given drawable as the background of the splash image view,
 * ignores the back key, and is closed through closeSelf.
 */
package com.iqiyi.iqibai.patch;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.iqiyi.iqibai.ddz.R;

public class SplashScreen extends Dialog{

    public SplashScreen(final Context context, int background) {
        super(context,  R.style.Dialog_Fullscreen);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        ImageView splash = (ImageView) findViewById(R.id.splash);
        splash.setBackgroundResource(background);
    }

    public interface OnCustomDialogListener {
    }

    /**
     * Consumes the first back key release, so the dialog's default back handling never runs;
     * repeated back events and other keys go on to Dialog.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void show() {
        super.show();
    }

    public void closeSelf() {
        dismiss();
    }
}
