/*
 * launch resolves the launcher intent through the package manager, builds that activity through
 * setup, and posts the two start-up bridge calls to the GL thread behind a latch. Three passes
 * then alternate idling the main looper with a no-op on the GL thread, so work the two threads
 * hand to each other can run before the output is read. print walks the decor view of the activity
 * and of each showing dialog, and main runs the same test through JUnitCore so it can be started
 * outside a test runner.
 */
package com.iqiyi.iqibai.ddz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.iqibai.patch.JSBridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the launcher would (the manifest's MAIN/LAUNCHER activity, Robolectric as the
 * host), makes the start-up calls the game's JS makes (initNative, appInitComplete, on the GL thread),
 * then prints what the screen shows and each script Java sent to the game's JS. Not matched by
 * surefire's default includes, so "mvn test" skips it; run it with
 *   mvn -q test-compile exec:exec@launch     or     mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    public static void main(String[] args) {
        // Prints each failure's stack trace and exits with 0 only when the run succeeded, so a
        // calling script can check the status.
        org.junit.runner.Result r = new org.junit.runner.JUnitCore().run(LaunchApp.class);
        for (org.junit.runner.notification.Failure f : r.getFailures()) System.out.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast is unchecked because the class is found from the manifest by name.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("LAUNCHED application=" + app.getClass().getName() + " activity=" + cls.getName());

        final CountDownLatch js = new CountDownLatch(1);
        AppActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JSBridge.initNative();
                JSBridge.appInitComplete();
                js.countDown();
            }
        });
        // Waits up to ten seconds for both calls to finish on the GL thread.
        js.await(10, TimeUnit.SECONDS);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            final CountDownLatch gl = new CountDownLatch(1);
            AppActivity.instance.runOnGLThread(gl::countDown);
            gl.await(10, TimeUnit.SECONDS);
        }

        print(activity.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("DIALOG " + d.getClass().getName());
                print(d.getWindow().getDecorView());
            }
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            System.out.println("JS " + item.msg);
        }
    }

    /**
     * Depth-first: a view that is not shown ends the walk for its whole subtree, TextViews print
     * their non-empty text on one line, other leaves print their class, and groups print only
     * through their children.
     */
    private static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) System.out.println("TEXT " + t.toString().replace('\n', ' '));
        } else if (!(v instanceof ViewGroup)) {
            System.out.println("VIEW " + v.getClass().getName());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
        }
    }
}
