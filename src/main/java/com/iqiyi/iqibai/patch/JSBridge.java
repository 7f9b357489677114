/*
 * Gathers static entry points for the game's script side. Most of them forward straight to native
 * singletons such as GameCommon, IQiYiGame, UmengSdk, DownloadManager and the ad managers, and
 * return their result unchanged. Results that arrive later, such as download progress and
 * platform-info replies, are pushed back by fireAppEvent, which writes a script calling
 * app.dataCenter.fire and evaluates it through GameCommon.evalString. methodIsExist lets a caller
 * check by name whether an entry point exists. Two device-id helpers cache their generator in
 * static fields on first use.
 */
package com.iqiyi.iqibai.patch;

import android.os.Build;
import android.util.Log;

import com.iqiyi.iqibai.utils.ApkUtils;
import com.iqiyi.iqibai.utils.CallbackImp;
import com.iqiyi.iqibai.utils.DesUtil;
import com.portrait.util.ImagePicker;

import java.lang.reflect.Method;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class JSBridge {
    /**
     * Sets a global flag in the script environment that game scripts can test to know they run on
     * this Android build.
     */
    public static void initNative() {
        evalJsString("window.is_iqiyi_android_sdk = true;");
    }

    public static void evalJsString(String str) {

        GameCommon.getInstance().evalString(str);
    }

    /**
     * Builds the event script from eventName plus optional formatted arguments. For example,
     * eventName X, format "'%s','%s'" and args "0","3" give var app = require('app');
     * app.dataCenter.fire(app.dataCenter.X, '0','3'); With a null format, the call is
     * fire(app.dataCenter.X) and any args are ignored.
     */
    public static void fireAppEvent(String eventName, String format, Object... args) {
        String script = "var app = require('app'); app.dataCenter.fire(app.dataCenter." + eventName;

        if (format != null) {
            // Arguments are only substituted here, and callers put the quotes around each %s
            // themselves. Text values must therefore already be escaped for a single-quoted
            // literal, as getPlatformInfo does with jsQuote.
            script = String.format(script + ", " + format, args);
        }
        script += ");";
        Log.i("fireAppEvent", script);
        evalJsString(script);
    }

    public static void fireAppEvent(String eventName) {
        fireAppEvent(eventName, null);
    }

    /**
     * Compares funName with the names of the methods declared on this class, private ones
     * included. Parameter types are not compared, so any overload matches; for example,
     * fireAppEvent is found.
     */
    public static boolean methodIsExist(String funName) {
        boolean res = false;
        Method[] methodList = JSBridge.class.getDeclaredMethods();
        for (int i = 0; i < methodList.length; i++) {
            if (methodList[i].getName().equals(funName)) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Created on the first venderIdOld call and reused, so later calls ask the same
     * DeviceUuidFactory.
     */
    private static DeviceUuidFactory _uuidFactory = null;
    public static String venderIdOld() {
        if (_uuidFactory == null) {
            _uuidFactory = new DeviceUuidFactory(AppActivity.getContext());
        }
        Log.d("DeviceUuidFactory", "DeviceUuidFactory=" + _uuidFactory.getDeviceUuid().toString());
        return _uuidFactory.getDeviceUuid().toString();
    }

    /**
     * Uses the same lazy caching for the IQiYiID object that venderId reads.
     */
    private static IQiYiID _iqiyiId = null;
    public static String venderId() {
        if (_iqiyiId == null) {
            _iqiyiId = new IQiYiID(AppActivity.getContext());
        }
        return _iqiyiId.getQyIdV2();
    }

    public static String getIMEI() {
        return GameCommon.getInstance().getIMEI();
    }

    public static void appInitComplete() {
        GameCommon.getInstance().appInitComplete();
        LinkedMeSdk.getInstance().appInitComplete();
    }

    public static boolean isWifiEnabled() {
        return GameCommon.getInstance().isWifiEnabled();
    }

    public static String getVersionName() {
        String versionName = IQiYiGame.getInstance().getAppVersionName();
        Log.d("JSBRIDGE", "versionName=" + versionName);
        return versionName;
    }

    /**
     * Concatenating with "" always yields a String, giving "null" if MODEL were null.
     */
    public static String getDeviceModel() {
        String modelName = "" + Build.MODEL;
        Log.d("JSBRIDGE", "modelName=" + modelName);
        return modelName;
    }

    public static String getDeviceManufacturer() {
        String manufacturerName = Build.MANUFACTURER;
        Log.d("JSBRIDGE", "manufacturerName=" + manufacturerName);
        return manufacturerName;
    }

    public static void userLogin() {
        IQiYiGame.getInstance().userLogin();
    }

    public static void iqyUserLogout() {
        IQiYiGame.getInstance().userLogout();
    }

    public static void changeAccount() {
        IQiYiGame.getInstance().changeAccount();
    }

    /**
     * serverId gets the "ppsmobile_s" prefix before being passed on, so "3" becomes
     * "ppsmobile_s3". createRole and enterGame add the same prefix.
     */
    public static void userPayment(String serverId, String order, int money, String content, String productId) {
        IQiYiGame.getInstance().userPayment("ppsmobile_s" + serverId, order, money, content, productId);
    }

    public static void createRole(String serverId) {
        IQiYiGame.getInstance().createRole("ppsmobile_s" + serverId);
    }

    public static void enterGame(String serverId) {
        IQiYiGame.getInstance().enterGame("ppsmobile_s" + serverId);
    }

    public static void vibrator() {
        GameCommon.getInstance().vibrator();
    }

    public static void UmengSetPlaform(String appid, String appsecret, String townurl) {
        GameCommon.getInstance().UmengSetPlaform( appid,  appsecret, townurl);
    }

    public static void saveImageToAlbum(String townurl) {
        GameCommon.getInstance().saveImageToAlbum(townurl);
    }

    public static boolean isUmengSharePlatformInstall(final String sharePlatfrom) {
        return GameCommon.getInstance().isUmengSharePlatformInstall(sharePlatfrom);
    }

    public static void linkedMeShare(String feature, String channel, String referralCode, String funnel, String tags, String title, String description, String type) {
        LinkedMeSdk.getInstance().share(feature, channel, referralCode, funnel, tags, title, description, type);
    }

    public static String getLinkedMeDeviceId() {
        return LinkedMeSdk.getInstance().getDeviceId();
    }

    public static void stringToClipboard(String data) {
        GameCommon.getInstance().stringToClipboard(data);
    }

    public static String clipboardToString() {
        return GameCommon.getInstance().clipboardToString();
    }

    public static void setJPushAlias(String alias) {
        JPushSdk.getInstance().setAlias(alias);
    }

    public static boolean isNotificationOpened() {
        return SystemSetting.getInstance().isNotificationOpened();
    }

    public static void openNotificationSetting() {
        SystemSetting.getInstance().openNotificationSetting();
    }

    public static void startCrop() {
        Log.d("JSBridge", "StartCrop....");
        ImagePicker.getInstance().openPhoto();
    }
    public static void openCamera() {
        Log.d("JSBridge", "openCamera....");
        ImagePicker.getInstance().openCamera();
    }
    public static void hideVirtualButton()
    {
        Cocos2dxGLSurfaceView.closeIMEKeyboard();
    }

    //游戏绑定
    public static void gameLaunchPhoneBind() {
        IQiYiGame.getInstance().gameLaunchPhoneBind();
    }
    //购买IQIYI VIP
    public static void gameBuyIQIYIVip() {
        IQiYiGame.getInstance().gameBuyIQIYIVip();
    }
    //获取实时VIP信息
    public static void getUserInfoRealTime() {
        IQiYiGame.getInstance().getUserInfoRealTime();
    }
    //打开三方客服平台
    public static void openCustomServer() {
        IQiYiGame.getInstance().openCustomServer();
    }
    //判断是否图标入口进来
    public static boolean isLaunchFromGameCenter() {
        return IQiYiGame.getInstance().isLaunchFromGameCenter();
    }
    //判断是否为模拟器
    public static boolean isAndroidEmulator() {
        return GameCommon.getInstance().isAndroidEmulator();
    }
    //加载广告
    public static boolean GDTloadAD()
    {
        return GDTRewardVideoSDK.getInstance().loadAD();
    }
    //显示广告
    public static void GDTShowAD()
    {
        GDTRewardVideoSDK.getInstance().showAD();
    }
    //TT富媒体广告
    public static void TTADRewardLoadAD(String codeId, String userId)
    {
        TTAdSdkManager.getInstance().loadRewardAd(codeId, userId);
    }
    public static void TTADRewardShowAD()
    {
        TTAdSdkManager.getInstance().showRewardAd();
    }
    /**
     * Parameters are forwarded in a different order: codeId first, then displayPosFlag, width and
     * margin.
     */
    public static void TTADExpressLoadAD(int displayPosFlag,String codeId,int width,int margin)
    {
        TTAdActivity.getInstance().showPopupLayout(codeId, displayPosFlag, width, margin);
    }
    public static void hideCustemSplashScreen()
    {
        GameCommon.getInstance().hideCustemSplashScreen();
    }
    //显示Webview
    public static boolean callShowWebviewByParam(String url, String title, String screenOrientation, boolean orientation, boolean showBottomBtn, boolean showCloseBtn, int titleBarVisibility, boolean allowFileAccess, boolean showOrigin, boolean immersion){
        return IQiYiWebview.getInstance().callShowWebviewByParam(url, title, screenOrientation, orientation, showBottomBtn, showCloseBtn, titleBarVisibility, allowFileAccess, showOrigin, immersion);
    }
    //执行APK文件下载
    public static void downloadApkFile(String apkUrl, String key, String android){
        // Starts a download and reports on it through DOWNAPKFILE_PROCESS_NOTIFY events. Each
        // update sends status 0 with key, total and progress; completion sends status 1 with key
        // and a message.
        DownloadManager.getInstance().download(apkUrl, key, android, new DownLoadObserver() {

            @Override
            public void onComplete() {
                // onComplete reads the observer's inherited downloadInfo field, not a parameter.
                // When that field is null, only the closing log runs and no completion event
                // fires. An already installed package is opened; otherwise the downloaded file is
                // handed to installApk.
                if (downloadInfo != null) {
                    Log.d("JSBridge", "下载完成，去安装:最大长度" + downloadInfo.getTotal() + "当前下载量" + downloadInfo.getProgress());
                    if(ApkUtils.isPackageInstall(downloadInfo.getPackageName())){
                        ApkUtils.openApp(downloadInfo.getPackageName());
                    }
                    else {
                        DownloadManager.getInstance().installApk(downloadInfo);
                    }
                    JSBridge.fireAppEvent("DOWNAPKFILE_PROCESS_NOTIFY",
                            "'%s','%s','%s'", 1, downloadInfo.getKey(),"完成下载");
                }
                Log.d("JSBridge", "完成下载");
            }

            @Override
            public void onNext(DownloadInfo downloadInfo) {
                // Keeps the base observer's handling of each update before this one logs and fires
                // the progress event.
                super.onNext(downloadInfo);
                Log.d("JSBridge", "最大长度" + downloadInfo.getTotal() + "当前下载量" + downloadInfo.getProgress());
                // All four values pass through %s inside quotes, so numbers arrive as strings, for
                // example '0','key','1000','250'.
                JSBridge.fireAppEvent("DOWNAPKFILE_PROCESS_NOTIFY",
                        "'%s','%s','%s','%s'", 0, downloadInfo.getKey(), downloadInfo.getTotal(), downloadInfo.getProgress());
            }
        });
    }
    //取消或暂停APK文件下载
    public static void cancelDownloadApkFile(String apkUrl, String key){
        DownloadManager.getInstance().cancel(apkUrl, key);
    }
    //是否下载完成并返回当前下载进度
    public static int isDownloadOver(String packageName, String apkPath, int versionCode){
        return DownloadManager.getInstance().isDownloadOver(packageName, apkPath, versionCode);
    }
    //删除指定版本号及以前的下载文件
    public static boolean deleteDownloadPath(int versionCode){
        // versionCode is scaled by 1000 before being passed on, so 5 becomes 5000.
        return DownloadManager.getInstance().deleteDownloadPath(versionCode * 1000);
    }
    //删除下载文件(不区分版本号)
    public static boolean deleteDownloadPathApk(String packageName){
        return DownloadManager.getInstance().deleteDownloadApk(packageName);
    }
    //是否安装指定APK
    public static boolean isPackageInstall(String packageName){
        return ApkUtils.isPackageInstall(packageName);
    }
    //打开指定APK,并删除相关垃圾文件
    public static void openApk(String packageName, String apkName){
        // Downloaded files are removed by packageName first, then the app named by apkName is
        // opened; the two arguments are used separately.
        DownloadManager.getInstance().deleteDownloadApk(packageName);
        ApkUtils.openApp(apkName);
    }
    //是否授权微信
    public static boolean isAuthorizeWX(){
        return UmengSdk.getInstance().isAuthorizeWX();
    }
    //是否安装微信
    public static boolean isInstallWX() {
        return UmengSdk.getInstance().isInstallWX();
    }
    //微信授权
    public static void getPlatformInfo(final String userid){
        // Requests platform account info and answers with GET_WXPLATFORM_INFO_NOTIFY: status 0
        // with an error text, or status 1 with an encrypted bundle plus the icon URL and name.
        // Codes other than 0 and 1 fire nothing.
        UmengSdk.getInstance().getPlatformInfo(new CallbackImp() {
            // Escapes a value for use inside a single-quoted JS string literal
            private String jsQuote(String value) {
                if (value == null) {
                    return null;
                }
                return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
            }

            @Override
            public boolean Invoke(int i, Map<String, Object> map) {

                switch(i) {
                    case 0:{
                        // jsQuote returns null for a null result, which %s prints as 'null' inside
                        // the quotes.
                        String reuslt = (String) map.get("result");
                        JSBridge.fireAppEvent("GET_WXPLATFORM_INFO_NOTIFY",
                                "'%s','%s'", "0", jsQuote(reuslt));
                    }break;
                    case 1:{
                        String openId, unionId, iconUrl, name, result;
                        openId = (String) map.get("openid");
                        unionId = (String) map.get("unionid");
                        iconUrl = (String) map.get("iconurl");
                        name = (String) map.get("name");
                        try {
                            // Joins four values with |, so iconUrl u, name n, unionId x and userid
                            // 7 give u|n|x|7. A null field appears as the text null.
                            result = DesUtil.encrypt(iconUrl+ "|" + name + "|" + unionId + "|" + userid);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If encryption fails, the event carries status 0 and code 3.
                            JSBridge.fireAppEvent("GET_WXPLATFORM_INFO_NOTIFY",
                                    "'%s','%s'", "0", "3");
                            // break leaves the switch here, so the success event below is not
                            // fired after a failed encryption.
                            break;
                        }
                        // Each text field is escaped for a single-quoted literal before it is put
                        // into the script.
                        JSBridge.fireAppEvent("GET_WXPLATFORM_INFO_NOTIFY",
                                "'%s','%s','%s','%s'", "1", jsQuote(result), jsQuote(iconUrl), jsQuote(name));
                    }break;
                }
                return true;
            }
        });
    }
}
