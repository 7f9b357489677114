/*
 * Drives the common bridge actions through a real CommonWebView the way a page script would, and
 * checks each answer that reaches the page's callback. Each test opens a page with
 * open(game(PAGE)) and sends an action with call. call clears the last evaluated script, hands the
 * message to the WebView's Java bridge object and idles the main looper, and answer then parses
 * the callback script. Dialogs are answered with tap, bus modules are replaced by recording stubs
 * from module, and the calendar provider, sensors, broadcasts and bound services come from
 * Robolectric shadows. Shared state such as the passport account, registered modules and a system
 * property is put back in finally blocks. The FileProvider root cache is emptied after each test.
 */
package com.iqiyi.webcontainer;

import static com.iqiyi.webcontainer.WebPageTest.*;
import static com.iqiyi.webcontainer.WebServerJobsTest.request;
import static com.iqiyi.webcontainer.WebServerJobsTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.iqiyi.passportsdk.PassportLiteActivity;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.qywebcontainer.R;
import com.iqiyi.webcontainer.commonwebview.CommonOnLineServiceActivity;
import com.iqiyi.webcontainer.commonwebview.CommonWebView;
import com.iqiyi.webcontainer.commonwebview.QYWebViewCoreBridgerAgentCallbackImp;
import com.iqiyi.webcontainer.commonwebview.resclient.CommonHelpCommonResClient;
import com.iqiyi.webcontainer.interactive.CommonWebViewClient;
import com.iqiyi.webcontainer.utils.CommonWebViewHelper;
import com.iqiyi.webcontainer.view.WNotSupportMWJumpActivity;
import com.iqiyi.webcontainer.webview.QYWebviewCore;
import com.qiyi.baselib.vivoinstaller.IServiceInterface;
import com.qiyi.baselib.vivoinstaller.PackageData;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.velreren.basecore.storage.StorageCheckor;
import org.velreren.basecore.widget.commonwebview.WebViewConfiguration;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.plugincenter.exbean.OnLineInstance;
import org.velreren.video.module.plugincenter.exbean.PluginCenterExBean;
import org.velreren.video.module.plugincenter.exbean.state.InstalledState;

/** A page's calls of the common bridge actions (CommonJsBridge), as the page script makes them. */
@RunWith(RobolectricTestRunner.class)
public class CommonJsBridgeTest {

    /**
     * The application from prepare(), new for each test; it supplies the package name, the device
     * id, system services and the shadow that records activities started from the application
     * context.
     */
    Application app;

    @Before
    public void setUp() {
        // The same preparation WebPageTest uses; the shared callback instance is then given the
        // common actions, which each test below calls by name.
        app = prepare();
        // as the app's start does (AppActivity)
        QYWebViewCoreBridgerAgentCallbackImp.getInstance().registerCommonJsBridge();
    }

