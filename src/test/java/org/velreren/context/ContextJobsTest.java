/*
 * Checks the context library's static helpers under Robolectric: device ids and their file backup,
 * process and app info, persisted area mode, common URL parameters, deep-link attribution, carrier
 * lookup, package detection and the keep-screen-on counter. Because the library holds its results
 * in static fields, setUp wipes them with resetContextState before each test. Some tests call it
 * again midway to imitate a new process that must rebuild its state from preferences or files.
 * QyContextProviderTest reuses the same reset.
 */
package org.velreren.context;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.mode.AreaMode;
import org.velreren.context.mode.ModeContext;
import org.velreren.context.utils.ApkInfoUtil;
import org.velreren.context.utils.DeepLinkUtil;
import org.velreren.context.utils.DeviceUtils;
import org.velreren.context.utils.OperatorUtil;
import org.velreren.context.utils.QyIdUtils;
import org.velreren.context.utils.ScreenLockHelper;
import org.velreren.context.utils.UrlAppendCommonParamTool;
import org.velreren.context.utils.openudid.OpenUDID_manager;

/** The context library's jobs: ids, app info, area mode, URL parameters, deep links, carrier, package. */
@RunWith(RobolectricTestRunner.class)
public class ContextJobsTest {

    private Application app;

    /** The library keeps its state in statics, which outlive one test's application. */
    static void resetContextState() throws Exception {
        // Every static field that is neither final nor primitive in these four classes is set to
        // null; primitives are skipped because Field.set with null throws for them.
        for (Class<?> c : new Class<?>[]{QyContext.class, DeviceUtils.class, QyIdUtils.class, OpenUDID_manager.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        ((Map<?, ?>) ReflectionHelpers.getStaticField(QyContext.class, "mIdCaches")).clear();
        // ModeContext is not in the loop's class list, so its cached area mode and package name
        // are reset by field name.
        ReflectionHelpers.setStaticField(ModeContext.class, "sAreaMode", null);
        ReflectionHelpers.setStaticField(ModeContext.class, "packageName", "");
    }

    @Before
    public void setUp() throws Exception {
        resetContextState();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void deviceIdsAreCachedAndKeptInTheEncryptedFile() throws Exception {
        // Storage access lets the id backup under the public Downloads directory be written.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String idfv = QyContext.getIDFV(app);
        assertTrue(idfv, idfv.matches("[0-9a-f]{32}"));
        assertEquals(idfv, SharedPreferencesFactory.get(app, "VALUE_IDFV_INFO", ""));

        QyContext.saveQyIdV2(app, "0123456789ABCDEF0123456789ABCDEF");
        File secIds = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".secIds");
        // Saving a QyId v2 leaves exactly one entry in the hidden .secIds folder.
        assertEquals(1, secIds.list().length);

        // a fresh process with its preferences gone still finds the id in the encrypted file
        resetContextState();
        // Clearing the default preferences file removes the copies stored above, so the next read
        // can only come from .secIds.
        app.getSharedPreferences(SharedPreferencesFactory.DEFAULT_SP_NAME, 0).edit().clear().commit();
        assertEquals("0123456789ABCDEF0123456789ABCDEF", QyContext.getQiyiIdV2(app));
        // Only the IDFV's format is checked after the wipe, not that it equals the earlier value.
        assertTrue(QyContext.getIDFV(app).matches("[0-9a-f]{32}"));
    }

    @Test
    public void appAndProcessInfo() throws Exception {
        // Under Robolectric the single process carries the package name, so it also counts as the
        // main process.
        assertEquals(app.getPackageName(), QyContext.getCurrentProcessName(app));
        assertTrue(QyContext.isMainProcess(app));
        // The ':plugin1' suffix is accepted but ':plugin12' is rejected even though it starts with
        // the same text, so the check is not a prefix match.
        assertTrue(QyContext.isPluginProcess("com.x:plugin1", "com.x"));
        assertFalse(QyContext.isPluginProcess("com.x:plugin12", "com.x"));
        assertEquals("ddz_android", QyContext.getAppChannelKey());
        assertFalse(QyContext.isGoogleChannel());
        assertTrue(QyContext.getResolution(app).matches("\\d+\\*\\d+"));
        // Versions compare part by part as numbers: 8.10 against 8.9 compares 10 with 9 and is
        // greater, where a string compare would put '1' before '9'.
        assertTrue(QyContext.compareAppVersion("8.10", "8.9") > 0);

        // Reinstalling the package's own PackageInfo with a new versionName shows getClientVersion
        // follows what the package manager reports.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionName = "2.3.1";
        shadowOf(app.getPackageManager()).installPackage(info);
        assertEquals("2.3.1", QyContext.getClientVersion(app));
    }

    @Test
    public void persistedAreaModeDrivesLanguageAndRegion() throws Exception {
        // With no mode saved, the defaults are China mode, China IP and zh_CN.
        assertTrue(ModeContext.isChinaMode());
        assertTrue(ModeContext.isChinaIp());
        assertEquals("zh_CN", ModeContext.getSysLangString());

        // Saved with true, the mode outlives the static reset below: every getter still answers
        // for TW mode, so it is read back from storage.
        ModeContext.setAreaMode(new AreaMode.Builder().mode(AreaMode.TW_MODE).lang(AreaMode.LANG_TW).build(), true);
        resetContextState();
        assertTrue(ModeContext.isTaiwanMode());
        assertEquals("zh_TW", ModeContext.getSysLangString());
        assertEquals("tw", ModeContext.getAreaModeString());
        assertEquals("tw_t", ModeContext.getPingbackMode());
    }

    @Test
    public void commonParametersAreAppendedToAUrl() {
        // The URL's own page=2 survives, the common parameters are added, qyid matches getQiyiId,
        // and province_id comes out as 2007 when the URL has none.
        String url = UrlAppendCommonParamTool.appendCommonParams("http://iface2.example/list?page=2", app, 3);
        Uri uri = Uri.parse(url);
        assertEquals("2", uri.getQueryParameter("page"));
        assertEquals("ddz_android", uri.getQueryParameter("app_k"));
        assertEquals(QyContext.getQiyiId(app), uri.getQueryParameter("qyid"));
        assertEquals("10.0", uri.getQueryParameter("api_v"));
        assertEquals("zh_CN", uri.getQueryParameter("lang"));
        assertEquals("cn", uri.getQueryParameter("app_lm"));
        assertEquals("GPhone", uri.getQueryParameter("secure_p"));
        assertEquals("2007", uri.getQueryParameter("province_id"));

        // The second entry point adds its own set, which also carries api_v, and pps comes out as
        // 0 here.
        String base = UrlAppendCommonParamTool.appendCommonParamsToUrl(app, "http://iface2.example/a", 0);
        assertEquals("10.0", Uri.parse(base).getQueryParameter("api_v"));
        assertEquals("0", Uri.parse(base).getQueryParameter("pps"));
    }

    @Test
    public void aParameterTheUrlAlreadyCarriesIsReplaced() {
        // A key the URL already has gets its value swapped in place, with b=2 and the parameter
        // order kept.
        assertEquals("http://h.example/p?app_k=new&b=2",
                UrlAppendCommonParamTool.appendUrlQueryParam("http://h.example/p?app_k=old&b=2", "app_k", "new"));
        // Common parameters do not all behave alike: the URL's lang=en is replaced, leaving one
        // lang, while its province_id=9 is kept over the default.
        String url = UrlAppendCommonParamTool.appendCommonParams("http://h.example/p?lang=en&province_id=9", app, 3);
        Uri uri = Uri.parse(url);
        assertEquals("zh_CN", uri.getQueryParameter("lang"));
        assertEquals(1, uri.getQueryParameters("lang").size());
        assertEquals("9", uri.getQueryParameter("province_id"));
    }

    @Test
    public void deepLinkLaunchAttribution() {
        // A deep link yields ftype, subtype and link_id in that order; a link with another scheme
        // gives three empty strings rather than null.
        assertArrayEquals(new String[]{"27", "push", "9"},
                DeepLinkUtil.getThirdPartLaunchSource("iqiyi://mobile/home?ftype=27&subtype=push&link_id=9"));
        assertArrayEquals(new String[]{"", "", ""}, DeepLinkUtil.getThirdPartLaunchSource("other://mobile/home?ftype=27"));

        // A web link opened with a search app's android-app referrer is attributed as 27 and 191
        // with an empty link id.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.iqiyi.com/v_1.html"))
                .putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.google.android.googlequicksearchbox"));
        Activity fromSearch = Robolectric.buildActivity(Activity.class, web).get();
        assertArrayEquals(new String[]{"27", "191", ""}, DeepLinkUtil.getThirdPartLaunchSource(fromSearch));

        // getLaunchReferrer decodes the referrer parameter and drops its query, so ?x=1 is gone
        // from the result.
        Intent withReferrer = new Intent(Intent.ACTION_VIEW,
                Uri.parse("iqiyi://mobile/home?referrer=" + Uri.encode("https://news.example/a/b?x=1")));
        assertEquals("https://news.example/a/b",
                DeepLinkUtil.getLaunchReferrer(Robolectric.buildActivity(Activity.class, withReferrer).get()));
    }

    @Test
    public void carrierDetection() {
        // Without READ_PHONE_STATE the lookup answers UNKNOWN.
        assertEquals(OperatorUtil.OPERATOR.UNKNOWN, OperatorUtil.getOperatorTypeV2(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission granted, the SIM operator code decides which constant comes back.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        assertEquals(OperatorUtil.OPERATOR.China_Unicom, OperatorUtil.getOperatorTypeV2(app));

        // A stored operator_id takes precedence: the answer changes although the SIM still reports
        // the same code.
        app.getSharedPreferences(SharedPreferencesFactory.DEFAULT_SP_NAME, 0).edit().putInt("operator_id", 3).commit();
        assertEquals(OperatorUtil.OPERATOR.China_Telecom, OperatorUtil.getOperatorTypeV2(app));
    }

    @Test
    public void packageIdentity() {
        // The test app's own package passes isQiyiPackage and fails isPpsPackage, while
        // hasQiyiAppInstalled looks for a separately installed package named QIYI_PACKAGE_NAME.
        assertTrue(ApkInfoUtil.isQiyiPackage(app));
        assertFalse(ApkInfoUtil.isPpsPackage(app));
        assertFalse(ApkInfoUtil.hasQiyiAppInstalled(app));

        PackageInfo other = new PackageInfo();
        other.packageName = ApkInfoUtil.QIYI_PACKAGE_NAME;
        // A bare PackageInfo carrying only that package name is enough for the check to succeed.
        shadowOf(app.getPackageManager()).installPackage(other);
        assertTrue(ApkInfoUtil.hasQiyiAppInstalled(app));
    }

    @Test
    public void keepScreenOnIsTrackedBySource() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        int source = ScreenLockHelper.SOURCE_PLAYER;
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        // Adds are counted for SOURCE_PLAYER, and isScreenOn reports whether that source still
        // holds one.
        ScreenLockHelper.addOrClearFlag(activity, true, source);
        ScreenLockHelper.addOrClearFlag(activity, true, source);
        assertTrue(ScreenLockHelper.isScreenOn(source));
        assertTrue((activity.getWindow().getAttributes().flags & keepOn) != 0);
        // the flag stays while an add is still held, and goes with the last clear
        ScreenLockHelper.addOrClearFlag(activity, false, source);
        assertTrue((activity.getWindow().getAttributes().flags & keepOn) != 0);
        ScreenLockHelper.addOrClearFlag(activity, false, source);
        assertFalse((activity.getWindow().getAttributes().flags & keepOn) != 0);

        ScreenLockHelper.addOrClearFlag(activity, true, source);
        // forceClearFlag drops the source's hold at once, however many adds were made.
        ScreenLockHelper.forceClearFlag(source);
        assertFalse(ScreenLockHelper.isScreenOn(source));
    }
}
