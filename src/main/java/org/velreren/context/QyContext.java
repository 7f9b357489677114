/*
 * Holds process-wide static state: the application context, device identifiers and process facts,
 * each kept in a lazily filled cache in front of a slower source. Context lookups go through
 * ensureContext, which falls back to the bound context or to the Application read from
 * ActivityThread by reflection. Device ids follow a memory, then SharedPreferences, then device
 * query chain. The sid and the three account ids come from the main process; other processes read
 * them through QyContextProvider, and a ContentObserver registered in those processes copies
 * changes back into the memory caches.
 */
package org.velreren.context;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.qiyi.baselib.security.MD5Algorithm;
import com.qiyi.baselib.utils.StringUtils;
import com.qiyi.baselib.utils.app.ApkUtil;
import com.qiyi.baselib.utils.device.DeviceUtil;
import com.qiyi.baselib.utils.ui.ScreenTool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.adapter.ContextProviderMgr;
import org.velreren.context.constants.AppConstants;
import org.velreren.context.error.ErrorHandler;
import org.velreren.context.mode.AreaMode;
import org.velreren.context.mode.ModeContext;
import org.velreren.context.property.QYProperties;
import org.velreren.context.provider.QyContextProvider;
import org.velreren.context.utils.DeviceUtils;
import org.velreren.context.utils.PlatformUtil;
import org.velreren.context.utils.QyIdUtils;
import org.velreren.context.utils.UrlAppendCommonParamTool;
import org.velreren.context.utils.openudid.OpenUDID_manager;
import org.velreren.video.DeviceId;

/**
 * app context instance
 * 
 */
public class QyContext
{

    private static final String TAG = "QyContext";

    /**
     * Memory cache for the ids under QYID_KEY, QYIDV2_KEY, AQYID_KEY and SID_KEY, written from any
     * thread by the getters and the observer; only non-empty values are put, which matters because
     * ConcurrentHashMap rejects null values.
     */
    private static final Map<String, String> mIdCaches = new ConcurrentHashMap<String, String>();

    /**
     * Set by bindContext or by the reflection fallback; read it through getAppContext so the
     * fallback runs while it is still null.
     */
    @Deprecated
    @SuppressLint("StaticFieldLeak")
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static Context sAppContext;

    private QyContext() {}

    /**
     * A null argument triggers the reflection fallback instead of clearing the field; otherwise
     * the application context is stored, so a short-lived context such as an Activity does not end
     * up in this static field, and the given context is kept only when it has no application
     * context.
     */
    public static void bindContext(Context context) {
        if (context == null) {
            DebugLog.w(TAG, "bindContext param context is null, just ignore");
            bindSystemContext();
            return;
        }
        Context appCtx = context.getApplicationContext();
        sAppContext = appCtx != null ? appCtx : context;
    }

    /**
     * Lazily falls back to the reflected Application; the result can still be null when reflection
     * fails or when the fallback was only posted to the main thread and has not run yet.
     */
    public static Context getAppContext() {
        if (sAppContext == null) {
            DebugLog.w(TAG, "QYContext#bindContext not called by app, use system context fallback");
            bindSystemContext();
        }
        return sAppContext;
    }