    /** FileProvider keeps the roots it has read for good; each test has directories of its own. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static map in the support FileProvider, reached by reflection. Left
        // filled, a later test's content URIs would be built from roots read under an earlier
        // test's directories. If the field were renamed, getDeclaredField would throw and every
        // test here would fail.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The answer the page's callback got last. */
    static JSONObject answer(QYWebviewCore web) throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // For window.WebBridge._callback("cb1",{"data":{"n":7},"result":1},true); the text between
        // the first comma and the last is {"data":{"n":7},"result":1}. An empty script would
        // throw, because indexOf gives -1, and a comma in the callback id would cut the JSON
        // short.
        return new JSONObject(js.substring(js.indexOf(',') + 1, js.lastIndexOf(',')));
    }

    static JSONObject call(CommonWebView page, String action, String data) throws Exception {
        // The last evaluated script is emptied first, so an empty value afterwards means the
        // action gave the page no answer. call then returns null instead of re-reading an older
        // callback.
        page.getWebview().evaluateJavascript("", null);
        pageCalls(page.getWebview(), action, data);
        return shadowOf(page.getWebview()).getLastEvaluatedJavascript().isEmpty() ? null : answer(page.getWebview());
    }

    /** The user taps a button of the dialog on screen. */
    static void tap(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs whatever the button's handler posted to the main thread before the test checks the
        // effect; the latest dialog must be an AlertDialog or the cast fails.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A module on the bus that keeps what it is sent and answers get requests with answer. */
    static List<Object> module(String name, final Object answer) {
        // Every request from getDataFromModule and the three send forms is recorded in arrival
        // order, so callers can pick requests by index. Host-process gets are answered but not
        // recorded, and the callback form never calls back.
        final List<Object> sent = new ArrayList<>();
        ModuleManager.getInstance().registerModule(name, new ICommunication() {
            public Object getDataFromModule(Object request) { sent.add(request); return answer; }
            public Object getDataFromHostProcessModule(Object request) { return answer; }
            public void sendDataToModule(Object request) { sent.add(request); }
            public void sendDataToModule(Object request, Callback callback) { sent.add(request); }
            public void sendDataToHostProcessModule(Object request) { sent.add(request); }
        });
        return sent;
    }

    @Test
    public void signInFromAPageSendsItToItsReturnUrl() throws Exception {
        CommonWebView page = open(game(PAGE));
        String login = "{\"returnUrl\":\"" + PAGE + "#after\"}";
        try {
            // with no account named, the sign-in screen returns unsigned and the page stays
            call(page, "JSBRIDGE_LOGIN", login);
            // The first login starts the sign-in screen. Setting it up with no account leaves the
            // passport module's get for request 100 answering false.
            Intent screen = shadowOf(page).getNextStartedActivity();
            assertEquals(PassportLiteActivity.class.getName(), screen.getComponent().getClassName());
            Robolectric.buildActivity(PassportLiteActivity.class, screen).setup();
            assertFalse((Boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(100)));

            // With an account set, the sign-in screen completes; idling then lets the page load
            // its returnUrl and answer result 1.
            PassportLiteActivity.setAccount(new UserInfo());
            call(page, "JSBRIDGE_LOGIN", login);
            Robolectric.buildActivity(PassportLiteActivity.class, shadowOf(page).getNextStartedActivity()).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PAGE + "#after", shadowOf(page.getWebview()).getLastLoadedUrl());
            assertEquals(1, answer(page.getWebview()).getInt("result"));
            // back on the page nothing else is loaded
            page.getWebcorePanel().onResume();
            assertEquals(PAGE + "#after", shadowOf(page.getWebview()).getLastLoadedUrl());
            // The next-url slot on the shared callback instance is empty, so the resume did not
            // reload and nothing is carried into a later test.
            assertNull(QYWebViewCoreBridgerAgentCallbackImp.getInstance().getNextUrl());
        } finally {
            // Runs even when an assertion fails, so the account set above does not stay in the
            // static passport state that later tests share.
            PassportLiteActivity.setAccount(null);
            ModuleManager.getInstance().getPassportModule().sendDataToModule(PassportExBean.obtain(300));
        }
    }

    @Test
    public void queriesAnswerThePage() throws Exception {
        CommonWebView page = open(game(PAGE));
        JSONObject init = call(page, "JSBRIDGE_INIT_PAGE", "{}");
        assertEquals(1, init.getInt("result"));
        // Signed out, the init answer carries the device id and type but no P00003 key;
        // JSBRIDGE_GET_DEVICEID returns the same id.
        assertEquals(QyContext.getQiyiIdV2(app), init.getJSONObject("data").getString("deviceId"));
        assertEquals("GPhone", init.getJSONObject("data").getString("deviceType"));
        assertFalse(init.getJSONObject("data").has("P00003"));
        JSONObject ids = call(page, "JSBRIDGE_GET_DEVICEID", "{}").getJSONObject("data");
        assertEquals(QyContext.getQiyiIdV2(app), ids.getString("deviceId"));
        // a signed-in user's account goes along
        UserInfo user = new UserInfo();
        user.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        user.setLoginResponse(new UserInfo.LoginResponse());
        user.getLoginResponse().setUserId("42");
        // A bean holding a logged-in user with id 42 is sent to the passport module. The next init
        // answer carries that id under P00003 and a P00002 object with isvip false, and a login
        // request answers "have login" instead of opening the sign-in screen.
        PassportExBean signIn = PassportExBean.obtain(300);
        signIn.userInfo = user;
        ModuleManager.getInstance().getPassportModule().sendDataToModule(signIn);
        try {
            init = call(page, "JSBRIDGE_INIT_PAGE", "{}").getJSONObject("data");
            assertEquals("42", init.getString("P00003"));
            assertFalse(init.getJSONObject("P00002").getBoolean("isvip"));
            assertEquals("have login", call(page, "JSBRIDGE_LOGIN", "{}").getString("msg"));
        } finally {
            // The same bean, now with no user, is sent again in finally so the signed-in state
            // does not leak into other tests.
            signIn.userInfo = null;
            ModuleManager.getInstance().getPassportModule().sendDataToModule(signIn);
        }
        // The app's own package is installed, so appinstallstatus is true. Without a scheme the
        // action answers result 0 with the message "package is null".
        JSONObject installed = call(page, "JSBRIDGE_STATUS_APP", "{\"scheme\":\"" + app.getPackageName() + "\"}");
        assertTrue(installed.getJSONObject("data").getBoolean("appinstallstatus"));
        JSONObject noPackage = call(page, "JSBRIDGE_STATUS_APP", "{}");
        assertEquals(0, noPackage.getInt("result"));
        assertEquals("package is null", noPackage.getString("msg"));
    }

    @Test
    public void pageRunsItsScreen() throws Exception {
        CommonWebView page = open(game(PAGE));
        call(page, "JSBRIDGE_SET_TITLE", "{\"title\":\"Prizes\"}");
        assertEquals("Prizes", page.getNavigationBar().mTitleLabel.getText().toString());
        // an ad page opens in the web screen by its action
        call(page, "JSBRIDGE_LOAD_PAGE", "{\"page\":\"webview\",\"param\":{\"isAd\":\"1\",\"url\":\"http://ad.example/\"}}");
        Intent ad = shadowOf(page).getNextStartedActivity();
        // The intent is resolved through the package manager and must land on CommonWebView. The
        // ad address travels as mLoadUrl of the WebViewConfiguration stored under CONFIGURATION.
        assertEquals(CommonWebView.class.getName(), app.getPackageManager().resolveActivity(ad, 0).activityInfo.name);
        assertEquals("http://ad.example/", ((WebViewConfiguration) ad.getParcelableExtra("CONFIGURATION")).mLoadUrl);
        // a web page asked for with nothing to open opens nothing
        call(page, "JSBRIDGE_LOAD_PAGE", "{\"page\":\"webview\"}");
        assertNull(shadowOf(page).getNextStartedActivity());
        // a page opened by route tells the page it opened, an unknown route that it was not found
        assertEquals(1, call(page, "JSBRIDGE_OPEN_URL", "{\"url\":\"iqiyi://router/common_webview\"}").getInt("result"));
        assertEquals("pageNotFound", call(page, "JSBRIDGE_OPEN_URL", "{\"url\":\"iqiyi://router/none\"}").getString("data"));
        // Closing sets RESULT_OK, echoes the token t1 back in the result intent and finishes the
        // screen.
        call(page, "JSBRIDGE_CLOSE_PAGE", "{\"result\":\"RESULT_OK\",\"token\":\"t1\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("t1", shadowOf(page).getResultIntent().getStringExtra("token"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageOpensAndInstallsApps() throws Exception {
        CommonWebView page = open(game(PAGE));
        // The own package opens: result 1, and an activity in that package is started. An unknown
        // package answers openapp 5 instead.
        JSONObject opened = call(page, "JSBRIDGE_OPEN_APP", "{\"scheme\":\"" + app.getPackageName() + "\"}");
        assertEquals(1, opened.getInt("result"));
        assertEquals(app.getPackageName(), shadowOf(page).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(5, call(page, "JSBRIDGE_OPEN_APP", "{\"scheme\":\"com.example.none\"}").getJSONObject("data").getInt("openapp"));
        // a package the page had downloaded before is installed, and the page hears when it is
        File apk = new File(StorageCheckor.getInternalStorageCacheDir(app, "app/download"), "webApp/com.example.game.apk");
        // The file must sit at the cache dir app/download, under webApp/<scheme>.apk. An empty
        // file is enough for the download action to answer downloadapp 2.
        apk.getParentFile().mkdirs();
        new FileOutputStream(apk).close();
        String game = "{\"scheme\":\"com.example.game\",\"url\":\"http://cdn.example/g.apk\"}";
        assertEquals(2, call(page, "JSBRIDGE_DOWNLOAD_APP", game).getJSONObject("data").getInt("downloadapp"));
        call(page, "JSBRIDGE_INSTALL_APP", game);
        // The install intent is started from the application, not the page, so it is read from the
        // application's shadow. Its data is a content URI rather than a file path.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The PACKAGE_ADDED broadcast names the package as package:com.example.game. Idling
        // delivers it, after which the page's last answer has installapp true.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer(page.getWebview()).getJSONObject("data").getBoolean("installapp"));
    }

    @Test
    public void pluginIsDownloadedAndPageHearsWhenInstalled() throws Exception {
        // The stub answers every get with false, and its record lets the test reach the observer
        // the download action hands to the module.
        List<Object> sent = module(ModuleManager.PLUGIN_CENTER, false);
        try {
            CommonWebView page = open(game(PAGE));
            // The download action gives no answer at once; the page hears later through the
            // observer.
            assertNull(call(page, "JSBRIDGE_DOWNLOAD_PLUGIN", "{\"scheme\":\"com.example.plugin\"}"));
            // Requests are recorded in order: whatever comes first at index 0, then the observer
            // request with action 117, then the download request with action 104 for the scheme's
            // package.
            PluginCenterExBean observe = (PluginCenterExBean) sent.get(1);
            PluginCenterExBean download = (PluginCenterExBean) sent.get(2);
            assertEquals(117, observe.action);
            assertEquals(104, download.action);
            assertEquals("com.example.plugin", download.packageName);
            OnLineInstance plugin = new OnLineInstance();
            plugin.packageName = "com.example.plugin";
            plugin.mPluginState = new InstalledState();
            // A plugin with the same package name in an installed state is one the observer cares
            // about. Reporting its change and idling makes the page's answer carry downloadplugin
            // true.
            assertTrue(observe.observer.careAbout(plugin));
            observe.observer.onPluginStateChanged(plugin);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(answer(page.getWebview()).getJSONObject("data").getBoolean("downloadplugin"));
        } finally {
            // Registering null under the plugin center name means later tests do not reach this
            // stub.
            ModuleManager.getInstance().registerModule(ModuleManager.PLUGIN_CENTER, null);
        }
    }

    /** The system calendar provider, in memory. */
    public static class Calendars extends ContentProvider {
        /**
         * In-memory database made in onCreate, with one table for each first path segment of the
         * calendar content URIs the tests use.
         */
        SQLiteDatabase db;

        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names follow CalendarContract's, so both the action's inserts and the test's
            // getColumnIndex lookups find them; most columns are untyped, which SQLite accepts.
            db.execSQL("CREATE TABLE calendars(_id INTEGER PRIMARY KEY, name, account_name, account_type, calendar_displayName,"
                    + " visible, calendar_access_level, sync_events, calendar_timezone, ownerAccount, canOrganizerRespond)");
            db.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                    + " dtstart INTEGER, dtend INTEGER, hasAlarm, allDay, eventTimezone, deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE reminders(_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method)");
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The first path segment picks the table: Events.CONTENT_URI reads events and
            // Reminders.CONTENT_URI reads reminders. Grouping and having are not supported.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI with the new row id appended, for example .../events/1. db.insert
            // gives -1 on failure, which would come back as .../-1.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(uri.getPathSegments().get(0), null, values)));
        }

        /**
         * Delete and update change nothing and report 0 rows, so rows only ever accumulate within
         * one test.
         */
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        public String getType(Uri uri) { return null; }
    }

    /**
     * Times are in seconds: the event runs from 2000000000 to 2000003600, one hour, and the alert
     * falls 1800 seconds before the start.
     */
    static final String EVENT = "{\"code\":\"c7\",\"allday\":\"0\",\"startdate\":\"2000000000\",\"enddate\":\"2000003600\","
            + "\"alertdate\":\"1999998200\",\"title\":\"Final\",\"description\":\"Table 3\"}";

    @Test
    public void calendarSubscriptionAddsAnEventOnceTheUserAllowsIt() throws Exception {
        // Registers the provider under the calendar authority, so the action's inserts and the
        // test's queries share one database.
        Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
        CommonWebView page = open(game(PAGE));
        // an unreadable date is answered as a failure
        assertEquals("0", call(page, "JSBRIDGE_ADD_EVENT_CALENDAR", EVENT.replace("\"2000000000\"", "\"\""))
                .getJSONObject("data").getString("result"));
        // A valid event first shows a dialog; the positive button goes on to request read and
        // write calendar permission.
        call(page, "JSBRIDGE_ADD_EVENT_CALENDAR", EVENT);
        tap(AlertDialog.BUTTON_POSITIVE);
        String[] calendar = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        assertArrayEquals(calendar, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(calendar);
        // Grants both permissions and calls back with request code 100 and two results of 0,
        // PERMISSION_GRANTED, which lets the action add the event.
        page.onRequestPermissionsResult(100, calendar, new int[]{0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", answer(page.getWebview()).getJSONObject("data").getString("result"));
        try (Cursor event = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
             Cursor reminder = app.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, null, null, null, null)) {
            assertTrue(event.moveToFirst());
            assertEquals("Final", event.getString(event.getColumnIndex("title")));
            // Seconds become milliseconds: 2000000000 × 1000 = 2000000000000.
            assertEquals(2000000000000L, event.getLong(event.getColumnIndex("dtstart")));
            assertTrue(reminder.moveToFirst());
            // The reminder's minutes come from start minus alert: (2000000000 − 1999998200) / 60 =
            // 30.
            assertEquals(30, reminder.getInt(reminder.getColumnIndex("minutes")));
        }
        // the same event again is not added twice
        call(page, "JSBRIDGE_ADD_EVENT_CALENDAR", EVENT);
        try (Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, events.getCount());
        }
    }

    @Test
    public void refusedCalendarSubscribesBySmsAtTheMarketingServer() throws Exception {
        // Two responses are queued and served in order: the first answers code A00000 with a rule
        // id, the second code E00001.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":\"A00000\",\"data\":{\"ruleId\":\"9\"}}"));
        server.enqueue(new MockResponse().setBody("{\"code\":\"E00001\"}"));
        // Port 0 picks any free port on the loopback address. The system property points the
        // action's marketing requests at this server and is cleared in finally.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("velreren.marketing.url", server.url("/api/process.action").toString());
        try {
            CommonWebView page = open(game(PAGE));
            // Each pass refuses the calendar, types a number into the dialog and confirms. The
            // first response yields result 2, the second result 0.
            for (String expected : new String[]{"2", "0"}) {
                call(page, "JSBRIDGE_ADD_EVENT_CALENDAR", EVENT);
                tap(AlertDialog.BUTTON_NEGATIVE);
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.phone_num_edittext)).setText("13800000000");
                // Emptied before confirming, so the wait below waits for this pass's answer
                // instead of seeing the previous one.
                page.getWebview().evaluateJavascript("", null);
                tap(AlertDialog.BUTTON_POSITIVE);
                // takeRequest blocks until the SMS request reaches the server; it carries the
                // event code c7 as interfaceCode and the typed number as uid.
                RecordedRequest sms = server.takeRequest();
                assertEquals("c7", sms.getRequestUrl().queryParameter("interfaceCode"));
                assertEquals("13800000000", sms.getRequestUrl().queryParameter("uid"));
                // The answer comes only after the server's response, not during the tap, so the
                // test polls until a script has been evaluated.
                waitFor(() -> !shadowOf(page.getWebview()).getLastEvaluatedJavascript().isEmpty());
                assertEquals(expected, answer(page.getWebview()).getJSONObject("data").getString("result"));
            }
        } finally {
            System.clearProperty("velreren.marketing.url");
            // Shut down even when a check fails, so the port is released.
            server.shutdown();
        }
    }

    @Test
    public void gyroscopeReportsToThePageUntilStopped() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A gyroscope is added to the shadow sensor manager before the page opens, so the open
        // action has a sensor to listen to.
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        CommonWebView page = open(game(PAGE));
        call(page, "JSBRIDGE_OPEN_GYROSCOPE", "{}");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The reading's values 1, 2 and 3 come back as x, y and z; the check reads z = 3.0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{1, 2, 3}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3.0, answer(page.getWebview()).getJSONObject("data").getDouble("z"), 0);
        assertEquals(1, call(page, "JSBRIDGE_STOP_GYROSCOPE", "{}").getInt("result"));
        // The stop answers result 1 and leaves no sensor listener registered.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void scanResultComesBackToThePage() throws Exception {
        // Camera permission is granted up front, so the scan goes straight to its jump screen
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CommonWebView page = open(game(PAGE));
        call(page, "JSBRIDGE_SCAN_QRCODE", "{}");
        Intent jump = shadowOf(page).getNextStartedActivity();
        assertEquals(WNotSupportMWJumpActivity.class.getName(), jump.getComponent().getClassName());
        // The jump intent carries PAGE_ID 1, and the jump screen finishes itself as soon as it is
        // set up.
        assertEquals(1, jump.getIntExtra("PAGE_ID", 0));
        assertTrue(Robolectric.buildActivity(WNotSupportMWJumpActivity.class, jump).setup().get().isFinishing());
        // The scan result returns as a local broadcast with the RESULT extra. Idling delivers it,
        // and the page's answer carries it as url.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.qiyi.video.scan.result.action").putExtra("RESULT", "http://x.example/"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://x.example/", answer(page.getWebview()).getJSONObject("data").getString("url"));
    }

    @Test
    public void videoCaptureOpensTheCameraOnceTheUserAllowsIt() throws Exception {
        CommonWebView page = open(game(PAGE));
        // Without camera permission the capture first asks for it. Device 1 comes out as
        // CAMERA_FACING 1 on the capture intent.
        call(page, "JSBRIDGE_OPEN_CAMERA_CAPTURE_VIDEO", "{\"device\":\"1\"}");
        String[] camera = {Manifest.permission.CAMERA};
        assertArrayEquals(camera, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        shadowOf(page).getNextStartedActivity(); // the system's permission screen
        shadowOf(app).grantPermissions(camera);
        // Request code 1338 with a grant result of 0 is the answer the action waits for; only then
        // is the capture intent started.
        page.onRequestPermissionsResult(1338, camera, new int[]{0});
        Intent capture = shadowOf(page).getNextStartedActivity();
        assertNotNull("the camera opens once allowed", capture);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        assertEquals(1, capture.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        // The capture is told to write to a content URI rather than a file path.
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    }

    @Test
    public void vivoStoreIsAskedToDownloadTheApp() throws Exception {
        final List<PackageData> asked = new ArrayList<>();
        // A service stub bound under the store's component name records every PackageData it is
        // handed; bindService on the application reaches it.
        ComponentName store = new ComponentName("com.bbk.appstore", "com.bbk.appstore.openinterface.OpenRemoteService");
        shadowOf(app).setComponentNameAndServiceForBindService(store, new IServiceInterface.Stub() {
            public void downloadApp(PackageData data) { asked.add(data); }
            public void insertSilentDownloadInfo(PackageData data) { asked.add(data); }
        });
        CommonWebView page = open(game(PAGE));
        JSONObject opened = call(page, "JSBRIDGE_OPEN_VIVO_APPSTORE", "{\"download_url\":\"http://cdn.example/v.apk\",\"icon_url\":\"i\","
                + "\"package_title\":\"V\",\"package_name\":\"com.example.v\",\"total_size\":10,\"package_id\":3,"
                + "\"package_version\":2,\"package_version_name\":\"1.0\"}");
        // The call answers result 1 at once. The service calls happen after idling: two records
        // arrive, and the first carries the package name.
        assertEquals(1, opened.getInt("result"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, asked.size());
        assertEquals("com.example.v", asked.get(0).mPackageName);
    }

    @Test
    public void absentModulesLeaveTheCallersOwnWay() throws Exception {
        CommonWebView page = open(game(PAGE));
        // With no plugin module, the status answers plugininstallstatus false. SYNC_DATA gives no
        // answer at all, so call returns null.
        assertFalse(call(page, "JSBRIDGE_STATUS_PLUGIN", "{\"scheme\":\"com.example.plugin\"}").getJSONObject("data").getBoolean("plugininstallstatus"));
        assertNull(call(page, "JSBRIDGE_SYNC_DATA", "{\"method\":\"get\",\"options\":{}}"));
        // OPEN_MAIN still finishes the page, and destroying the panel afterwards completes without
        // an exception.
        call(page, "JSBRIDGE_CLOSE_PAGE", "{\"result\":\"OPEN_MAIN\"}");
        assertTrue(page.isFinishing());
        page.getWebcorePanel().destroy();
    }

    @Test
    public void onlineServiceOpensByItsRouteWithCommonParameters() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper starts the online-service screen for this address. The screen appends the
        // common parameters after the existing query, so the loaded address continues with
        // &deviceId= and ends with &locale=zh-cn.
        CommonWebViewHelper.getInstance().explicitInvokeCommonOnLineServiceActivityWithParams(from,
                CommonOnLineServiceActivity.ONLINE_SERVICE_URL, "http://help.example/m/?entry=app-help");
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(CommonOnLineServiceActivity.class.getName(), started.getComponent().getClassName());
        CommonOnLineServiceActivity page = Robolectric.buildActivity(CommonOnLineServiceActivity.class, started).setup().get();
        String loaded = shadowOf(page.getWebview()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://help.example/m/?entry=app-help&deviceId="));
        assertTrue(loaded, loaded.endsWith("&locale=zh-cn"));
        // the help page's style sheets are served from the offline copies
        String css = "http://help.example/m/app.css";
        // Offline copies live in the internal data cache dir web, each file named by Uri.encode of
        // the full address without a query.
        try (FileOutputStream out = new FileOutputStream(new File(StorageCheckor.getInternalDataCacheDir(app, "web"), Uri.encode(css)))) {
            out.write("a{}".getBytes("UTF-8"));
        }
        CommonWebViewClient client = page.getWebcorePanel().getWebViewClient();
        // The request adds ?v=2 and still gets the stored a{}, so the query plays no part in
        // finding the copy.
        assertEquals("a{}", read(client.shouldInterceptRequest(page.getWebview(), request(css + "?v=2")).getData()));
    }

    @Test
    public void immersionHeaderGoesWhenThePageNavigatesOn() throws Exception {
        // Immersion mode is set on the builder before opening. At progress 30 with no history, the
        // close button, a private field read by reflection, sits directly in mOutterLayout.
        CommonWebView page = open(game(PAGE).setImmersionMode(true));
        QYWebviewCore web = page.getWebview();
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
        Field field = CommonWebView.class.getDeclaredField("imageViewRight");
        field.setAccessible(true);
        View close = (View) field.get(page);
        assertSame(page.mOutterLayout, close.getParent());
        // Once the WebView can go back and progress reaches 60, the navigation bar is shown and
        // the close button is taken out of the layout.
        shadowOf(web).setCanGoBack(true);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(View.VISIBLE, page.getNavigationBar().getVisibility());
        assertNull(close.getParent());
    }
}
