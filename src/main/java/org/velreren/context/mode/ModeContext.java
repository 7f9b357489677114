/*
 * Serves the app-wide region state as static queries over one lazily loaded, cached AreaMode.
 * obtainAreaMode fills the cache on first use: the main process parses the JSON saved in shared
 * preferences, and other processes ask QyContextProvider, falling back to preferences. setAreaMode
 * replaces the cache, can persist it, and notifies through QyContext. An optional IModeProvider
 * decides the global-mode check, and can override the language, area-mode and pingback strings
 * when it returns non-empty text. Several checks skip the AreaMode entirely for one hard-coded
 * package name.
 */
package org.velreren.context.mode;

import android.content.Context;
import android.text.TextUtils;

import com.qiyi.baselib.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.QyContext;
import org.velreren.context.provider.QyContextProvider;
import org.velreren.context.utils.PlatformUtil;

/**
 * 区域化模块（大陆 or 台湾）
 */
public class ModeContext {
    private static final String TAG = "ModeContext";
    /**
     * volatile lets the unsynchronized first check in obtainAreaMode see a fully published
     * instance.
     */
    private static volatile AreaMode sAreaMode;

    /**
     * The preferences key under which saveAreaMode stores AreaMode.toString and buildAreaMode
     * reads it back.
     */
    private static String areaModeKey = "area_mode";

    /**
     * Filled lazily from the app context by the mode and language checks. While it stays empty,
     * because no context exists yet, those checks return the China and simplified answers.
     */
    private static String packageName = "";

    private static IModeProvider sProvider;

    public interface IModeProvider {
        boolean isGlobalMode();

        String getSysLangString();

        String getAreaModeString();

        String getPingbackMode();
    }

    /**
     * Only calls made after this see the new provider; passing null restores the built-in logic.
     */
    public static void setModeProvider(IModeProvider provider) {
        sProvider = provider;
    }

    /**
     * 是否：台湾模式
     */
    public static boolean isTaiwanMode() {
        if (StringUtils.isEmpty(packageName) && QyContext.getAppContext() != null) {
            packageName = QyContext.getAppContext().getPackageName();
        }

        // For the hard-coded package, or when no package name is known, Taiwan mode is false
        // without loading the AreaMode.
        if (packageName.equals("com.qiyi.video") || StringUtils.isEmpty(packageName)) {
            return false;
        }

        return obtainAreaMode().isTaiwanMode();
    }

    /**
     * 是否：中国（简体）模式
     */
    public static boolean isChinaMode() {
        if (StringUtils.isEmpty(packageName) && QyContext.getAppContext() != null) {
            packageName = QyContext.getAppContext().getPackageName();
        }

        if (packageName.equals("com.qiyi.video") || StringUtils.isEmpty(packageName)) {
            return true;
        }

        return obtainAreaMode().isChinaMode();
    }

    /**
     * 依据IP，判断App是否是中国IP环境
     *
     * @return true，中国IP
     */
    public static boolean isChinaIp() {
        // The IP checks skip the package-name shortcut and always consult the AreaMode.
        return obtainAreaMode().isChinaIp();
    }

    /**
     * 依据IP，判断App是否是台湾IP环境
     *
     * @return true，台湾IP
     */
    public static boolean isTaiwanIp() {
        return obtainAreaMode().isTaiwanIp();
    }

    /**
     * 是否国际版模式
     */
    public static boolean isGlobalMode() {
        // When a provider is set, it alone decides. Otherwise, only when
        // PlatformUtil.isGplayPlatform holds does a mode code other than 0 or 1 count as global.
        if (sProvider != null) {
            return sProvider.isGlobalMode();
        } else if (PlatformUtil.isGplayPlatform()) {
            AreaMode.Mode mode = obtainAreaMode().getMode();
            return mode.code != 0 && mode.code != 1;
        }
        return false;
    }

    /**
     * ip国家名称
     */
    public static String getIpCountry() {
        return obtainAreaMode().getIpCountry();
    }

    /**
     * ip省份
     */
    public static String getIpProvince() {
        return obtainAreaMode().getIpProvince();
    }

    public static int getIpArea() {
        return obtainAreaMode().getIpArea();
    }

    public static String getSysLang() {
        return obtainAreaMode().getSysLang();
    }

    public static String getSysLangString() {
        if (sProvider != null) {
            String externalSysLang = sProvider.getSysLangString();
            if (!TextUtils.isEmpty(externalSysLang)) {
                return externalSysLang;
            }
        }

        String sysLang = getSysLang();

        // Example: sysLang "hk" gives "zh_TW", or "zh_tw" on the isGplayPlatform branch. "en" or
        // any other value gives "zh_CN".
        String result = "zh_CN";
        if (AreaMode.LANG_TW.equals(sysLang) || AreaMode.LANG_HK.equals(sysLang)) {
            result = "zh_TW";
        }

        return PlatformUtil.isGplayPlatform() ? result.toLowerCase() : result;
    }

