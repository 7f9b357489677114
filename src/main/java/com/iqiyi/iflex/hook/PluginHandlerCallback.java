/*
 * Hooks the app main-thread message handler so that activities and receivers from plugin packages
 * can run behind host stubs. Launch messages have the record's ActivityInfo replaced with the
 * plugin activity's info, with the theme adjusted for AppCompat targets. Receiver messages for
 * plugin receivers get the plugin's LoadedApk placed into ActivityThread.mPackages. The latest
 * global Configuration is remembered from configuration-changed messages and later compared with a
 * plugin activity's current configuration to decide whether to relaunch it, so nothing is
 * relaunched until one such message has arrived.
 */
package com.iqiyi.iflex.hook;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.iqiyi.iflex.PluginApk;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PluginHandlerCallback implements Handler.Callback {

    /**
     * Refreshed from ActivityThreadHelper.currentActivityThread() on every ACTIVITY_CONFIGURATION_CHANGED message.
     */
    private static Object activityThread;
    /**
     * Latest Configuration taken from a CONFIGURATION_CHANGED message, overwritten each time;
     * while null, handleActivityConfigChanged returns false without relaunching.
     */
    private Configuration configuration;

    @Override
    public boolean handleMessage(Message msg) {
        // Only the ACTIVITY_CONFIGURATION_CHANGED branch can return true and consume the message;
        // every other case returns false, so the handler still processes the message using the
        // record as altered here.
        switch (msg.what) {
            case 100: //ActivityThread$H.LAUNCH_ACTIVITY
                redirectActivity(msg);
                break;

            case 118: //ActivityThread$H.CONFIGURATION_CHANGED:
                handleConfigurationChanged(msg);
                break;

            case 125: //ActivityThread$H.ACTIVITY_CONFIGURATION_CHANGED:
                return handleActivityConfigChanged(msg);

            case 113:// ActivityThread$H.RECEIVER:
                handleReceiverMessage(msg);
                break;

            default:
                break;
        }
        return false;
    }

    private void handleReceiverMessage(Message msg) {
        Log.d("iFlex.Handler", "handleReceiverMessage...");
        Object receiver = msg.obj;
        ActivityInfo receiverInfo = (ActivityInfo) ReflectUtils.getFieldValueQuietly(receiver, receiver.getClass(),
                "info", true);
        final String receiverName = receiverInfo.name;
        // Receivers that no plugin claims leave ActivityThread untouched.
        PluginApk plugin = ReceiverHelper.findPluginByReceiver(receiverName);
        if (plugin != null) {
            ArrayMap<String, WeakReference<Object>> mPackages;
            Object at = ActivityThread.currentActivityThread();
            mPackages = (ArrayMap<String, WeakReference<Object>>)
                    ReflectUtils.getFieldValueQuietly(at, ActivityThread.class, "mPackages", true);
            final String key = plugin.getPackageName();
            // An existing entry for the package is kept rather than replaced; the LoadedApk is
            // wrapped in a WeakReference to match the map's value type.
            if (!mPackages.containsKey(key)) {
                mPackages.put(key, new WeakReference<Object>(plugin.getLoadedApk()));
                Log.d("iFlex.Handler", "handleReceiverMessage: set plugin's loadedApk into mPackages: "
                        + mPackages);
            }
        }
    }

    private void redirectActivity(Message msg) {
        Log.d("iFlex.Handler", "redirectActivity...");

        // ActivityClientRecord
        Object obj = msg.obj;

        Intent intent = (Intent) ReflectUtils.getFieldValueQuietly(obj, obj.getClass(), "intent", true);

        // Intents whose component is exactly the AppcompatStub class skip redirection; for all
        // others an empty target from getTarget means a normal host launch that passes through
        // unchanged.
        if (intent == null || intent.getComponent() == null
                || !intent.getComponent().getClassName().equals("com.iqiyi.iflex.AppcompatStub")) {
            final String target = ActivityThreadHelper.getTarget(intent);

            if (!TextUtils.isEmpty(target)) {
                Log.d("iFlex.Handler", "redirectActivity: -> plugin {" + target + "}");
                // Extras are unparcelled with the plugin's class loader rather than the
                // host's.
                if (PluginActivities.findPluginByActivity(target) != null) {
                    intent.setExtrasClassLoader(PluginActivities.findPluginByActivity(target).getClassLoader());
                }
                intent.putExtra("iflex_intent_key_register_in_plugin_only", true);
                // The redirecting flag is raised before the record is modified and
                // PluginActivities.endRedirect() runs after the swap, so the two bracket the
                // change.
                ActivityThreadHelper.setRedirecting(true);

                ActivityInfo targetActInfo = null;
                if (PluginActivities.activityInfos != null) {
                    targetActInfo = PluginActivities.activityInfos.get(target);
                } else {
                    Log.e("iFlex.Handler", "redirectActivity: No plugin activities loaded!");
                }

                // Falls back when no plugin infos are loaded or the target is absent from them.
                if (targetActInfo == null) {
                    Log.w("iFlex.Handler", "redirectActivity: Get null plugin ActivityInfo, it must be something wrong!");
                    targetActInfo = generateActivityInfo(obj, target);
                }

                // fix target activity theme for AppCompatActivity
                if (ActivityThreadHelper.isAppCompatActivity(target)) {
                    Log.d("iFlex.Handler", "redirectActivity: setup Theme.AppCompat for AppCompatActivity: "
                            + targetActInfo.name);
                    ActivityInfo activityInfo = (ActivityInfo) ReflectUtils.getFieldValueQuietly(obj,
                            obj.getClass(), "activityInfo", true);
                    if (activityInfo != null) {
                        final int theme_stub = activityInfo.getThemeResource();
                        final int theme_old = targetActInfo.getThemeResource();
                        // A zero stub theme means the stub declares none, so the plugin's own
                        // theme is kept.
                        if (theme_stub != 0) {
                            targetActInfo.theme = theme_stub;
                            Log.d("iFlex.Handler", "redirectActivity: "
                                    + "resolve theme of AppCompatActivity: old theme: "
                                    + "0x" + Integer.toHexString(theme_old)
                                    + ", apply stub activity theme: " + "0x" + Integer.toHexString(theme_stub));
                        }
                    }
                }

                // Swapping activityInfo before the handler processes the launch makes the system
                // create the activity with the plugin's info instead of the stub's.
                ReflectUtils.setFieldValue(obj, obj.getClass(), "activityInfo", targetActInfo);
                PluginActivities.endRedirect();
            }
        }
    }

    /**
     * Returns null when obj is null or target is empty; otherwise copies the stub record's
     * ActivityInfo, so its theme, flags and application info carry over, and only the name and
     * targetActivity become the plugin class.
     */
    static ActivityInfo generateActivityInfo(Object obj, String target) {
        Log.w("iFlex.Handler", "Generating a default ActivityInfo for plugin activity: " + target);
        ActivityInfo ai = null;
        if (obj != null && !TextUtils.isEmpty(target)) {
            ActivityInfo stubInfo = (ActivityInfo) ReflectUtils.getFieldValueQuietly(obj, obj.getClass(), "activityInfo", true);
            ai = new ActivityInfo(stubInfo);
            ai.name = target;
            ai.targetActivity = target;
        }

        return ai;
    }

    private void handleConfigurationChanged(Message msg) {
        configuration = (Configuration) msg.obj;
    }

    private boolean handleActivityConfigChanged(Message msg) {

        boolean handle = false;

        try {
            activityThread = ActivityThreadHelper.currentActivityThread();

            @SuppressWarnings("unchecked")
            Map<Object, Object> activities = (Map<Object, Object>) ReflectUtils.getFieldValue(activityThread,
                    activityThread.getClass(), "mActivities");

            Object obj = msg.obj;

            Object token;

            // Depending on the message shape, msg.obj is either the activity token itself or an
            // object holding it in an activityToken field.
            if(obj instanceof IBinder) {
                token = obj;
            }else {
                token = ReflectUtils.getFieldValue(obj, obj.getClass(), "activityToken");
            }

            // The token is the key of ActivityThread.mActivities, giving the record of the running
            // host stub.
            Object hostActivityRecord = activities.get(token);

            final String target = ActivityThreadHelper.getTarget(ActivityThreadHelper.getRecordIntent(hostActivityRecord));
            // Records whose intent names no plugin activity are left for the default handling.
            if (target == null) {
                return handle;
            }

            Activity targetActivity = (Activity) ReflectUtils.getFieldValue(hostActivityRecord, hostActivityRecord.getClass(), "activity");
            Configuration currentConfig = (Configuration) ReflectUtils.getFieldValue(targetActivity, Activity.class, "mCurrentConfig");

            if (this.configuration == null) {
                return handle;
            }

            // Configuration.diff returns a bit mask of changed fields; for example a rotation that
            // also resizes gives CONFIG_ORIENTATION | CONFIG_SCREEN_SIZE = 0x480.
            int diff = currentConfig.diff(this.configuration);

            if (diff == 0) {
                return handle;
            }

            // A target missing from PluginActivities.activityInfos throws here, and the catch turns that into false.
            int handled_config = PluginActivities.activityInfos.get(target).configChanges;

            // With configChanges = 0x80 (orientation only), diff 0x480 & ~0x80 = 0x400, which is
            // non-zero, so a relaunch follows; had configChanges been 0x480, the result would be 0
            // and the activity would handle the change itself.
            int unhandled_config = ~handled_config;

            // only changes the plugin activity doesn't declare itself are passed on
            handle = ((diff & unhandled_config) != 0);

            if (handle) {
                // The relaunch result becomes the return value, and true consumes the message so
                // the handler does not also deliver the change.
                handle = ActivityThreadHelper.relaunchActivity(targetActivity, activityThread, token);
            }
        } catch (Exception e) {
            // Any reflection or lookup failure ends as false, leaving the message to normal
            // processing.
            e.printStackTrace();
            handle = false;
        }

        return handle;
    }
}
