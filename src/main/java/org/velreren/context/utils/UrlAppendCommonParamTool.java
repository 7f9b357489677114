package org.velreren.context.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qiyi.baselib.net.NetWorkTypeUtils;
import com.qiyi.baselib.security.MD5Algorithm;
import com.qiyi.baselib.utils.JsonUtil;
import com.qiyi.baselib.utils.StringUtils;
import com.qiyi.baselib.utils.app.ApkUtil;
import com.qiyi.baselib.utils.device.DeviceUtil;
import com.qiyi.baselib.utils.ui.ScreenTool;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.QyContext;
import org.velreren.context.constants.AppConstants;
import org.velreren.context.constants.URLConstants;
import org.velreren.context.error.ErrorHandler;
import org.velreren.context.mode.ModeContext;

public class UrlAppendCommonParamTool {
    public static final String  APP_LM = "app_lm";
    public static final String API_V_KAY = "api_v";
    @Deprecated
    private static final String API_V_VALUE = "10.0";
    private static final String LANG = "lang";


    /**
     * Cached user agent; the empty string means it has not been built yet, and it is only written
     * inside the class lock in getIfaceUserAgent.
     */
    private static String sUserAgent = "";
    /**
     * Process-wide provider shared by every builder; while null, uid, cookie, VIP, cupid and core
     * values keep their local defaults and no extra parameters are merged.
     */
    private static ICommonParamGetter commonParamGetter;
    /**
     * Written by parasCopyRight from the "all" field; getBaseCommonParams adds "acp" only when it
     * equals exactly 1.
     */
    public static int mPassCopyright = 0;

    /**
     * When non-null it is sent as "mbd" by getBaseCommonParams; no method in this class assigns
     * it.
     */
    public static String mCommonMBD;

    /**
     * 获取 Api-Version （格式例： 3.1， 3.4 ， 10.0）
     *
     * @return api_v 版本号
     */
    public static String getApiVersion() {
        String apiVersion = "";
        if (commonParamGetter != null) {
            apiVersion = commonParamGetter.getApiVersion();
        }
        // TextUtils.isEmpty covers both null and "", so either result from the getter yields the
        // fallback.
        if (TextUtils.isEmpty(apiVersion)) {
            return API_V_VALUE;
        } else {
            return apiVersion;
        }
    }


    /**
     * @deprecated 请改用 {@link #appendCommonParams(CharSequence, Context, int)}
     * <p>
     * 添加公共参数，由主端透出
     *
     * @param url <CharSequence> url CharSequence 对象，包括 String，String Builder, StringBuffer ...
     * @return CharSequence 将直接修改传递进来的参数，并返回该参数。(返回值给自身赋值的方式可以忽略)
     */
    @Deprecated
    public static <T extends CharSequence> T appendCommonParams(T url, @NonNull Context context) {
        // url must be non-null because toString is called on it; the V2 builder passes 2 as the
        // version to getExtraCommonParams.
        LinkedHashMap<String, String> commonParams = getCommonParamsV2(context, url.toString());
        return appendCommonParamsInternal(url, commonParams);
    }

    /**
     * 此函数对传入的StringBuffer对象进行了更改，并将StringBuffer返回
     *
     * @param context
     * @deprecated 请改为调用{@link #appendCommonParams(CharSequence, Context, int)}
     */
    @Deprecated
    public static StringBuffer appendCommonParams(StringBuffer url, @NonNull Context context, int apiVersion) {
        // A StringBuffer is not a String, so the pairs are appended to it in place rather than
        // replacing existing keys.
        LinkedHashMap<String, String> commonParams = getCommonParamsV3(context, url.toString(), apiVersion);
        return appendCommonParamsInternal(url, commonParams);
    }

    /**
     * 为 StringBuilder 形式的url添加公共参数
     *
     * @param url
     * @param context
     * @param apiVersion
     * @return
     * @deprecated 请替换调用为以下方法：{@link #appendCommonParams(CharSequence, Context, int)}
     */
    @Deprecated
    public static StringBuilder appendCommonParamsSync(StringBuilder url, @NonNull Context context, int apiVersion) {
        LinkedHashMap<String, String> commonParams = getCommonParamsV3(context, url.toString(), apiVersion);
        return appendCommonParamsInternal(url, commonParams);
    }

