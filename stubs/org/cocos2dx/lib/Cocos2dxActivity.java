// Stand-in for the cocos2d-x engine's Cocos2dxActivity (with this game's customised members isPaused,
// isStoped, setFocusAndResume, setCocosPause). No native engine: the GL surface is a plain view and
// the "GL thread" is one worker thread without a Looper, as the real one has none.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread");
        t.setDaemon(true);
        return t;
    });
    private static Context sContext = null;

    protected boolean isPaused = false;
    protected boolean isStoped = false;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        FrameLayout frameLayout = new FrameLayout(this);
        mGLSurfaceView = onCreateView();
        frameLayout.addView(mGLSurfaceView);
        setContentView(frameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        GL_THREAD.execute(runnable);
    }

    /** Resumes the engine's rendering once the window has focus again. */
    public void setFocusAndResume() {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.requestFocus();
            mGLSurfaceView.onResume();
        }
    }

    /** Pauses the engine's rendering. */
    public void setCocosPause() {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.onPause();
        }
    }
}