    public static int getAreaModeCode() {
        return obtainAreaMode().getModeCode();
    }

    public static String getAreaModeString() {
        if (sProvider != null) {
            String externalAreaModeString = sProvider.getAreaModeString();
            if (!TextUtils.isEmpty(externalAreaModeString)) {
                return externalAreaModeString;
            }
        }

        return obtainAreaMode().getModeKey();
    }

    public static boolean isSimplified() {
        if (StringUtils.isEmpty(packageName) && QyContext.getAppContext() != null) {
            packageName = QyContext.getAppContext().getPackageName();
        }

        if (packageName.equals("com.qiyi.video") || StringUtils.isEmpty(packageName)) {
            return true;
        }

        return obtainAreaMode().isSimplified();
    }

    public static boolean isTraditional() {
        if (StringUtils.isEmpty(packageName) && QyContext.getAppContext() != null) {
            packageName = QyContext.getAppContext().getPackageName();
        }

        if (packageName.equals("com.qiyi.video") || StringUtils.isEmpty(packageName)) {
            return false;
        }

        return obtainAreaMode().isTraditional();
    }

    public static String getPingbackMode() {
        if (sProvider != null) {
            String pingbackMode = sProvider.getPingbackMode();
            if (!TextUtils.isEmpty(pingbackMode)) {
                return pingbackMode;
            }
        }

        if (PlatformUtil.isGplayPlatform()) {
            return obtainAreaMode().getModeKey();
        }

        // Example: Taiwan mode with lang "cn" gives "tw_s" and with "hk" gives "tw_t". China mode
        // with "en" gives "cn_t", because anything but "cn" takes the second variant.
        String lang = getSysLang();
        if (isTaiwanMode()) {
            return TextUtils.equals(AreaMode.LANG_CN, lang) ? "tw_s" : "tw_t";
        } else {
            return TextUtils.equals(AreaMode.LANG_CN, lang) ? "cn_s" : "cn_t";
        }
    }

    public static AreaMode obtainAreaMode() {
        if (sAreaMode != null) {
            return sAreaMode;
        }

        // The second check under the lock stops two threads that both missed the fast path from
        // building the AreaMode twice.
        synchronized (ModeContext.class) {
            if (sAreaMode != null) {
                return sAreaMode;
            }
            final Context appContext = QyContext.getAppContext();
            if (QyContext.isMainProcess(appContext)) {
                sAreaMode = buildAreaMode(appContext);
            } else {
                // 先注册观察者，防止后面丢失数据改变
                QyContext.registerContentObserver(appContext);

                // 非主进程通过 QyContextProvider 获取序列化的 AreaMode
                AreaMode areaMode = (AreaMode) QyContextProvider.obtain(appContext, QyContextProvider.AREA_MODE_KEY);
                // If the provider returns nothing, this process's own preferences copy is used.
                if (areaMode == null) {
                    areaMode = buildAreaMode(appContext);
                }
                sAreaMode = areaMode;
            }
        }

        return sAreaMode;
    }

    /**
     * 获得 AreaMode 对象
     */
    private static AreaMode buildAreaMode(Context context) {
        AreaMode areaMode = null;

        String areaModeStr = SharedPreferencesFactory.get(context, areaModeKey, "");
        // An empty or malformed stored string leaves areaMode null, so the defaults of a fresh
        // Builder are used: China mode, IP_ZH, country IP_COUNTRY_CHINA and language "cn".
        if (!TextUtils.isEmpty(areaModeStr)) {
            try {
                JSONObject jsonObject = new JSONObject(areaModeStr);
                areaMode = new AreaMode(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (areaMode == null) {
            areaMode = new AreaMode.Builder().build();
        }

        return areaMode;
    }

    public static void setAreaMode(AreaMode mode) {
        setAreaMode(mode, false);
    }

    /**
     * The cache is swapped under the same lock obtainAreaMode uses. Without needPersist, the new
     * value lasts only in memory; a fresh process's buildAreaMode reloads whatever was last
     * persisted. The data-changed notification is sent in both cases.
     */
    public static void setAreaMode(AreaMode mode, boolean needPersist) {
        synchronized (ModeContext.class) {
            sAreaMode = mode;
        }

        if (needPersist) {
            saveAreaMode(mode);
        }

        QyContext.notifyDataChanged(QyContext.getAppContext(), QyContextProvider.AREA_MODE_KEY);
    }

    private static void saveAreaMode(AreaMode mode) {
        String areaModeString = mode.toString();

        Context context = QyContext.getAppContext();
        SharedPreferencesFactory.set(context, areaModeKey, areaModeString, true);
    }

    /**
     * 是否：PPS平台
     */
    @Deprecated
    public static boolean isPPSShortVideoMode() {
        return PlatformUtil.isPpsPlatform();
    }

    /**
     * 是否列表模式
     */
    @Deprecated
    public static boolean isListMode(Context context) {
        // Returns false for any context.
        return false;
    }
}