    /**
     * 添加公共参数，由主端透出
     *
     * @param url        添加参数的url链接
     * @param apiVersion 参数拼接接口对应的apiVersion
     * @return CharSequence 将直接修改传递进来的参数，并返回该参数。(返回值给自身赋值的方式可以忽略)
     */
    public static <T extends CharSequence> T appendCommonParams(T url, @NonNull Context context, int apiVersion) {
        // For a String argument the caller must use the returned value, because
        // appendCommonParamsInternal builds a new String; builders and buffers are changed in
        // place.
        LinkedHashMap<String, String> commonParams = getCommonParamsV3(context, url.toString(), apiVersion);
        return appendCommonParamsInternal(url, commonParams);
    }

    /*--------------------------------------------- 通用 Map<String, String> 对象的 URL 拼接相关代码 -----------------------------------*/

    /**
     * 获取V2版接口公共打参信息
     *
     * @param url
     */
    private static LinkedHashMap<String, String> getCommonParamsV2(Context _context, String url) {
        // Insertion order here becomes the order of the pairs in the URL; a later put of the same
        // key keeps the first position but takes the new value.
        LinkedHashMap<String, String> commonParams = new LinkedHashMap<>();
        // app 渠道号
        commonParams.put("app_k", QyContext.getAppChannelKey());
        // app 版本号
        commonParams.put("app_v", QyContext.getClientVersion(_context));
        // 安卓系统版本号
        commonParams.put("dev_os", DeviceUtil.getOSVersionInfo());
        // 安卓系统型号
        commonParams.put("dev_ua", StringUtils.encoding(DeviceUtil.getMobileModel()));
        // 设备信息
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException is swallowed, so dev_hw then carries an encoded empty JSON object.
            jsonObject.put("cpu", DevHdHelper.getCpuClock());
        } catch (JSONException e) {
        }
        commonParams.put("dev_hw", StringUtils.encoding(jsonObject.toString()));
        // 网络类型
        commonParams.put("net_sts", NetWorkTypeUtils.getNetWorkType(_context));
        // 网络 IP
        commonParams.put("net_ip", SharedPreferencesFactory.get(_context, "PPS_IP_MESSAGE", ""));
        // 屏幕状态
        commonParams.put("scrn_sts", "1");
        // 屏幕分辨率
        commonParams.put("scrn_res", QyContext.getResolution(null).replace("*", ","));
        // 屏幕DPI
        commonParams.put("scrn_dpi", String.valueOf(ScreenTool.getScreenDpi(_context)));
        // 屏幕缩放系数
        commonParams.put("scrn_scale", String.valueOf(ScreenTool.getScreenScale(_context)));
        commonParams.put("qyid", QyContext.getQiyiId(_context));
        commonParams.put("oaid", QyContext.getOAID(_context));
        String uid = "";
        String authCookie = "";
        if (commonParamGetter != null) {
            // The getter must return a non-null bean here, since its fields are read directly.
            PassportCommonBean commonBean = commonParamGetter.getPassportInfo();
            uid = commonBean.uid;
            authCookie = commonBean.cookie;
        }
        // 用户id
        commonParams.put("psp_uid", uid);
        // 授权码
        commonParams.put("psp_cki", authCookie);
        // 校验参数-版本
        commonParams.put("secure_v", "1");
        // 校验参数-类型
        commonParams.put("secure_p", PlatformUtil.getPlatFormType(_context));

        String cupid_id = "";
        String cupid_v = "";
        String coreRelay = "";
        if (commonParamGetter != null) {
            PlayerCommonBean playerCommonBean = commonParamGetter.getPlayerInfo();
            cupid_v = playerCommonBean.cupidVersion;
            cupid_id = playerCommonBean.cupidId;
            coreRelay = playerCommonBean.coreParams;
        }
        //cupid设备标识
        commonParams.put("cupid_id", cupid_id);
        // cupid版本
        commonParams.put("cupid_v", StringUtils.encoding(cupid_v));
        //播放内核标识
        if (!TextUtils.isEmpty(coreRelay)) {
            commonParams.put("core", coreRelay);
        }

