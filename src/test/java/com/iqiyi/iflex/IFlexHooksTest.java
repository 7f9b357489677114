/*
 * Loads one plugin APK with iFlex, sends a broadcast for an action the plugin handles, and checks
 * through a shared event list that the plugin's provider was created before its receiver ran. It
 * then takes the Handler.Callback iFlex set on the ActivityThread's main handler, feeds it a
 * launch record that names another activity and carries the plugin target as an extra, and checks
 * that the record is rewritten. A second APK loaded afterwards must get the same provider and
 * receiver handling and be found again by its receiver's class name.
 */
package com.iqiyi.iflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iqiyi.iflex.hook.ActivityThreadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Plugin APKs loaded by iFlex, one after the other: its provider installed, its receiver registered, a launch redirected to its activity. */
@RunWith(RobolectricTestRunner.class)
public class IFlexHooksTest {
    /**
     * The provider and receiver that iFlex creates append here, and the assertions compare the
     * whole list in order.
     */
    static final List<String> events = new ArrayList<>();

    public static class PluginActivity extends Activity {
    }

    public static class PluginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add("received " + intent.getAction());
        }
    }

    public static class PluginProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Logs the package its context reports; the assertion expects the plugin's package,
            // not the host's.
            events.add("provider " + getContext().getPackageName());
            return true;
        }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /**
     * Gives the second APK's components their own class names while keeping the same logging as
     * the first.
     */
    public static class SecondReceiver extends PluginReceiver {
    }

    public static class SecondProvider extends PluginProvider {
    }

    @Test
    public void pluginComponentsRunInTheHost() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File apk = new File(getClass().getResource("/iflex-plugin.apk").toURI());
        PluginApk plugin = iFlex.loadPlugin(app, apk);
        assertEquals("com.iqiyi.iflex.testplugin", plugin.getPackageName());

        app.sendBroadcast(new Intent("com.iqiyi.iflex.testplugin.PING"));
        // The broadcast is delivered only when the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[provider com.iqiyi.iflex.testplugin, received com.iqiyi.iflex.testplugin.PING]", events.toString());

        Handler mH = ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mH");
        // The callback iFlex set on the main handler; handing it a message lets the test run the
        // launch rewrite without starting an activity.
        Handler.Callback hook = ReflectionHelpers.getField(mH, "mCallback");
        ActivityThread.ActivityClientRecord record = new ActivityThread.ActivityClientRecord();
        String target = PluginActivity.class.getName();
        ActivityInfo stub = new ActivityInfo();
        stub.name = "com.iqiyi.iqibai.ddz.Stub";
        ReflectionHelpers.setField(record, "activityInfo", stub);
        ReflectionHelpers.setField(record, "intent", new Intent().putExtra(ActivityThreadHelper.EXTRA_TARGET, target));
        // The hook changes the record in place: activityInfo becomes the target class in the
        // plugin's package, and the intent gains the plugin-only flag.
        hook.handleMessage(Message.obtain(null, 100, record));
        ActivityInfo launched = ReflectionHelpers.getField(record, "activityInfo");
        assertEquals(target, launched.name);
        assertEquals("com.iqiyi.iflex.testplugin", launched.packageName);
        Intent intent = ReflectionHelpers.getField(record, "intent");
        assertTrue(intent.getBooleanExtra("iflex_intent_key_register_in_plugin_only", false));

        // a plugin loaded later gets its provider and receiver too
        events.clear();
        PluginApk second = iFlex.loadPlugin(app, new File(getClass().getResource("/iflex-plugin2.apk").toURI()));
        app.sendBroadcast(new Intent("com.iqiyi.iflex.testplugin2.PING"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[provider com.iqiyi.iflex.testplugin2, received com.iqiyi.iflex.testplugin2.PING]", events.toString());
        // The receiver lookup maps the second APK's receiver class back to the second plugin, so
        // loading it did not leave lookups pointing at the first.
        assertEquals(second, com.iqiyi.iflex.hook.ReceiverHelper.findPluginByReceiver(SecondReceiver.class.getName()));
    }
}