    /**
     * fall back to the Application held by ActivityThread, obtained by reflection
     */
    private static synchronized void bindSystemContext() {

        // The second check under the class lock keeps two racing callers from both running the
        // reflection.
        if (sAppContext != null) {
            DebugLog.v(TAG, "QyContext#sAppContext has initialized");
            return;
        }
        DebugLog.w(TAG, "try init QyContext#sAppContext by reflect ActivityThread");

        // Below API 18 and off the main thread, the lookup is posted to the front of the main
        // queue rather than run here, so sAppContext is set later and the current caller still
        // sees null.
        if (android.os.Build.VERSION.SDK_INT < 18 && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    getSystemContext();
                }
            });
        } else {
            getSystemContext();
        }
    }

    /**
     * Calls the hidden static ActivityThread.currentActivityThread() and then getApplication() on
     * its result by reflection; a null Application leaves sAppContext untouched, and each listed
     * reflection exception goes to ErrorHandler and yields null. It holds the same class lock as
     * bindSystemContext, getSid's block and registerContentObserver.
     */
    private static synchronized Context getSystemContext() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getDeclaredMethod("currentActivityThread");
            method.setAccessible(true);
            Object activityThread = method.invoke(null);
            Method application = activityThreadClass.getDeclaredMethod("getApplication");
            application.setAccessible(true);
            Application app = (Application) application.invoke(activityThread);
            if (app != null) {
                DebugLog.d(TAG, "getSystemContext() success from ActivityThread");
                sAppContext = app;
            }
            return app;
        } catch (ClassNotFoundException e) {
            ErrorHandler.handleError(e);
        } catch (NoSuchMethodException e) {
            ErrorHandler.handleError(e);
        } catch (IllegalAccessException e) {
            ErrorHandler.handleError(e);
        } catch (InvocationTargetException e) {
            ErrorHandler.handleError(e);
        }
        return null;
    }

    /**
     * Returns the caller's context when given, else the app context; in debug builds a missing app
     * context throws a RuntimeException, while other builds return null and let the caller meet
     * it.
     */
    private static Context ensureContext(Context outerContext) {
        if (outerContext != null) {
            return outerContext;
        }
        Context internalAppCtx = getAppContext();
        if (internalAppCtx == null) {
            if (DebugLog.isDebug()) {
                throw new RuntimeException("outerContext is null and sAppContext is null too");
            }
        }
        return getAppContext();
    }

    /**
     * Empty means not yet computed; the first non-empty result from ScreenTool is kept for the
     * rest of the process.
     */
    private static String mResolution = "";

    public static String getResolution(@Nullable Context context) {
        if (!StringUtils.isEmpty(mResolution)) {
            return mResolution;
        }
        mResolution = ScreenTool.getResolution(ensureContext(context), "*");
        return mResolution;
    }

    /**
     * Cached version name; setClientVersion replaces it, and setting it to empty makes the next
     * getClientVersion read the name from the package again.
     */
    private static String mClient_version = "";

    public static String getClientVersion(Context context) {
        if (!StringUtils.isEmpty(mClient_version)) {
            return mClient_version;
        }
        mClient_version = ApkUtil.getVersionName(ensureContext(context));
        return mClient_version;
    }

    public static void setClientVersion(String version) {
        mClient_version = version;
    }

    /**
     * Returns a constant from AppConstants, not a value read from the package.
     */
    public static String getHuiduVersion() {
        return AppConstants.KEY_QIYI_CLIENT_VERSION_FOR_HUIDU;
    }

    /**
     * get the channel key of apk
     *
     * @return channel key
     */
    public static String getAppChannelKey() {
        // The field is read again after QYProperties.init, which is how init can fill it; if init
        // leaves it empty, the empty key is returned and the next call runs init again.
        if (StringUtils.isEmpty(AppConstants.param_mkey_phone)) {
            QYProperties.getInstance().init(getAppContext());
        }
        return AppConstants.param_mkey_phone;
    }

    /**
     * True only when the channel key exactly equals PlatformUtil's key for the app context;
     * TextUtils.equals also treats two nulls as equal.
     */
    public static boolean isGoogleChannel() {
        Context context = getAppContext();
        String channelKey = getAppChannelKey();
        return TextUtils.equals(PlatformUtil.getGoogleChannelKey(context), channelKey);
    }

    /**
     * Compares dot-separated integer parts in order and returns the difference of the first
     * unequal pair, so the sign matters and the size does not: "8.10" against "8.9" gives 10 - 9 =
     * 1. Empty input, or a compared part that is not an integer, throws NumberFormatException.
     */
    public static int compareAppVersion(String curVersion, String baseVersion) throws NumberFormatException {

        if (TextUtils.isEmpty(curVersion) || TextUtils.isEmpty(baseVersion)) {
            throw new NumberFormatException("parameters can not be null");
        }
        // version is the same
        if (curVersion.equals(baseVersion)) {
            return 0;
        }

        String[] curSplits = curVersion.split("\\.");
        String[] baseSplits = baseVersion.split("\\.");

        // Trace: "8.1.2" against "8.1" returns 1 at index 2 because base has run out; "8.1"
        // against "8.1.2" leaves the loop and returns -1; "8.1.0" against "8.1" also returns 1,
        // since the extra zero is never parsed.
        for (int i = 0; i < curSplits.length; i++) {
            // curVersion is better than base version
            if (i > baseSplits.length - 1) {
                return 1;
            }
            int curVersionCode = Integer.parseInt(curSplits[i]);
            int baseVersionCode = Integer.parseInt(baseSplits[i]);
            if (curVersionCode != baseVersionCode) {
                return curVersionCode - baseVersionCode;
            }
        }
        return -1;
    }


    /**
     * Memory copy of the persisted IDFV; empty means not loaded yet.
     */
    private static String mIDFV = "";

    private static final String SP_IDFV_KEY = "VALUE_IDFV_INFO";

    /**
     * 用于记录客户端唯一性的CLIENTINFO，用于细化标识不同客户端
     * @param context,传入上下文
     * @return 返回IDFV标识
     */
    public static String getIDFV(@NonNull Context context) {
        context = ensureContext(context);
        // Order is memory, then SharedPreferences under SP_IDFV_KEY, then generateIDFV; a
        // generated value is stored in both places, so later calls and later process starts reuse
        // it even when it was random.
        if (!StringUtils.isEmpty(mIDFV)) {
            return mIDFV;
        }
        String idfv = SharedPreferencesFactory.get(context, SP_IDFV_KEY, "");
        if (!StringUtils.isEmpty(idfv)) {
            mIDFV = idfv;
            return idfv;
        }
        idfv = generateIDFV(context);
        mIDFV = idfv;
        SharedPreferencesFactory.set(context, SP_IDFV_KEY, idfv);
        return idfv;
    }

    /**
     * MD5-hashes the concatenation of IMEI, Android ID, MAC, model and manufacturer, so the value
     * stays the same while those inputs do; only when the trimmed concatenation is empty is a
     * random 16-character string hashed, and then getIDFV's persistence is what keeps it fixed.
     */
    private static String generateIDFV(@NonNull Context context) {
        context = ensureContext(context);
        String imei = getIMEI(context);
        String androidId = getAndroidId(context);
        String mac = getMacAddress(context);
        String model = android.os.Build.MODEL;
        String manufacturer = android.os.Build.MANUFACTURER;
        String idfv = "";
        String localIdfvInfo = imei + androidId + mac + model + manufacturer;
        idfv = localIdfvInfo.trim();
        if (StringUtils.isEmpty(idfv)) {
            idfv = getRandomString(16);
        }
        idfv = MD5Algorithm.md5(idfv, false);
        return idfv;
    }

    /**
     * Each character is drawn uniformly from the 62 digits and ASCII letters in str with
     * java.util.Random.
     */
    private static String getRandomString(int length) {
        String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        int range = str.length();
        for (int i = 0; i < length; i++) {
            sb.append(str.charAt(random.nextInt(range)));
        }
        return sb.toString();
    }

    /**
     * to get Android ID in the device
     */
    private static String mAndroidId = "";

    /**
     * Reads Settings.Secure.ANDROID_ID once; a SecurityException or a null result both become "",
     * and because the cache check treats "" as missing, those cases query Settings again on the
     * next call.
     */
    public static String getAndroidId(@NonNull Context context) {
        if (!StringUtils.isEmpty(mAndroidId)) {
            return mAndroidId;
        }

        try {
            context = ensureContext(context);
            mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (SecurityException se) {
            mAndroidId = "";
        }

        // never hand out null
        if (mAndroidId == null) {
            mAndroidId = "";
        }
        return mAndroidId;
    }

    private static String mIMEI = "";

    private static final String SP_IMEI_KEY = "VALUE_IMEI_INFO";

    /**
     * 移动设备识别码（imei），
     * @param context，传入上下文
     * @return 返回手机的IMEI号
     */
    public static String getIMEI(@NonNull Context context) {
        // Only a non-empty DeviceUtil result is cached and persisted; an empty one is returned as
        // is, and the device is asked again on the next call.
        if (!StringUtils.isEmpty(mIMEI)) {
            return mIMEI;
        }
        context = ensureContext(context);
        // Fetch from SP
        String imei = SharedPreferencesFactory.get(context, QyContext.SP_IMEI_KEY, "");
        if (!StringUtils.isEmpty(imei)) {
            mIMEI = imei;
            return imei;
        }
        // Fetch via DeviceUtil
        imei = DeviceUtil.getIMEI(context);
        if (!StringUtils.isEmpty(imei)) {
            mIMEI = imei;
            SharedPreferencesFactory.set(context, QyContext.SP_IMEI_KEY, imei);
        }
        return imei;
    }

    /**
     * 手机的Mac地址。
     */
    private static String mMacAddress = "";

    private static final String SP_MAC_ADDRESS_KEY = "VALUE_MAC_ADDRESS_INFO";

    /**
     * 获取手机的Mac地址。
     * @param context，传入上下文
     * @return 返回设备的Mac地址
     */
    public static String getMacAddress(Context context) {
        if (!StringUtils.isEmpty(mMacAddress)) {
            return mMacAddress;
        }
        context = ensureContext(context);
        // Fetch from SP
        String macAddress = SharedPreferencesFactory.get(context, QyContext.SP_MAC_ADDRESS_KEY, "");
        // A persisted MAC is reused only when it is non-empty and not contained in
        // DeviceUtil.FAILMAC; otherwise the device is queried and a non-empty answer overwrites
        // the stored value.
        if (!StringUtils.isEmpty(macAddress) && !DeviceUtil.FAILMAC.contains(macAddress)) {
            mMacAddress = macAddress;
            return macAddress;
        }
        // Fetch via DeviceUtil
        macAddress = DeviceUtil.getMacAddress(context);
        if (!StringUtils.isEmpty(macAddress)) {
            mMacAddress = macAddress;
            SharedPreferencesFactory.set(context, QyContext.SP_MAC_ADDRESS_KEY, macAddress);
        }
        return macAddress;
    }


    public static String getEncodedMacAddress(Context context) {
        // The default form returns the MD5 hash of the MAC.
        return getEncodedMacAddress(context, false);
    }

    /**
     * 把Mac生成hash值
     */
    public static String getEncodedMacAddress(Context context, boolean needUTF8Encode) {
        context = ensureContext(context);
        String macAddress = QyContext.getMacAddress(context);
        // With needUTF8Encode the raw MAC is only UTF-8 encoded by StringUtils; otherwise
        // MD5Algorithm.md5 hashes it. An empty MAC yields "" either way.
        if (!StringUtils.isEmpty(macAddress)) {
            return needUTF8Encode ? StringUtils.encodingUTF8(macAddress) : MD5Algorithm.md5(macAddress);
        }
        return "";
    }

    /**
     * Plain static flag read by isAllowMobile and written by setAllowMobile; it starts false.
     */
    private static boolean mAllowMobile = false;

    /**
     * Boxed so that null can mean not yet computed; once set it stays for the process.
     */
    private static Boolean sIsMainProcess = null;

    /**
     * 是否处在主进程中
     */
    public static boolean isMainProcess(Context context) {
        if (sIsMainProcess == null) {
            context = ensureContext(context);
            // wrapper
            Context baseLineContext = ContextProviderMgr.getBaseLineContext(context);
            String packageName = null;
            ApplicationInfo applicationInfo = baseLineContext.getApplicationInfo();
            if (applicationInfo != null) {
                packageName = applicationInfo.processName;
            }
            packageName = TextUtils.isEmpty(packageName) ? baseLineContext.getPackageName() : packageName;
            String processName = getCurrentProcessName(baseLineContext);
            sIsMainProcess = TextUtils.equals(processName, packageName);
        }
        return sIsMainProcess;
    }

    public static boolean isPluginProcess(Context context) {
        context = ensureContext(context);
        return isPluginProcess(getCurrentProcessName(context), context.getPackageName());
    }

    /**
     * String.matches needs the whole name to match, so with package "a.b" the names "a.b:plugin"
     * and "a.b:plugin3" count as plugin processes, while "a.b:plugin12" and "a.b:pluginx" do not.
     */
    public static boolean isPluginProcess(String processName, String mainPackageName) {
        return !TextUtils.isEmpty(processName) && processName.matches(mainPackageName + ":plugin\\d?$");
    }

    /**
     * Joins the IMEI, the Android ID and the MD5 of the MAC with underscores after getHexString
     * filtering; for example, an empty IMEI contributes "0", so the result starts with "0_".
     */
    @Deprecated
    public static String getNewDeviceId(Context mContext) {
        mContext = ensureContext(mContext);
        String deviceId;
        String node1 = getIMEI(mContext);
        String node2 = getAndroidId(mContext);
        String node3 = getEncodedMacAddress(mContext, false);
        deviceId = getHexString(node1) + "_" + getHexString(node2) + "_" + getHexString(node3);
        return deviceId;
    }

    /**
     * Keeps hex digits and turns every other character into 'Z', so "ab:12" becomes "abZ12"; empty
     * input becomes "0". The output is as long as the input.
     */
    private static String getHexString(String u) {
        String prefix = "0";
        u = TextUtils.isEmpty(u) ? prefix : u;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < u.length(); i++) {
            char ch = u.charAt(i);
            if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'F') || (ch >= 'a' && ch <= 'f')) {
                sb.append(ch);
            } else {
                sb.append('Z');
            }
        }
        return sb.toString();
    }

    /**
     * the main process generates the sid, other processes pull it from the main process
     */
    public static String getSid(Context context) {
        // Double-checked locking: the volatile read lets callers skip the lock once mSid is set,
        // and the second check inside the lock keeps two threads from generating different sids.
        if (!TextUtils.isEmpty(mSid)) {
            return mSid;
        }
        synchronized (QyContext.class) {
            if (!TextUtils.isEmpty(mSid)) {
                return mSid;
            }

            context = ensureContext(context);
            // The main process is the source of the sid: it generates one and notifies the SID_KEY
            // uri so observers in other processes can pick it up.
            if (isMainProcess(context)) {
                mSid = generateSid();
                // save sid
                notifyDataChanged(context, QyContextProvider.SID_KEY);
            } else {
                // Other processes ask the main process through QyContextProvider and generate a
                // local sid only when that returns empty; such a local sid stays until a
                // registered observer writes the main one into mSid.
                String sid = (String) QyContextProvider.obtain(context, QyContextProvider.SID_KEY);
                if (TextUtils.isEmpty(sid)) {
                    mSid = generateSid();
                } else {
                    mSid = sid;
                }
            }
        }
        DebugLog.v(TAG, "getSid first tick: " + mSid);
        return mSid;
    }

    /**
     * @deprecated use {@link QyContext#getSid(Context)} instead
     */
    @Deprecated
    public static String getSid() {
        return getSid(getAppContext());

    }

    private static volatile String mSid;

    /**
     * @return a new sid
     */
    private static String generateSid() {
        // t1 is a random value from 100000000000 up to just below 999999999999, so its base-36
        // form s1 is always 8 characters, since 36^7 < 1e11 and 36^8 > 1e12. s2 encodes t1 plus
        // the current millis, so the result mixes time and randomness.
        long t1 = (long) (Math.random() * 899999999999L + 100000000000L);
        long t2 = System.currentTimeMillis();
        String s1 = Long.toString(t1, 36);
        String s2 = Long.toString(t1 + t2, 36);
        return (s2 + s1).toLowerCase();
    }

    /**
     * Keys into mIdCaches; the observer also uses SID_KEY to write a changed sid into mSid.
     */
    private static final String QYID_KEY = "qyid";
    private static final String QYIDV2_KEY = "qyidv2";
    private static final String AQYID_KEY = "aqyid";
    private static final String SID_KEY = "sid";


    /**
     * @return get the qiyi id
     */
    public static String getQiyiId(Context context) {
        context = ensureContext(context);
        String qiyiId = mIdCaches.get(QYID_KEY);
        // The observer is registered before the cache check, so even a cache hit leaves a non-main
        // process listening; registration does nothing in the main process or after the first
        // time.
        registerContentObserver(context);
        if (!TextUtils.isEmpty(qiyiId)) {
            DebugLog.v(TAG, "getQiyiId: hit from memory cache: ", qiyiId);
            return qiyiId;
        }
        // The main process reads QyIdUtils directly; other processes ask the main one through
        // QyContextProvider and compute locally only when that comes back empty. Only non-empty
        // ids are cached, so a failed lookup is retried on the next call.
        if (isMainProcess(context)) {
            qiyiId = QyIdUtils.getQiyiId(context);
        } else {
            qiyiId = (String) QyContextProvider.obtain(context, QyContextProvider.QIYI_ID_KEY);
            if (TextUtils.isEmpty(qiyiId)) {
                qiyiId = QyIdUtils.getQiyiId(context);
            }
        }
        if (!TextUtils.isEmpty(qiyiId)) {
            mIdCaches.put(QYID_KEY, qiyiId);
        }
        DebugLog.v(TAG, "getQiyiId: ", qiyiId);
        return qiyiId;
    }

    @Deprecated
    public static String getQiyiId() {
        return getQiyiId(getAppContext());
    }

    /**
     * does nothing
     */
    @Deprecated
    public static void saveQiyiId(Context context, String qiyiId) {
    }

    public static String getOAID(Context context) {
        // Delegates to DeviceId with the ensured context; nothing is cached here.
        return DeviceId.getOAID(ensureContext(context));
    }

    /**
     * 保存新的用户ID：QyIdV2
     *
     * @param qyIdV2
     */
    public static void saveQyIdV2(Context context, String qyIdV2) {
        context = ensureContext(context);
        // Empty and "0" are rejected before any write, so neither can replace a stored id.
        if (StringUtils.isEmpty(qyIdV2) || TextUtils.equals(qyIdV2, "0")) {
            return;
        }

        // Order is memory cache, then storage through DeviceUtils, then a change notification;
        // since notifyDataChanged only notifies from the main process, a save made in another
        // process sends no notification.
        mIdCaches.put(QYIDV2_KEY, qyIdV2);

        DeviceUtils.saveQyIdV2(context, qyIdV2);

        notifyDataChanged(context, QyContextProvider.QIYI_IDV2_KEY);

    }

    /**
     * get the qiyiId v2 of device
     *
     * @return 返回qyidv2
     */
    public static String getQiyiIdV2(Context context) {
        context = ensureContext(context);
        String qiyiId = mIdCaches.get(QYIDV2_KEY);
        registerContentObserver(context);

        if (!TextUtils.isEmpty(qiyiId)) {
            DebugLog.v(TAG, "getQiyiIdV2: hit from memory cache: ", qiyiId);
            return qiyiId;
        }

        // Same lookup order as getQiyiId, with DeviceUtils.getQyIdV2 as the local source.
        if (isMainProcess(context)) {
            qiyiId = DeviceUtils.getQyIdV2(context);
        } else {
            qiyiId = (String) QyContextProvider.obtain(context, QyContextProvider.QIYI_IDV2_KEY);
            if (TextUtils.isEmpty(qiyiId)) {
                qiyiId = DeviceUtils.getQyIdV2(context);
            }
        }

        if (!TextUtils.isEmpty(qiyiId)) {
            mIdCaches.put(QYIDV2_KEY, qiyiId);
        }

        DebugLog.v(TAG, "getQiyiIdV2: ", qiyiId);
        return qiyiId;
    }

    /**
     * 获取原始id：aqyid
     */
    public static String getAQyId(@NonNull Context context) {
        context = ensureContext(context);
        String aqyid = mIdCaches.get(AQYID_KEY);
        registerContentObserver(context);

        if (!TextUtils.isEmpty(aqyid)) {
            DebugLog.v(TAG, "getQiyiIdV2: hit from memory cache: ", aqyid);
            return aqyid;
        }

        // Same lookup order again, with DeviceUtils.getOriginIds as the local source.
        if (isMainProcess(context)) {
            aqyid = DeviceUtils.getOriginIds(context);
        } else {
            aqyid = (String) QyContextProvider.obtain(context, QyContextProvider.AQIYI_ID_KEY);
            if (TextUtils.isEmpty(aqyid)) {
                aqyid = DeviceUtils.getOriginIds(context);
            }
        }

        if (!TextUtils.isEmpty(aqyid)) {
            mIdCaches.put(AQYID_KEY, aqyid);
        }

        DebugLog.v(TAG, "getQiyiIdV2: ", aqyid);
        return aqyid;
    }

    /**
     * The one observer for this process; non-null also marks that registration already ran.
     */
    private static ContentObserver mDataObserver;

    /**
     * Notifies only from the main process; a null context or another process returns without
     * notifying, and a RuntimeException from notifyChange goes to ErrorHandler instead of
     * propagating.
     */
    public static void notifyDataChanged(Context context, String keyString) {
        if (context == null) {
            DebugLog.v(TAG, "ingore notifyDataChanged because context is null");
            return;
        }
        if (isMainProcess(context)) {
            ContentResolver cr = context.getContentResolver();
            Uri uri = QyContextProvider.buildUri(context, keyString);
            try {
                cr.notifyChange(uri, null);
            } catch (RuntimeException e) {
                ErrorHandler.handleError(e);
            }
        }
    }

    /**
     * register content observer information, and we will check the qyid changed
     * when it was changed by main process
     *
     * @param context ApplicationContext
     */
    public static synchronized void registerContentObserver(Context context) {
        // for observer, we require app context
        final Context ctx = ensureContext(context).getApplicationContext();
        // The main-process check uses the caller's context; when this is the main process or an
        // observer exists, nothing is registered, which keeps this cheap on every id lookup. The
        // method is synchronized so two threads cannot both create an observer.
        boolean isBackgroundProcess = !isMainProcess(context);
        if (!isBackgroundProcess || mDataObserver != null) {
            DebugLog.v(TAG, "main process or observer already registered");
            return;
        }

        // The two arrays line up by index for the first four entries; AREA_MODE_KEY at index 4 has
        // no cache key, so string data for it is dropped and only an AreaMode object is acted on.
        final String[] uriKeyArrays = {
                QyContextProvider.QIYI_ID_KEY,
                QyContextProvider.QIYI_IDV2_KEY,
                QyContextProvider.AQIYI_ID_KEY,
                QyContextProvider.SID_KEY,
                QyContextProvider.AREA_MODE_KEY
        };

        final String[] cacheKeyArrays = {
                QyContext.QYID_KEY,
                QyContext.QYIDV2_KEY,
                QyContext.AQYID_KEY,
                QyContext.SID_KEY
        };

        mDataObserver = new DataContentObserver() {
            @Override
            public void onDataChanged(Uri uri) {
                DebugLog.v(TAG, uri + " data in ContentProvider has changed");
                for (int i = 0; i < uriKeyArrays.length; i++) {
                    String uriKey = uriKeyArrays[i];
                    Uri keyUri = QyContextProvider.buildUri(ctx, uriKey);
                    // Each key's uri is compared with the notified one; a null value from the
                    // provider ends the handling of that change.
                    if (keyUri.equals(uri)) {
                        Object data = QyContextProvider.obtain(ctx, uriKey);
                        if (data == null) {
                            return;
                        }

                        if (data instanceof String) {
                            String changedData = (String) data;
                            DebugLog.v(TAG, uri + " changed data is: " + changedData);
                            if (TextUtils.isEmpty(changedData) || i >= cacheKeyArrays.length) {
                                return;
                            }
                            String cacheKey = cacheKeyArrays[i];
                            // Besides mIdCaches, each id's own holder is refreshed (QyIdUtils for
                            // qyid, DeviceUtils for qyidv2, mSid for sid), so reads through those
                            // paths see the main process's value; aqyid updates only mIdCaches.
                            mIdCaches.put(cacheKey, changedData);

                            if (QYID_KEY.equals(cacheKey)) {
                                QyIdUtils.refreshMemoryCache(changedData);
                            } else if (QYIDV2_KEY.equals(cacheKey)) {
                                DeviceUtils.refreshMemoryCache(changedData);
                            } else if (SID_KEY.equals(cacheKey)) {
                                mSid = changedData;
                            }

                        } else if (data instanceof AreaMode) {
                            DebugLog.v(TAG, uri + " area mode has changed");
                            ModeContext.setAreaMode((AreaMode) data);
                        }
                    }
                }
            }
        };

        ContentResolver cr = ctx.getContentResolver();
        DebugLog.v(TAG, "register content observer for other process");
        // Each uri is registered without descendants; a SecurityException skips only that uri, and
        // mDataObserver stays set even if none registered, so registration is not tried again.
        for (String uriKey : uriKeyArrays) {
            Uri uri = QyContextProvider.buildUri(ctx, uriKey);
            try {
                cr.registerContentObserver(uri, false, mDataObserver);
            } catch (SecurityException e) {
                //ignore it
            }
        }
    }

    /**
     * @param context a context
     * @return network security params
     * @deprecated using {@link UrlAppendCommonParamTool#getNetworkSecurityParams(Context)} instead of it
     */
    @Deprecated
    public static Map<String, String> getNetworkSecurityParams(Context context) {
        return UrlAppendCommonParamTool.getNetworkSecurityParams(context);
    }

    /**
     * Dispatches on the main looper; the two-argument onChange ignores self-originated changes,
     * forwards the rest to onDataChanged and routes a SecurityException from provider reads to
     * ErrorHandler.
     */
    private static abstract class DataContentObserver extends ContentObserver {

        public DataContentObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (selfChange) {
                return;
            }
            try {
                onDataChanged(uri);
            } catch (SecurityException e) {
                ErrorHandler.handleError(e);
            }
        }

        public abstract void onDataChanged(Uri uri);
    }

    private static String sOpenUDID = null;

    public static void initOpenUDID(Context context) {
        // Syncs OpenUDID_manager only when it is not initialized, then copies its id; if that id
        // is still empty, the next getOpenUDID call tries again.
        if (StringUtils.isEmpty(sOpenUDID)) {
            if (!OpenUDID_manager.isInitialized()) {
                OpenUDID_manager.sync(context);
            }

            sOpenUDID = OpenUDID_manager.getOpenUDID();
        }
    }

    public static String getOpenUDID(Context context) {
        if (StringUtils.isEmpty(sOpenUDID)) {
            initOpenUDID(context);
        }
        return sOpenUDID;
    }

    public static String getOpenUDID() {
        if (StringUtils.isEmpty(sOpenUDID)) {
            // Uses getAppContext, which can be null when no context could be bound.
            initOpenUDID(getAppContext());
        }
        return sOpenUDID;
    }

    public static void setDid(String did) {
        mDid = did;
    }

    private static String mDid = "";

    public static String getDid() {
        // Nothing in this class derives a did, so this returns "" until setDid stores a non-empty
        // value.
        if (!StringUtils.isEmpty(mDid)) {
            return mDid;
        }
        return "";
    }

    private static String sCurrentProcessName = "";

    public static String getCurrentProcessName(@NonNull Context context) {
        // Cached after the first non-empty answer from DeviceUtil; isMainProcess and
        // isPluginProcess both read the cached name.
        if (TextUtils.isEmpty(sCurrentProcessName)) {
            sCurrentProcessName = DeviceUtil.getCurrentProcessName(context);
        }
        return sCurrentProcessName;
    }

    public static boolean isAllowMobile() {
        return mAllowMobile;
    }

    public static void setAllowMobile(boolean mAllowMobile) {
        QyContext.mAllowMobile = mAllowMobile;
    }
}