        // 隐私设置中的广告开关
        String upd = SharedPreferencesFactory.get(_context, "ad_switch_in_privacy_setting", "0");
        // The flag is added only when the stored value is "1"; otherwise upd is absent, never sent
        // as "0".
        if ("1".equals(upd)) {
            commonParams.put("upd", upd);
        }

        if (commonParamGetter != null) {
            // Extras are merged last, so any key they share with the entries above overwrites that
            // value.
            Map<String, String> extraParams = commonParamGetter.getExtraCommonParams(_context, url, 2);
            if (extraParams != null && !extraParams.isEmpty()) {
                commonParams.putAll(extraParams);
            }
        }
        return commonParams;
    }


    /**
     * @param _context
     * @param url      请求url
     * @return
     */
    private static LinkedHashMap<String, String> getCommonParamsV3(Context _context, String url, int apiVersion) {
        LinkedHashMap<String, String> commonParams = new LinkedHashMap<>();

        Context context;
        // With a null context, debug builds fail fast and other builds fall back to the
        // application context.
        if (_context == null) {
            if (DebugLog.isDebug()) {
                throw new RuntimeException("mContext is null, please pass validate context to component lib");
            } else {
                context = QyContext.getAppContext();
            }
        } else {
            context = _context;
        }
        //app 渠道号
        commonParams.put("app_k", QyContext.getAppChannelKey());
        //app版本号
        commonParams.put("app_v", QyContext.getClientVersion(context));
        //gphone基线版本号
        commonParams.put("app_gv", AppConstants.KEY_QIYI_CLIENT_VERSION_FOR_HUIDU);
        //程序运行类型
        commonParams.put("app_t", PlatformUtil.getAppT(context));
        //平台ID
        commonParams.put("platform_id", PlatformUtil.getPlatformId(context));
        // 安卓系统版本号
        commonParams.put("dev_os", DeviceUtil.getOSVersionInfo());
        // 安卓系统型号
        commonParams.put("dev_ua", StringUtils.encoding(DeviceUtil.getMobileModel()));
        // 网络类型
        commonParams.put("net_sts", NetWorkTypeUtils.getNetWorkType(context));
        String qyid = QyContext.getQiyiId(context);
        //本地生成id
        commonParams.put("qyid", qyid);
        // 设备唯一ID（MD5）
        commonParams.put("imei", MD5Algorithm.md5(QyContext.getIMEI(context)));
        //android id
        commonParams.put("aid", QyContext.getAndroidId(context));
        //设备的 Mac 地址
        commonParams.put("mac", QyContext.getMacAddress(context));
        // 屏幕缩放系数
        commonParams.put("scrn_scale", String.valueOf(ScreenTool.getScreenScale(context)));
        // 当前系统的语言
        commonParams.put(LANG, ModeContext.getSysLangString());
        // 区域化信息
        commonParams.put(APP_LM, ModeContext.getAreaModeString());

        //oaid添加
        commonParams.put("oaid", QyContext.getOAID(context));

        String uid = "";
        String authCookie = "";
        // These defaults are used whenever no getter is registered; they match the field defaults
        // of PassportCommonBean.
        String isVip = "0";
        String vipLevel = "1";

        if (commonParamGetter != null) {
            PassportCommonBean commonBean = commonParamGetter.getPassportInfo();
            uid = commonBean.uid;
            authCookie = commonBean.cookie;
            isVip = commonBean.isVip;
            vipLevel = commonBean.vipLevel;
        }

        //用户id
        commonParams.put("psp_uid", uid);
        //子账号uid
        commonParams.put("psp_sub_uid", uid);
        //用户登陆授权码
        commonParams.put("psp_cki", authCookie);
        //vip状态
        commonParams.put("psp_status", vipLevel);
        //校验参数-版本
        commonParams.put("secure_v", "1");
        //校验参数-类型
        commonParams.put("secure_p", PlatformUtil.getPlatFormType(context));

        String cupid_id = "";
        String cupid_v = "";
        String coreRelay = "";
        //cupid设备标识
        if (commonParamGetter != null) {
            PlayerCommonBean commonBean = commonParamGetter.getPlayerInfo();
            cupid_v = commonBean.cupidVersion;
            cupid_id = commonBean.cupidId;
            coreRelay = commonBean.coreParams;
        }

        commonParams.put("cupid_id", cupid_id);
        // cupid版本
        commonParams.put("cupid_v", StringUtils.encoding(cupid_v));
        //播放内核标识
        if (!TextUtils.isEmpty(coreRelay)) {
            commonParams.put("core", coreRelay);
        }

        // Only versions 3, 31 and 34 add api_v: 31 gives "3.1", 34 gives "3.4" and 3 gives
        // getApiVersion(). Any other number leaves api_v out unless an extra supplies it.
        switch (apiVersion) {
            case 3:
            case 31:
            case 34:
                // Api 版本号
                if (apiVersion == 31) {
                    commonParams.put(API_V_KAY, "3.1");
                } else if (apiVersion == 34) {
                    commonParams.put(API_V_KAY, "3.4");
                } else {
                    commonParams.put(API_V_KAY, getApiVersion());
                }
                break;
            default:
        }

        commonParams.put("profile", SharedPreferencesFactory.get(context, "profile", ""));
        //合并登陆,unlog_sub,0:非合并状态，1合并状态
        commonParams.put("unlog_sub", SharedPreferencesFactory.get(context, "KEY_MERGE", false) ? "1" : "0");

        //卡片v3版接口不需要这些参数
        if (!UriHelper.isCardV3Url(url)) {
            commonParams.put("cust_count", SharedPreferencesFactory.get(context, "cust_count", ""));
            // 设备硬件信息
            if (UriHelper.isGetPluginListUrl(url)) {
                // Plugin-list URLs get the richer hardware description, which needs a context; all
                // other URLs use the plain one.
                commonParams.put("dev_hw", DevHdHelper.getMoreDevHdInfo(context));
            } else {
                commonParams.put("dev_hw", DevHdHelper.getDevHdInfo());
            }

            //网络 IP
            commonParams.put("net_ip", SharedPreferencesFactory.get(context, "PPS_IP_MESSAGE", ""));
            //屏幕状态
            commonParams.put("scrn_sts", "1");
            //屏幕分辨率
            commonParams.put("scrn_res", ScreenTool.getResolution(context, ","));
            //屏幕 DPI
            commonParams.put("scrn_dpi", String.valueOf(ScreenTool.getScreenDpi(context)));
            /*标记身份*/
            commonParams.put("psp_vip", isVip);
            //client_ip
            commonParams.put("client_ip", SharedPreferencesFactory.get(context, "PPS_IP_MESSAGE", ""));

        }

        // This is a plain substring test on the whole URL, so province_id is skipped whenever that
        // text appears anywhere in it.
        if (!url.contains("province_id")) {
            commonParams.put("province_id", getLocalsiteId(context));
        }

        String upd = SharedPreferencesFactory.get(context, "ad_switch_in_privacy_setting", "0");
        if ("1".equals(upd)) {
            commonParams.put("upd", upd);
        }

        if (commonParamGetter != null) {
            // Unlike V2, the caller's own apiVersion is forwarded to the getter.
            Map<String, String> extraParams = commonParamGetter.getExtraCommonParams(context, url, apiVersion);
            if (extraParams != null && !extraParams.isEmpty()) {
                commonParams.putAll(extraParams);
            }
        }
        return commonParams;
    }

    /*--------------------------------------------- 通用 Map<String, String> 对象的 URL 拼接相关代码 -----------------------------------*/

    /**
     * 把公共参数拼接到url后面
     *
     * @param url
     * @param commonParams
     */
    private static <T extends CharSequence> T appendCommonParamsInternal(T url, LinkedHashMap<String, String> commonParams) {
        // For a String the work is handed to UrlParamUtils.appendOrReplaceUrlParameter. The builder
        // and buffer branches below only append, so a key already in the URL gets a second
        // occurrence.
        if (url instanceof String) {
            url = (T) UrlParamUtils.appendOrReplaceUrlParameter((String) url, commonParams);
        } else {
            // The flag records whether the first new pair needs a leading "&". A URL without "?"
            // gets one appended and the flag stays false. A URL ending in "?" also keeps it false,
            // and any other URL sets it true. For example, "h?a=1" becomes "h?a=1&app_k=..." and
            // "h" becomes "h?app_k=...".
            boolean isContainQuestionMask = false;
            if (url instanceof StringBuilder) {
                StringBuilder urlBuilder = (StringBuilder) url;
                if (!url.toString().contains("?")) {
                    urlBuilder.append("?");
                } else if (url.charAt(url.length() - 1) != '?') {
                    isContainQuestionMask = true;
                }
                for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                    if (isContainQuestionMask) {
                        urlBuilder.append("&");
                    }
                    urlBuilder.append(entry.getKey());
                    urlBuilder.append("=");
                    // Values are written exactly as the map holds them; only the entries the
                    // builders pass through StringUtils.encoding are encoded.
                    urlBuilder.append(entry.getValue());
                    // After the first pair every later pair is preceded by "&".
                    isContainQuestionMask = true;
                }

            } else if (url instanceof StringBuffer) {
                StringBuffer urlBuffer = (StringBuffer) url;
                if (!url.toString().contains("?")) {
                    urlBuffer.append("?");
                } else if (url.charAt(url.length() - 1) != '?') {
                    isContainQuestionMask = true;
                }
                for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                    if (isContainQuestionMask) {
                        urlBuffer.append("&");
                    }
                    urlBuffer.append(entry.getKey());
                    urlBuffer.append("=");
                    urlBuffer.append(entry.getValue());
                    isContainQuestionMask = true;
                }
            }
        }
        return url;
    }


    /**
     * 获取本地站点Id
     *
     * @param _context
     * @return
     */
    public static String getLocalsiteId(Context _context) {
        // 1023 表示未设置，依次回退到 local_site 和默认站点 2007
        int localSiteId = SharedPreferencesFactory.get(_context, "current_local_site", 1023);
        // For example, with current_local_site unset and local_site stored as 5, the result is
        // "5"; if both read 1023, the result is "2007".
        if (localSiteId == 1023) {
            int lastLocalSiteId = SharedPreferencesFactory.get(_context, "local_site", 1023);
            localSiteId = lastLocalSiteId;
        }

        if (localSiteId == 1023) {
            localSiteId = 2007;
        }

        return String.valueOf(localSiteId);
    }

    public static String appendCommonParamsToUrl(Context context, String url, int apiVersion) {
        // Uses the smaller base set, and since url is a String, keys already present are replaced
        // rather than duplicated.
        LinkedHashMap<String, String> commonParams = getBaseCommonParams(context, url);
        return appendCommonParamsInternal(url, commonParams);
    }

    /**
     * 获取基础公共参数：lang,app_lm,secure_p,pu 等
     *
     * @param context
     * @return
     */
    private static LinkedHashMap<String, String> getBaseCommonParams(Context context, String url) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        String uid = "";
        //vip状态
        String vipLevel = "1";

        if (commonParamGetter != null) {
            PassportCommonBean commonBean = commonParamGetter.getPassportInfo();
            uid = commonBean.uid;
            vipLevel = commonBean.vipLevel;
        }

        // The card-v3 test steers several choices below: it drops aqyid, pps and pu, and it
        // enables api_v, psp_status and app_gv.
        boolean isIfaceV3Url = UriHelper.isCardV3Url(url);

        if (!isIfaceV3Url) {
            params.put("aqyid", QyContext.getAQyId(context));
            // Gphone app是否为奇艺安装包
            params.put("pps", ApkInfoUtil.isQiyiPackage(context) ? "0" : "1");
            // 用户id
            params.put("pu", uid);
        }

        // 校验参数-类型
        params.put("secure_p", PlatformUtil.getPlatFormType(context));

        String cupid_id = "";
        if (commonParamGetter != null) {
            PlayerCommonBean commonBean = commonParamGetter.getPlayerInfo();
            cupid_id = commonBean.cupidId;
        }
        //cupid设备标识
        params.put("cupid_uid", cupid_id);

        //是否需要获取copyright数据

        if (mPassCopyright == 1) {
            // acp is sent only after parasCopyRight has stored 1; any other value omits it.
            params.put("acp", String.valueOf(mPassCopyright));
        }

        if (mCommonMBD != null) {
            params.put("mbd", mCommonMBD);
        }

        //api_v 只针对 iface2 接口和 card_v3 传递，否则不传递
        if (url.contains(URLConstants.getIface2Host()) || isIfaceV3Url) {
            // Api 版本号
            params.put(API_V_KAY, getApiVersion());
            //vip状态
            params.put("psp_status", vipLevel);
        }

        // app_gv is sent for the iface2 host, the iface host or card-v3 URLs, while api_v above
        // excludes the iface host; both host tests are substring matches.
        if (url.contains(URLConstants.getIface2Host()) || url.contains(URLConstants.getIfaceHost()) || isIfaceV3Url) {
            //gphone基线版本号
            params.put("app_gv", AppConstants.KEY_QIYI_CLIENT_VERSION_FOR_HUIDU);
        }

        // 当前系统的语言
        params.put(LANG, ModeContext.getSysLangString());
        // 区域化信息
        params.put(APP_LM, ModeContext.getAreaModeString());

        if (commonParamGetter != null) {
            // The base set passes 0 as the version to the getter.
            Map<String, String> extraParams = commonParamGetter.getExtraCommonParams(context, url, 0);
            if (extraParams != null && !extraParams.isEmpty()) {
                params.putAll(extraParams);
            }
        }
        return params;
    }

    public static String appendNetworkSecurityParams(Context context, String url) {
        // If the map builder returns null, appendOrReplaceUrlParameter returns url unchanged.
        LinkedHashMap<String, String> securityParams = getNetworkSecurityParams(context);
        return UrlParamUtils.appendOrReplaceUrlParameter(url, securityParams);
    }

    public static LinkedHashMap<String, String> getNetworkSecurityParams(Context context) {
        // Any Throwable from any step discards the whole map and the method returns null instead
        // of a partial result.
        try {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();

            //经纬度
            if (commonParamGetter != null) {
                // The location string is split on commas. Exactly two parts fill wsc_lgt and
                // wsc_ltt in order, for example "1.5,2.5"; any other count sends both keys empty.
                // Without a getter, neither key is added.
                String gps = commonParamGetter.getLocationInfo(context, 0);
                String[] locations = gps.split(",");
                if (locations != null && locations.length == 2) {
                    params.put("wsc_lgt", locations[0]);
                    params.put("wsc_ltt", locations[1]);
                } else {
                    params.put("wsc_lgt", "");
                    params.put("wsc_ltt", "");
                }
            }
            //app类型：02代表android手机；03代表android平板
            params.put("wsc_tt", PlatformUtil.isGpadPlatform() ? "03" : "02");
            //操作系统类型：14-Android
            params.put("wsc_ost", "14");
            //操作系统语言
            params.put("wsc_osl", Uri.encode(Locale.getDefault().getLanguage()));

            //app版本号
            params.put("wsc_st", QyContext.getClientVersion(context));
            // Colons in the MAC address become dashes and letters are upper-cased, so "aa:bb"
            // becomes "AA-BB".
            params.put("wsc_sm", QyContext.getMacAddress(context).replace(':', '-').toUpperCase());
            params.put("wsc_istr", QyContext.getQiyiId(context));
            params.put("wsc_sp", "");
            params.put("wsc_iip", "");
            params.put("wsc_sid", String.valueOf(DeviceUtil.getMobileCellId(context)));
            params.put("wsc_cc", "");
            params.put("wsc_isc", DeviceUtil.getIMSI(context));
            //设备型号
            params.put("wsc_ldt", Uri.encode(Build.MODEL));

            //IMEI
            params.put("wsc_imei", QyContext.getIMEI(context));
            return params;
        } catch (Throwable t) {
            // ignore
        }
        return null;
    }

    public static void parasCopyRight(Context context, Object object) {
        JSONObject data;
        // A String is parsed as JSON and a parse failure is reported to ErrorHandler. A JSONObject
        // is used directly, and any other type, including null, changes nothing.
        if (object instanceof String) {
            try {
                data = new JSONObject((String) object);
            } catch (JSONException e) {
                data = null;
                ErrorHandler.handleError(e);
            }
        } else if (object instanceof JSONObject) {
            data = (JSONObject) object;
        } else {
            data = null;
        }

        if (data != null) {
            // A missing "all" field stores 0, which turns acp off; the current time is saved only
            // when data was read.
            mPassCopyright = JsonUtil.readInt(data, "all", 0);
            SharedPreferencesFactory.set(context, "KEY_QIYI_COM", System.currentTimeMillis());
        }
    }

    public static ICommonParamGetter getCommonParamGetter() {
        return commonParamGetter;
    }

    /**
     * 设置公共参数获取器
     *
     * @param commonParamGetter
     */
    public static void setCommonParamGetter(ICommonParamGetter commonParamGetter) {
        UrlAppendCommonParamTool.commonParamGetter = commonParamGetter;
    }

    /**
     * 函数的主要功能：为url添加或者替换参数，每次只添加或者替换一个参数对
     *
     * @param url        待处理的url
     * @param paramKey   参数的key
     * @param paramValue 参数的value
     * @return 处理好的url
     */
    public static String appendUrlQueryParam(String url, String paramKey, String paramValue) {
        // An empty url or key returns the input unchanged; a null value is skipped by
        // appendOrReplaceUrlParameter, so the URL also comes back unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (TextUtils.isEmpty(paramKey)) {
            return url;
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(paramKey, paramValue);
        return UrlParamUtils.appendOrReplaceUrlParameter(url, map);
    }

    public static String getIfaceUserAgent(Context context) {
        // The class lock makes concurrent first calls build the string once. After that, every
        // call returns the cached value whatever context is passed, and the class never clears it.
        synchronized (UrlAppendCommonParamTool.class) {
            // 该方法调用频繁，缓存生成的 User-Agent
            if (TextUtils.isEmpty(sUserAgent)) {
                String aqyid = QyContext.getAQyId(context);

                StringBuilder userAgent = new StringBuilder()
                        .append("QIYIVideo/")
                        .append(ApkUtil.getVersionName(context))
                        .append(" (Gphone;")
                        .append(context.getPackageName())
                        .append(";Android ")
                        .append(DeviceUtil.getOSVersionInfo()).append(";")
                        .append(Build.MANUFACTURER).append(" ")
                        .append(Build.MODEL)
                        .append(";aqyid")
                        .append(aqyid)
                        .append(")")
                        .append(" Corejar");
                sUserAgent = userAgent.toString();
            }
        }
        return sUserAgent;
    }

    /**
     * 获取公共参数的获取器
     */
    public interface ICommonParamGetter {

        /**
         * 透出版本信息
         *
         * @return
         */
        String getApiVersion();

        /**
         * 透出 passport 相关信息
         *
         * @return
         */
        public PassportCommonBean getPassportInfo();

        /**
         * 透出播放器相关信息
         *
         * @return
         */
        public PlayerCommonBean getPlayerInfo();

        /**
         * 获取位置信息
         *
         * @param _context
         * @param type
         * @return
         */
        public String getLocationInfo(Context _context, int type);

        /**
         * 透出业务附加的通用参数
         *
         * @param _context
         * @param url
         * @return
         */
        public Map<String, String> getExtraCommonParams(Context _context, String url, int apiVersion);
    }


    /**
     * Defaults match the fallbacks in the builders, so a bean with unset fields gives the same
     * parameters as having no getter.
     */
    public static class PassportCommonBean {
        public String uid = "";
        public String cookie = "";
        public String isVip = "0";
        public String vipLevel = "1";
    }

    public static class PlayerCommonBean {
        public String coreParams = "";
        public String cupidVersion = "";
        public String cupidId = "";
        public boolean isThirdPartner = false;
    }
}
