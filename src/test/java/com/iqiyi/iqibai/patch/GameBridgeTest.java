/*
 * Each test launches AppActivity, drives JSBridge methods through call or run, and reads back what
 * the app did: dataCenter events and other scripts taken from the bridge's log, toasts, dialogs,
 * started intents, notifications and files. settle alternates main-looper idles with GL-thread
 * no-ops, and call settles after every bridge call, so answers that pass between the UI and GL
 * threads are in the log before a test looks. installApp, apkServer and waitForDownload give tests
 * a fake installed app, a local HTTP server and polling for download progress.
 */
package com.iqiyi.iqibai.patch;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.iqiyi.iqibai.ddz.MyApplication;
import com.iqiyi.iqibai.ddz.R;
import com.iqiyi.iqibai.ddz.wxapi.UMWXEntryActivity;
import com.iqiyi.iqibai.ddz.wxapi.WXEntryActivity;
import com.iqiyi.iqibai.utils.FileUriUtil;
import com.iqiyi.webcontainer.commonwebview.CommonWebView;
import com.iqiyi.webcontainer.conf.CommonWebViewConfiguration;
import com.iqiyi.webcontainer.webview.QYWebviewCore;
import com.iqiyi.sdk.platform.GamePlatform;
import com.iqiyi.sdk.platform.GameUser;
import com.microquation.linkedme.android.LinkedME;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.pingback.PingbackManagerFactory;
import org.velreren.context.QyContext;
import org.velreren.net.HttpManager;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, then each job of the game's bridge, called the way the game's JS calls it (static
 * JSBridge calls on the GL thread); what comes back to the game is read from the engine stand-in's log of
 * evalString. GameCommon and the splash live once per process, so the start runs first (name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameBridgeTest {
    /**
     * The Robolectric application, used for system services and shadows; test a checks that it is
     * the app's own MyApplication class.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns AppActivity.instance rather than the controller's activity; call and settle post
     * through the same field, so the newest launch is what later bridge calls reach.
     */
    private static AppActivity launch(Intent intent) {
        Robolectric.buildActivity(AppActivity.class, intent).setup();
        return AppActivity.instance;
    }

    /** Calls into Java on the GL thread, as the game's JS does, and lets the answers settle. */
    @SuppressWarnings("unchecked")
    private static <T> T call(final Callable<T> js) throws Exception {
        // The result or a thrown Throwable goes into one reference, and the latch tells the test
        // thread that the GL thread is done.
        final AtomicReference<Object> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        AppActivity.instance.runOnGLThread(() -> {
            try {
                result.set(js.call());
            } catch (Throwable t) {
                result.set(t);
            }
            done.countDown();
        });
        // Fails the test if the GL thread has not run the call within ten seconds.
        assertTrue(done.await(10, SECONDS));
        // A throw on the GL thread is rethrown here, so the failure shows up in the test rather
        // than on another thread.
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        // Settling before returning means events the call posted back to the game are logged by
        // the time the caller reads them.
        settle();
        return (T) result.get();
    }

    private static void run(final Runnable js) throws Exception {
        // Adapts a void bridge call to call, returning null.
        call(() -> { js.run(); return null; });
    }

    private static void settle() throws Exception {
        // Four passes, each idling the main looper and then waiting for a no-op to run on the GL
        // thread; a chain such as GL call, then UI work, then a script back on GL finishes within
        // them.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch gl = new CountDownLatch(1);
            AppActivity.instance.runOnGLThread(gl::countDown);
            assertTrue(gl.await(10, SECONDS));
        }
    }

    /** The arguments of each app.dataCenter event sent to the game's JS, in order. */
    private static List<String> events(String event) throws Exception {
        settle();
        List<String> args = new ArrayList<>();
        // Example: the logged script
        // app.dataCenter.fire(app.dataCenter.NETWORK_CONNECT_TYPE_CHANGED, '1'); leaves ", '1'"
        // after the key, and '1' is added; a fire with no arguments adds an empty string.
        String key = "app.dataCenter.fire(app.dataCenter." + event;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            int at = item.msg.indexOf(key);
            if (at >= 0 && item.msg.endsWith(");")) {
                String rest = item.msg.substring(at + key.length(), item.msg.length() - 2);
                // Requiring an empty rest or a comma next keeps one event name from matching a
                // longer name that begins with it.
                if (rest.isEmpty() || rest.startsWith(", ")) args.add(rest.isEmpty() ? "" : rest.substring(2));
            }
        }
        return args;
    }

    /**
     * Every logged script, in the order the bridge sent it.
     */
    private static List<String> scripts() throws Exception {
        settle();
        List<String> s = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) s.add(item.msg);
        return s;
    }

    private static void installApp(String pkg) {
        // Installs a package with a pkg.Main activity filtered for MAIN and LAUNCHER, so both
        // installed-app checks and launch-intent lookups find it.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void a_startSetsUpTheLibrariesShowsTheGameAndWatchesTheNetwork() throws Exception {
        // The application and the libraries it starts are checked before any activity exists.
        assertTrue(app instanceof MyApplication);
        assertNotNull(HttpManager.getInstance().getContext());
        assertNotNull(PingbackManagerFactory.getPingbackManager("base"));
        assertNotNull(TTAdSdk.getAdManager());
        assertNotNull(LinkedME.getInstance());
        AppActivity activity = launch(null);

        // The engine view sits two levels under the content frame, as the first child of its first
        // child.
        View engine = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(engine instanceof Cocos2dxGLSurfaceView);
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashScreen && splash.isShowing());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // 1024 is the request code that test j later answers through onRequestPermissionsResult.
        assertEquals(1024, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Settling here lets the first broadcast be handled while the Wi-Fi info is still set.
        settle();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Arrays.asList("'1'", "'0'"), events("NETWORK_CONNECT_TYPE_CHANGED"));

        // The back key is handed to the game as an event with no arguments, and the activity stays
        // open.
        activity.onBackPressed();
        assertEquals(Arrays.asList(""), events("NATIVE_BACK_PRESSED"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void b_handshakeHandsTheLaunchMessageAndChannelToTheGame() throws Exception {
        // The VIEW intent's query, room=it's, becomes the launch message handed to the game.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("ddz://open?room=it's")));
        run(JSBridge::initNative);
        // methodIsExist answers by method name: userLogin exists on the bridge, an unknown name
        // does not.
        assertTrue(call(() -> JSBridge.methodIsExist("userLogin")));
        assertFalse(call(() -> JSBridge.methodIsExist("noSuchMethod")));
        run(JSBridge::appInitComplete);
        List<String> sent = scripts();
        assertEquals("window.is_iqiyi_android_sdk = true;", sent.get(0));
        // The apostrophe in the query is escaped as \' so the single-quoted JS string stays
        // closed.
        assertTrue(sent.get(1).contains("app.externalMsg = 'room=it\\'s';"));
        assertTrue(sent.get(2).contains("app.channelId= 'pps_test';"));
        Dialog report = ShadowDialog.getLatestDialog();
        // appInitComplete also shows a CustemSplashScreen, which hideCustemSplashScreen then
        // dismisses.
        assertTrue(report instanceof CustemSplashScreen && report.isShowing());

        run(JSBridge::hideCustemSplashScreen);
        assertFalse(report.isShowing());
    }

    @Test
    public void c_deviceIdentity() throws Exception {
        AppActivity activity = launch(null);
        // venderIdOld returns a canonical UUID string, checked by a round trip through
        // UUID.fromString, and the same value on a second call.
        String uuid = call(JSBridge::venderIdOld);
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertEquals(uuid, call(JSBridge::venderIdOld));
        // venderId is the QyContext ID computed for the activity.
        assertEquals(QyContext.getQiyiIdV2(activity), call(JSBridge::venderId));

        // without READ_PHONE_STATE: zeros, and a toast (shown from the UI thread, not the GL thread)
        assertEquals("00000000000000000000000000000000000000000", call(JSBridge::getIMEI));
        assertEquals("游戏需要打开获取手机信息的权限，否则将无法正常游戏！", ShadowToast.getTextOfLatestToast());
        // After the grant and a device id set on the telephony shadow, getIMEI returns that id
        // instead of zeros.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertEquals("860000000000001", call(JSBridge::getIMEI));

        assertEquals("1.0", call(JSBridge::getVersionName));
        // Robolectric's device counts as an emulator, and LinkedMe's id stays the same across
        // calls.
        assertTrue(call(JSBridge::isAndroidEmulator));
        String lm = call(JSBridge::getLinkedMeDeviceId);
        assertEquals(lm, call(JSBridge::getLinkedMeDeviceId));
        // launch(null) carries no launch intent, and the answer is false.
        assertFalse(call(JSBridge::isLaunchFromGameCenter));
    }

    @Test
    public void d_signInFailsUntilAnAccountIsThenSucceeds() throws Exception {
        launch(null);
        // With no account set, login fails with a result code in the message.
        run(JSBridge::userLogin);
        assertEquals(Arrays.asList("'登录失败，resultCode=0'"), events("NATIVE_LOGIN_FAILED"));

        GameUser user = new GameUser();
        user.uid = "u1";
        user.name = "ann";
        user.sign = "s1";
        user.nickName = "An'n";
        user.isAdult = "1";
        user.phone = "13800000000";
        user.timestamp = "1700000000";
        // The account lives on the GamePlatform singleton, so the finally below clears it for the
        // tests that follow.
        GamePlatform.getInstance().setAccount(user);
        try {
            run(JSBridge::userLogin);
            // Success arguments run uid, name, sign, timestamp, then 'iqiyi', '0' and the uid
            // again.
            assertEquals(Arrays.asList("'u1', 'ann', 's1', '1700000000','iqiyi','0','u1'"), events("NATIVE_LOGIN_SUCCESS"));
            // The account info is JSON inside a JS string, so the apostrophe in An'n arrives as
            // \'.
            assertTrue(events("NATIVE_USERACCOUNT_INFO").get(0).contains("\"nickName\":\"An\\'n\""));
            assertEquals(Arrays.asList("'0','0'"), events("NATIVE_USERACCOUNT_IS_GAME_VIP"));

            run(JSBridge::iqyUserLogout);
            assertEquals(Arrays.asList(""), events("NATIVE_ACCOUNT_LOGOUT"));
        } finally {
            GamePlatform.getInstance().setAccount(null);
        }
    }

    @Test
    public void e_paymentIsAnsweredUnpaid() throws Exception {
        launch(null);
        run(() -> JSBridge.userPayment("12", "role7", 600, "data", "order1"));
        assertEquals(Arrays.asList("'充值失败，result=0'"), events("NATIVE_PURCHASE_FAILED"));
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        // The platform's log joins role and server: role7 and server 12 give role7@ppsmobile_s12,
        // followed by the order id.
        assertTrue(ShadowLog.getLogsForTag("GamePlatform").get(0).msg.contains("role7@ppsmobile_s12 order order1"));
        run(JSBridge::gameBuyIQIYIVip);
        // gameBuyIQIYIVip also ends in a failed purchase event, making two.
        assertEquals(2, events("NATIVE_PURCHASE_FAILED").size());
    }

    @Test
    public void f_weChatInfoComesBackEncrypted() throws Exception {
        AppActivity activity = launch(null);
        // Sets WeChat's app id for the bridge; wx123 is what the WeChat intent later carries as
        // appid.
        run(() -> JSBridge.UmengSetPlaform("WEIXIN", "wx123", "secret"));
        assertFalse(call(JSBridge::isInstallWX));
        run(() -> JSBridge.getPlatformInfo("42"));
        // Without WeChat installed, the info request is answered at once with two zeros.
        assertEquals(Arrays.asList("'0','0'"), events("GET_WXPLATFORM_INFO_NOTIFY"));

        installApp("com.tencent.mm");
        assertTrue(call(JSBridge::isInstallWX));
        run(() -> JSBridge.getPlatformInfo("42"));
        // With WeChat installed, the same request starts WeChat with the registered app id.
        Intent toWeChat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("wx123", toWeChat.getStringExtra("appid"));

        // WeChat answers through the app's <package>.wxapi.WXEntryActivity, which hands over to Umeng
        Intent answer = new Intent().putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("openid", "o1").putExtra("unionid", "un1").putExtra("name", "Ann").putExtra("iconurl", "http://i/a.png");
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
        assertTrue(entry.isFinishing());
        Intent toUmeng = shadowOf(entry).getNextStartedActivity();
        assertEquals(UMWXEntryActivity.class.getName(), toUmeng.getComponent().getClassName());
        // Creating the Umeng activity delivers the login answer, which produces the second info
        // event.
        Robolectric.buildActivity(UMWXEntryActivity.class, toUmeng).create();

        List<String> info = events("GET_WXPLATFORM_INFO_NOTIFY");
        // Arguments are success flag, cipher text and icon URL; Base64 text has no commas, so
        // splitting on commas keeps them apart.
        String[] args = info.get(1).split(",");
        assertEquals("'1'", args[0]);
        assertEquals("'http://i/a.png'", args[2]);
        // The cipher text is Base64 of DES/ECB/PKCS5 output keyed by the UTF-8 bytes of the
        // des_key resource.
        byte[] key = app.getString(R.string.des_key).getBytes(StandardCharsets.UTF_8);
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        String plain = new String(des.doFinal(Base64.decode(args[1].replace("'", ""), Base64.NO_WRAP)), StandardCharsets.UTF_8);
        // The plain text joins icon URL, name, union id and the 42 passed to getPlatformInfo with
        // bars.
        assertEquals("http://i/a.png|Ann|un1|42", plain);
        assertTrue(call(JSBridge::isAuthorizeWX));
    }

    @Test
    public void g_sharePlatformChecksAskThePackageManager() throws Exception {
        launch(null);
        // Both WEIXIN and WEIXIN_CIRCLE turn true once the WeChat package is installed; QQ and
        // SINA stay false with their apps absent.
        assertFalse(call(() -> JSBridge.isUmengSharePlatformInstall("WEIXIN")));
        installApp("com.tencent.mm");
        assertTrue(call(() -> JSBridge.isUmengSharePlatformInstall("WEIXIN")));
        assertTrue(call(() -> JSBridge.isUmengSharePlatformInstall("WEIXIN_CIRCLE")));
        assertFalse(call(() -> JSBridge.isUmengSharePlatformInstall("QQ")));
        assertFalse(call(() -> JSBridge.isUmengSharePlatformInstall("SINA")));
    }

    @Test
    public void h_deepLinkIsCreatedAndOpenedIntoTheGame() throws Exception {
        launch(null);
        run(JSBridge::appInitComplete);
        // The third argument is put in front of the created link, so pre: shows up before the
        // https URL.
        run(() -> JSBridge.linkedMeShare("1", "room=7", "pre:", "Join", "", "", "", ""));
        String created = events("NATIVE_LINKEDME_LINK_CREATE_SUCCESS").get(0);
        assertTrue(created.startsWith("'pre:https://"));
        // Strips the leading quote with the prefix and the trailing quote, leaving the bare link
        // to open with.
        String link = created.substring("'pre:".length(), created.length() - 1);

        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // Opening the link hands over to MiddleActivity, which the test then creates from this
        // intent.
        Intent handOver = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(MiddleActivity.class.getName(), handOver.getComponent().getClassName());
        Robolectric.buildActivity(MiddleActivity.class, handOver).create();

        List<String> clicked = events("NATIVE_LINKEDME_LINK_CLICKED");
        assertEquals(1, clicked.size());
        assertTrue(clicked.get(0).startsWith("'1', 'room=7', '{"));
        // The details are JSON inside a JS string, so their quotes arrive escaped.
        assertTrue(clicked.get(0).contains("\\\"channel\\\":\\\"微信\\\""));
        assertTrue(clicked.get(0).contains("\\\"isNewUser\\\":true"));

        // a link that carries only a type (no carryData) is delivered too
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://lkme.example/t1?linkedme=1&cp_type=2")));
        Robolectric.buildActivity(MiddleActivity.class, shadowOf((android.app.Application) app).getNextStartedActivity()).create();
        clicked = events("NATIVE_LINKEDME_LINK_CLICKED");
        assertEquals(2, clicked.size());
        assertTrue(clicked.get(1).startsWith("'2', "));
    }

    @Test
    public void i_pushAliasAndLocalNotification() throws Exception {
        AppActivity activity = launch(null);
        run(() -> JSBridge.setJPushAlias("player_7"));
        run(() -> JSBridge.setJPushAlias("not an alias"));
        List<String> results = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPushSdk")) results.add(item.msg);
        // Alias results are read from the JPushSdk log rather than from events; containsAll leaves
        // their order open.
        assertTrue(results.containsAll(Arrays.asList("setAliasCallback 0", "setAliasCallback 6003")));

        // Shown with notification id 77, which the NotificationManager shadow is then asked for.
        LocalPushNotificationBuilder.getInstance().showLocalNotification(101, "title", "content", 77, System.currentTimeMillis());
        settle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(77);
        assertEquals("title", shadowOf(n).getContentTitle().toString());
        assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
        // Auto-cancel is set, so tapping the notification removes it.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        LocalPushNotificationBuilder.getInstance().clearAllNotifications();
        assertEquals(0, shadowOf(nm).size());

        assertTrue(call(JSBridge::isNotificationOpened));
        // Opens the app's details page in system settings, named by a package URI.
        run(JSBridge::openNotificationSetting);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.iqiyi.iqibai.ddz", settings.getDataString());
    }

    @Test
    public void j_gdtRewardVideoStartsOnlyOnceThePermissionsAreGranted() throws Exception {
        AppActivity activity = launch(null);
        // Before the 1024 permission request is answered, loading fails and showing sends no
        // event.
        assertFalse(call(JSBridge::GDTloadAD));
        run(JSBridge::GDTShowAD);
        assertEquals(0, events("GDT_REWARDVIDEO_SHOW_NOTIFY").size());

        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // 0 is PackageManager.PERMISSION_GRANTED, so both permissions count as granted.
        activity.onRequestPermissionsResult(1024, asked, new int[]{0, 0});
        assertTrue(call(JSBridge::GDTloadAD));
        assertEquals(Arrays.asList("'1'"), events("GDT_REWARDVIDEO_LOAD_SUCC"));
        assertEquals(Arrays.asList("'2'"), events("GDT_REWARDVIDEO_CACHED_SUCC"));
        run(JSBridge::GDTShowAD);
        assertEquals(Arrays.asList("'1'", "'2'"), events("GDT_REWARDVIDEO_SHOW_NOTIFY"));
        assertEquals(Arrays.asList("'1'"), events("GDT_REWARDVIDEO_NEED_REWARD"));
    }

    @Test
    public void k_pangleRewardVideo() throws Exception {
        launch(null);
        run(() -> JSBridge.TTADRewardLoadAD("", "u1"));
        assertEquals(Arrays.asList("'0','40006','code id is empty'"), events("TTAD_REWARD_REWARDVIDEO_SHOW_NOTIFY"));
        // events reads the whole log, so clearing it keeps the refusal above out of the lists read
        // below.
        ShadowLog.clear();
        run(() -> JSBridge.TTADRewardLoadAD("901", "u1"));
        assertEquals(Arrays.asList("'3'"), events("TTAD_REWARD_REWARDVIDEO_LOAD_SUCC"));
        // a second show in the same GL call finds the ad already shown: one show, no crash
        run(() -> { JSBridge.TTADRewardShowAD(); JSBridge.TTADRewardShowAD(); });
        assertEquals(Arrays.asList("'2'"), events("TTAD_REWARD_REWARDVIDEO_SHOW_NOTIFY"));
        // need-reward is sent once, matching the single show.
        assertEquals(Arrays.asList("'1','1'"), events("TTAD_REWARD_REWARDVIDEO_NEED_REWARD"));
    }

    @Test
    public void l_pangleExpressAdPopupReportsShowClickAndCloseOnce() throws Exception {
        launch(null);
        run(() -> JSBridge.TTADExpressLoadAD(1, "", 300, 0));
        assertEquals(Arrays.asList("'40006','code id is empty'"), events("TTAD_EXPRESS_USER_ERROR"));

        run(() -> JSBridge.TTADExpressLoadAD(1, "902", 300, 0));
        assertEquals(Arrays.asList("'4'", "'2'"), events("TTAD_EXPRESS_USER_OPERATION"));
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.button_close).performClick();
        assertEquals(Arrays.asList("'0'"), events("TTAD_EXPRESS_NEED_REWARD"));

        // Cleared so the second popup's operations and rewards are read on their own.
        ShadowLog.clear();
        run(() -> JSBridge.TTADExpressLoadAD(2, "903", 300, 0));
        popup = ShadowDialog.getLatestDialog();
        ((LinearLayout) popup.findViewById(R.id.container_framelayout)).getChildAt(0).performClick();
        assertEquals(Arrays.asList("'4'", "'2'", "'1'"), events("TTAD_EXPRESS_USER_OPERATION"));
        assertEquals(Arrays.asList("'1'"), events("TTAD_EXPRESS_NEED_REWARD"));
    }

    /** The game opens a page (on the GL thread); the page screen starts from the intent it sent. */
    private static CommonWebView openPage(AppActivity activity, String url) throws Exception {
        // the page opens from the context that IQiYiWebview keeps from the first launch in this process
        IQiYiWebview.getInstance().init(activity);
        // Returns true once the page intent is sent; test m shows that an empty URL gives false.
        assertTrue(call(() -> JSBridge.callShowWebviewByParam(url, "Help", "", true, false, true, View.VISIBLE, false, false, false)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), started.getComponent().getClassName());
        // Writing the configuration to a Parcel and reading it back through CREATOR gives the page
        // a copy made by the class's Parcel code rather than the game's own object.
        Parcel parcel = Parcel.obtain();
        started.getParcelableExtra(CommonWebView.CONFIGURATION).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        started.putExtra(CommonWebView.CONFIGURATION, CommonWebViewConfiguration.CREATOR.createFromParcel(parcel));
        CommonWebView page = Robolectric.buildActivity(CommonWebView.class, started).setup().get();
        // Idle so work the page posted while starting has run before callers look.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** What the page's bridge script does for WebBridge.invoke(action, data, callback); returns the answer. */
    private static String pageCalls(CommonWebView page, String action, String data) throws Exception {
        // The object the page registered with its WebView under JS_INTERFACE, found through the
        // WebView shadow.
        Object bridge = shadowOf(page.getWebview()).getJavascriptInterface(QYWebviewCore.JS_INTERFACE);
        Method invoke = bridge.getClass().getMethod("invoke", String.class);
        // setAccessible lets the reflective call go through even when the bridge's class is not
        // public.
        invoke.setAccessible(true);
        // Builds the same JSON message the page script sends: action, data as raw JSON, and
        // callbackId cb.
        invoke.invoke(bridge, "{\"action\":\"" + action + "\",\"data\":" + data + ",\"callbackId\":\"cb\"}");
        settle();
        // The answer is the last script evaluated, a WebBridge._callback for cb.
        return shadowOf(page.getWebview()).getLastEvaluatedJavascript();
    }

    @Test
    public void m_webPageOpensFromTheGame() throws Exception {
        AppActivity activity = launch(null);
        assertFalse(call(() -> JSBridge.callShowWebviewByParam("", "t", "", true, false, true, 0, false, false, false)));
        CommonWebView page = openPage(activity, "http://game.example/help");
        // The page loads the given URL with a query appended.
        assertTrue(shadowOf(page.getWebview()).getLastLoadedUrl().startsWith("http://game.example/help?"));
        assertEquals("Help", page.getNavigationBar().mTitleLabel.getText().toString());
        // The game activity is given the enter_left animation as the page opens.
        assertEquals(R.anim.enter_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void n_pageBridgesForWeChatInfoShareAndClose() throws Exception {
        AppActivity activity = launch(null);
        CommonWebView page = openPage(activity, "http://game.example/share");
        assertEquals("window.WebBridge._callback(\"cb\",{\"data\":{\"res\":\"0\",\"desc\":\"0\"},\"result\":0},true);",
                pageCalls(page, "JSBRIDGE_DEF_PLATFORMINFO", "{}"));

        installApp("com.tencent.mm");
        String data = "{\"title\":\"t\",\"desc\":\"d\",\"link\":\"http://game.example/s\",\"imgUrl\":\"\",\"shareType\":\"2\"}";
        // Share type 2 answers at once with res 2 and result 1, before WeChat has replied; the
        // share's outcome comes later as a second callback for the same id.
        assertEquals("window.WebBridge._callback(\"cb\",{\"data\":{\"flag\":\"开始分享\",\"res\":\"2\"},\"result\":1},true);",
                pageCalls(page, "JSBRIDGE_DEF_SHARE", data));
        Intent toWeChat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getPackage());
        assertTrue(toWeChat.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://game.example/s"));
        // WeChat's share answer (type 2) reaches Umeng through the app's WXEntryActivity
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", 0)).create().get();
        Robolectric.buildActivity(UMWXEntryActivity.class, shadowOf(entry).getNextStartedActivity()).create();
        // Settling lets the Umeng result reach the page, whose last evaluated script is then the
        // success callback.
        settle();
        assertEquals("window.WebBridge._callback(\"cb\",{\"data\":{\"res\":\"1\",\"desc\":\"分享成功\"},\"result\":1},true);",
                shadowOf(page.getWebview()).getLastEvaluatedJavascript());

        pageCalls(page, "JSBRIDGE_DEF_CLOSE", "{}");
        assertTrue(page.isFinishing());
        assertEquals(AppActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void n_pageSharesThroughTheShareModuleAndHearsTheResult() throws Exception {
        AppActivity activity = launch(null);
        CommonWebView page = openPage(activity, "http://game.example/share");
        installApp("com.tencent.mm");
        // JSBRIDGE_SHARE goes through the share module; its WeChat intent's text is exactly the
        // description, without the link that JSBRIDGE_DEF_SHARE appended.
        pageCalls(page, "JSBRIDGE_SHARE", "{\"title\":\"t\",\"desc\":\"come and play\",\"link\":\"http://game.example/s\"}");
        Intent toWeChat;
        do { // the start's permission request may come first
            toWeChat = shadowOf(activity).getNextStartedActivity();
        } while (!"com.tencent.mm".equals(toWeChat.getPackage()));
        assertEquals("come and play", toWeChat.getStringExtra(Intent.EXTRA_TEXT));
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", 0)).create().get();
        Robolectric.buildActivity(UMWXEntryActivity.class, shadowOf(entry).getNextStartedActivity()).create();
        settle();
        // The share result reaches this page as a javascript: URL load.
        assertEquals("javascript:jsBridgeInterface('status:share',0)", shadowOf(page.getWebview()).getLastLoadedUrl());
    }

    /** Serves /<name>.apk from 127.0.0.1: a 20000-byte body; after its first 8192 bytes it waits for hold. */
    private static HttpServer apkServer(final CountDownLatch hold) throws Exception {
        // Port 0 lets the system pick a free port, which tests read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // a "chunked" package comes without its length
            ex.sendResponseHeaders(200, ex.getRequestURI().getPath().startsWith("/chunked") ? 0 : 20000);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[8192]);
                out.flush();
                // With a latch of count 0 this returns at once; a held latch stops the body at
                // 8192 bytes for up to ten seconds.
                hold.await(10, SECONDS);
                out.write(new byte[20000 - 8192]);
            } catch (Exception e) {
                // the client went away
            }
        });
        // A thread pool keeps a held response from stalling the server's other requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static List<String> waitForDownload(String status) throws Exception {
        // Polls up to 500 times, 20 ms apart plus the settle inside events, for an event whose
        // arguments begin with status, then returns the whole list freshly read.
        for (int i = 0; i < 500; i++) {
            for (String e : events("DOWNAPKFILE_PROCESS_NOTIFY")) {
                if (e.startsWith(status)) return events("DOWNAPKFILE_PROCESS_NOTIFY");
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no download event " + status);
    }

    @Test
    public void o_apkIsDownloadedInstalledOpenedAndDeleted() throws Exception {
        AppActivity activity = launch(null);
        HttpServer server = apkServer(new CountDownLatch(0));
        try {
            final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
            run(() -> JSBridge.downloadApkFile(url, "k1", "com.example.game"));
            List<String> progress = waitForDownload("'1'");
            // Progress arguments are status, key, total bytes and bytes so far; the first report
            // already knows the 20000 total.
            assertTrue(progress.get(0).startsWith("'0','k1','20000','"));
            // The last progress report is 20000 of 20000, right before the done event.
            assertEquals("'0','k1','20000','20000'", progress.get(progress.size() - 2));
            assertEquals("'1','k1','完成下载'", progress.get(progress.size() - 1));
            File apk = new File(FileUriUtil.getDownLoadPath(activity), "game.apk");
            assertEquals(20000, apk.length());
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installer gets a content URI under the app's fileprovider authority, not a file
            // path.
            assertEquals("content://com.iqiyi.iqibai.ddz.fileprovider/download/game.apk", install.getDataString());
            // With the full file present and the package not installed, isDownloadOver gives 1;
            // once installed it gives -2, and for a package name with no download it gives -1.
            assertEquals(1, (int) call(() -> JSBridge.isDownloadOver(url, "com.example.game", 20000)));

            installApp("com.example.game");
            assertTrue(call(() -> JSBridge.isPackageInstall("com.example.game")));
            assertEquals(-2, (int) call(() -> JSBridge.isDownloadOver(url, "com.example.game", 20000)));
            run(() -> JSBridge.openApk(url, "com.example.game"));
            // openApk deletes the downloaded file and launches the installed package.
            assertFalse(apk.exists());
            assertEquals("com.example.game", shadowOf((android.app.Application) RuntimeEnvironment.getApplication())
                    .getNextStartedActivity().getComponent().getPackageName());
            assertEquals(-1, (int) call(() -> JSBridge.isDownloadOver(url, "com.other.game", 20000)));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void o_apkOfUnknownLengthIsDownloadedToo() throws Exception {
        AppActivity activity = launch(null);
        HttpServer server = apkServer(new CountDownLatch(0));
        try {
            final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/chunked.apk";
            run(() -> JSBridge.downloadApkFile(url, "k3", "com.example.chunked"));
            // With no length sent, the download still ends in the done event and writes every
            // byte.
            waitForDownload("'1'");
            assertEquals(20000, new File(FileUriUtil.getDownLoadPath(activity), "chunked.apk").length());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void p_cancelledDownloadIsReportedOnce() throws Exception {
        launch(null);
        CountDownLatch hold = new CountDownLatch(1);
        HttpServer server = apkServer(hold);
        try {
            final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/slow.apk";
            run(() -> JSBridge.downloadApkFile(url, "k2", "com.example.slow"));
            // Waits until the download has 8192 of 20000 bytes, where the server holds back the
            // rest.
            waitForDownload("'0','k2','20000','8192'");
            run(() -> JSBridge.cancelDownloadApkFile(url, "k2"));
            // The server is released only after the cancel, so the download is still mid-body when
            // cancelled.
            hold.countDown();
            Thread.sleep(500);
            run(() -> JSBridge.cancelDownloadApkFile(url, "k2"));
            List<String> ends = new ArrayList<>();
            // Progress events are dropped so only end events are compared.
            for (String e : waitForDownload("'3'")) if (!e.startsWith("'0'")) ends.add(e);
            // the user's cancel once, then the second cancel finds nothing to cancel
            assertEquals(Arrays.asList("'2','k2','取消下载成功'", "'3','k2','取消下载成功失败'"), ends);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void p_downloadsOlderThanTheGivenAgeAreDeleted() throws Exception {
        AppActivity activity = launch(null);
        File dir = FileUriUtil.getDownLoadPath(activity);
        File old = new File(dir, "old.apk");
        File recent = new File(dir, "recent.apk");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // old is dated 5 seconds back; with 2 as the age, it is deleted while the file made just
        // now is kept.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 5000));
        assertTrue(call(() -> JSBridge.deleteDownloadPath(2)));
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void q_clipboard() throws Exception {
        launch(null);
        // An empty clipboard reads as an empty string.
        assertEquals("", call(JSBridge::clipboardToString));
        run(() -> JSBridge.stringToClipboard("房间 7"));
        assertEquals("房间 7", call(JSBridge::clipboardToString));
    }

    @Test
    public void r_vibrate() throws Exception {
        launch(null);
        run(JSBridge::vibrator);
        // The Vibrator shadow records the duration of the last vibration.
        assertEquals(400, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void s_backFromTheBackgroundTheGameResumesOnce() throws Exception {
        // Built through the controller rather than launch, so the test can pause, stop and restart
        // the same activity.
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup().pause().stop();
        // Cleared so only the lifecycle steps after the restart are in the log.
        ShadowLog.clear();
        game.restart().resume();
        List<String> steps = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) steps.add(item.msg);
        assertEquals(Arrays.asList("onRestart", "onStart", "onResume"), steps);
    }
}
