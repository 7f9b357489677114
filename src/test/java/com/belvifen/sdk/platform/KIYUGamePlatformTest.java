/*
 * Calls initPlatform three times as the device state changes. Without storage permission it starts
 * PermissionCheckActivity; with permission but no plugin APK in the files directory, login is not
 * passed on. With the APK copied in, init loads it, sets the SDK version and routes logout and
 * payment to the plugin's OpenController.
 */
package com.belvifen.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.gamesdk.tw.controller.OpenController;
import com.iqiyi.sdk.platform.GamePlatformConstans;
import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.PermissionCheckActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The region game platform: permission first, then its plugin loaded and every call handed to the plugin's API. */
@RunWith(RobolectricTestRunner.class)
public class KIYUGamePlatformTest {

    @Test
    public void pluginIsLoadedAndCallsGoToIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        GamePlatformInitListener listener = new GamePlatformInitListener() {
            public void onSuccess() { heard.add("ok"); }
            public void onFail(String msg) { heard.add("fail"); }
        };
        KIYUGamePlatform platform = KIYUGamePlatform.getInstance();

        platform.initPlatform(activity, "g1", false, listener);
        assertEquals(PermissionCheckActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        platform.initPlatform(activity, "g1", false, listener);
        // Login returns 10 here without reaching OpenController, whose final list holds no login.
        assertEquals(10, platform.kiyuUserLogin(activity, null));

        try (InputStream apk = getClass().getResourceAsStream("/kiyu-plugin.apk")) {
            // The platform looks for the plugin under this file name in the activity's files
            // directory.
            Files.copy(apk, new File(activity.getFilesDir(), "PPSGameSDK_tw.apk").toPath());
        }
        platform.initPlatform(activity, "g1", false, listener);
        assertEquals("4.6.1", GamePlatformConstans.SDKVERSION);
        platform.kiyuUserLogout(activity, null);
        platform.payment(activity, "s1", "r1", 60, "", null);
        // The three inits yield one fail and one ok, in that order.
        assertEquals("[fail, ok]", heard.toString());
        // This reads the test's own static list, so it passes only if the plugin's calls land on
        // this same OpenController class.
        assertEquals("[init g1, logout, pay 60]", OpenController.calls.toString());
    }
}
