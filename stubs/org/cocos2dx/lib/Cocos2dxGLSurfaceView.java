// Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView: a GLSurfaceView with no renderer behind it.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.inputmethod.InputMethodManager;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView sInstance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        sInstance = this;
    }

    @Override
    public void onResume() {
        // no render thread to resume
    }

    @Override
    public void onPause() {
        // no render thread to pause
    }

    public static void closeIMEKeyboard() {
        final Cocos2dxGLSurfaceView view = sInstance;
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }
}
