/*
 * Wraps a game SDK that is loaded at runtime from an APK plugin. A single lazily created instance
 * sets Taiwan as the default country. initPlatform stores the game id, the Google Pay flag and the
 * listener, then either calls handleDownload or starts the permission activity. loadPlugin loads
 * the APK, loads the controller class from the plugin's class loader, casts it to
 * GamePlatformKIYUApi and initializes it with the stored flag. The account, role and payment
 * methods forward to that static api once it is set; until then the int methods return 10, isLogin
 * returns false and the void methods do nothing.
 */
package com.belvifen.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.iqiyi.sdk.platform.GamePlatformConstans;
import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.GamePlatformListener;
import com.iqiyi.sdk.platform.PermissionCheckActivity;
import com.iqiyigame.BasePlatform;
import com.iqiyigame.plugin.internal.GamePluginManager;
import com.iqiyigame.plugin.internal.GamePluginPackage;
import com.iqiyigame.plugin.utils.GameConfigs;
import com.iqiyigame.plugin.utils.GameLog;

import java.io.File;

public class KIYUGamePlatform extends BasePlatform{
	/**
	 * initPlatform sets this flag and loadPlugin reads it, so initPlatform must run first for the
	 * plugin to receive it.
	 */
	private boolean isGooglePay = false;
	private static final String PLUGIN_PAKAGE_NAME = "com.ppsgame.sdk";
	private static final String PLUGIN_CLASS_NAME = "com.gamesdk.tw.controller.OpenController";
	private static KIYUGamePlatform ppsPlatform;
	private static GamePlatformKIYUApi api;
	
	public static KIYUGamePlatform getInstance(){
		if(ppsPlatform == null){
			ppsPlatform = new KIYUGamePlatform();
		}
		return ppsPlatform;
	}
	
	private KIYUGamePlatform(){
		// Changes global shared state, but only once, on the first getInstance call.
		GamePlatformConstans.defaultCountry = GamePlatformConstans.Country.Taiwan;
	}

	@Override
	protected boolean loadPlugin(Activity activity, String gameid,
			File file) {
		// The APK is registered by path, then looked up by a fixed package name. If the APK does
		// not declare that package, getPackage yields null and the method returns false without
		// falling back to the base class.
		GamePluginManager.getInstance(activity).loadApk(file.getAbsolutePath());
		GamePluginPackage pluginPakage;
		try {
			pluginPakage = GamePluginManager.getInstance(activity).getPackage(PLUGIN_PAKAGE_NAME);
			if(pluginPakage == null){
				return false;
			}
			// This is set before the class is loaded, so it keeps the plugin's version name even
			// if class loading then fails.
			GamePlatformConstans.SDKVERSION = pluginPakage.packageInfo.versionName;
			Class<?> pluginClass = pluginPakage.classLoader.loadClass(PLUGIN_CLASS_NAME);
			// newInstance needs an accessible no-argument constructor, and the cast requires the
			// plugin class to implement GamePlatformKIYUApi.
			api = (GamePlatformKIYUApi) pluginClass.newInstance();
			api.initPlatform(activity, gameid, isGooglePay , null);
			return true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Reached only after one of the three reflection exceptions, and defers to the base
		// implementation.
		return super.loadPlugin(activity, gameid, file);
	}
	
	public int initPlatform(Activity activity, String gameid, boolean isGooglePay,
			GamePlatformInitListener listener) {
        GameLog.log_i("SDK VERSION : 4.6");
		// Stored in the inherited static field, so the last listener passed replaces any earlier
		// one.
		KIYUGamePlatform.listener = listener;
		GameConfigs.GAMEID = gameid;
		this.isGooglePay = isGooglePay;
		GameConfigs.PLUGIN_FILE_NAME = "PPSGameSDK_tw";
        // From API 23 on, the SDK is started only once permissions pass the check.
        if(Build.VERSION.SDK_INT>=23){
			if (PermissionCheckActivity.checkPermission(activity)) {
				handleDownload(activity, gameid);
			} else {
				startPermissionsActivity(activity);
			}
        }else{
        	handleDownload(activity, gameid);
        }
		// The result is 10 on every path, whichever branch ran.
		return 10;
	}

	public int createRole(Context context, String serverId) {
		return (api != null)? api.createRole(context, serverId) : 10;  
	}

	public int enterGame(Context context, String serverId) {
		return (api != null)? api.enterGame(context, serverId) : 10;
	}

	public String getSDKVersion() {
		return "4.6";
	}

	public int kiyuUserLogin(Activity activity, GamePlatformListener listener) {
	    // Logs true when the plugin api has not been loaded yet.
	    GameLog.log_i("api is " + (api == null));
		return (api != null)? api.kiyuUserLogin(activity, listener) : 10;  
	}

	public int kiyuUserLogout(Activity activity, GamePlatformListener listener) {
		return (api != null)? api.kiyuUserLogout(activity, listener) : 10;  
	}

	public int kiyuUserAccountCenter(Activity activity,
			GamePlatformListener listener) {
		return (api != null)? api.kiyuUserAccountCenter(activity, listener) : 10;  
	}

	public int googlePlay(Activity activity, String sku, int money,
			String roleId, String serverId, String userData,
			GamePlatformListener listener) {
		// Forwarded whatever the isGooglePay flag passed to initPlatform was.
		return (api != null)? api.googlePlay(activity, sku, money, roleId, serverId, userData, listener) : 10;
	}

	public int kiyuChangeAccount(Activity activity,
			GamePlatformListener listener) {
		return (api != null)? api.kiyuChangeAccount(activity, listener) : 10;
	}

	public boolean isLogin() {
		return (api != null)? api.isLogin() : false;
	}

	public void initSliderBar(Activity activity) {
		if(api != null){
			api.initSliderBar(activity);
		}
	}

	public void mycardPay(Activity activity, String server_id, String roleId,
			int money, String devInfo, GamePlatformListener listener) {
		if(api != null){
			api.mycardPay(activity, server_id, roleId, money, devInfo, listener);
		}
	}

	public void molPay(Activity activity, String server_id, String roleId,
			int money, String currency, String devInfo,
			GamePlatformListener listener) {
		if(api != null){
			api.molPay(activity, server_id, roleId, money, currency, devInfo, listener);
		}
		
	}

	public void payment(Activity activity, String server_id, String roleId,
			int money, String devInfo,
			GamePlatformListener listener) {
		if(api != null){
			api.payment(activity, server_id, roleId, money, devInfo, listener);
		}
		
	}
}
