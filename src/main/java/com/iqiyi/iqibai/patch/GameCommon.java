/*
 * Singleton native helper that the Cocos2d-x JavaScript layer calls for startup data, splash
 * screens, network events, clipboard, sharing, device info and an accelerometer-based emulator
 * check. Building the instance registers a network receiver that forwards connectivity changes as
 * NETWORK_CONNECT_TYPE_CHANGED events, and starts NetworkStateService. Startup data follows a
 * fixed order: getExternalMsg and getChannelId fill fields, then appInitComplete pushes them into
 * the JS 'app' module through evalString, which runs script on the GL thread. Accelerometer
 * samples gathered by initCalAccelerValue are shared with isAndroidEmulator through the vector
 * field.
 */
package com.iqiyi.iqibai.patch;

import android.Manifest;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.iqiyi.iqibai.ddz.R;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class GameCommon {

    private static final String TAG = "GameCommon";

    /**
     * Built during class initialization, so the constructor's use of AppActivity.instance needs
     * the activity to exist before getInstance is first called.
     */
    private static final GameCommon instance = new GameCommon();
    private static Object lock = new Object();

    private boolean isShownSplashScreen = false;
    private SplashScreen splashScreen = null;

    private boolean isshowCustemSplashScreen = false;
    private CustemSplashScreen custemSplashScreen = null;

    /**
     * Stays "" until getChannelId runs; appInitComplete sends whatever value is current at that
     * moment.
     */
    private String channelId = "";
    /**
     * Holds the query of a VIEW deep link or the "msg" extra; stays "" when neither is present.
     */
    private String externalMsg = "";

    private GameCommon() {
        NetworkBroadcastReceiverHelper helper = new NetworkBroadcastReceiverHelper(AppActivity.instance, new NetworkBroadcastReceiverHelper.OnNetworkStateChangedListener() {
            @Override
            public void onConnected() {
                // A connect reports the status code from NetworkUtils, while a disconnect always
                // reports 0, so JS can treat 0 as offline.
                JSBridge.fireAppEvent("NETWORK_CONNECT_TYPE_CHANGED", "'%d'", NetworkUtils.getConnectivityStatus(AppActivity.instance));
            }

            @Override
            public void onDisConnected() {
                JSBridge.fireAppEvent("NETWORK_CONNECT_TYPE_CHANGED", "'%d'", 0);
            }
        });
        helper.register();

        Intent intent = new Intent(AppActivity.instance, NetworkStateService.class);
        AppActivity.instance.startService(intent);
    }

    public static GameCommon getInstance() {
        return instance;
    }

    /**
     * Reads the launching intent. For ACTION_VIEW it takes the URI's query part, so a link ending
     * in "?room=5" yields "room=5". Any other action uses the "msg" string extra. Null values
     * leave the previous message in place. It must run before appInitComplete for the message to
     * reach JS.
     */
    public void getExternalMsg() {
        Intent intent = AppActivity.instance.getIntent();
        if (intent != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String msg = uri.getQuery();
                    if (msg != null) {
                        externalMsg = msg;
                        Log.v(TAG, "ExternalMsg from link :" + msg);
                    }
                }
            } else {
                String msg = intent.getStringExtra("msg");
                if (msg != null) {
                    externalMsg = msg;
                    Log.v(TAG, "ExternalMsg from app :" + msg);
                }
            }
        }
    }

    /**
     * Stores the id read from the asset properties; if the asset cannot be read the channel
     * becomes "", and that empty value is what appInitComplete sends.
     */
    public void getChannelId() {
        String qudaoStr = readQudaoIdFromFile("zConfig/pps_packetid.properties");

        Log.v(TAG, "qudaoStr:" + qudaoStr);
        channelId = qudaoStr;

    }

    /**
     * Unlike the custom screen, this one is created and shown on the caller's thread, so it must
     * be called from the UI thread.
     */
    public void showSplash() {
        if (isShownSplashScreen) {
            return;
        }

        if (splashScreen == null) {
            splashScreen = new SplashScreen(AppActivity.instance, R.drawable.splash);
            splashScreen.show();
        }
        isShownSplashScreen = true;
    }

    public void showCustemSplashScreen() {
        // The flag is set right after posting, before the UI thread builds the screen, so a second
        // call made in between returns here and does not post a second screen.
        if (isshowCustemSplashScreen) {
            return;
        }

        if (custemSplashScreen == null) {
            AppActivity.instance.runOnUiThread(new Runnable() {
                public void run() {
                    custemSplashScreen = new CustemSplashScreen(AppActivity.instance, R.layout.layout_report);
                    custemSplashScreen.show();
                }
            });
        }
        isshowCustemSplashScreen = true;
    }

    /**
     * Dismisses the splash screens. The custom one is dismissed on the UI thread, after any show
     * already queued there. The shown flags are left set, so later show calls return early.
     */
    public void hideCustemSplashScreen() {
        if (splashScreen != null) {
            splashScreen.dismiss();
            splashScreen = null;
        }
        AppActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                if (custemSplashScreen != null) {
                    custemSplashScreen.dismiss();
                    custemSplashScreen = null;
                }
            }
        });
    }

    public void appInitComplete() {
        showCustemSplashScreen();

        // externalMsg comes from a link or another app and is placed inside a single-quoted JS
        // literal, so it is escaped; an unescaped quote would end the literal early and the rest
        // would run as script.
        evalString("var app = require('app'); app.externalMsg = '" + escapeJsString(externalMsg) + "';cc.log('app.externalMsg:'+app.externalMsg);");
        evalString("var app = require('app'); app.channelId= '" + channelId + "';cc.log('app.channelId:'+app.channelId);");
    }

    // Escapes a value for use inside a single-quoted JS string literal
    private static String escapeJsString(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * Reports whether the Wi-Fi radio is switched on, not whether the device is connected through
     * it; a missing WifiManager counts as false.
     */
    public boolean isWifiEnabled() {
        WifiManager manager = (WifiManager) AppActivity.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean isWifi = false;
        if (manager != null && manager.isWifiEnabled()) {
            isWifi = true;
        }
        Log.v(TAG, "isWifiEnabled :" + isWifi);
        return isWifi;
    }

    /**
     * The JS bridge must be called on the GL thread, so the script is posted there and runs later;
     * the call returns before the script has run.
     */
    public void evalString(final String jsStr) {
        Log.v(TAG, "evalString");
        AppActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(jsStr);
            }
        });
    }

    /**
     * The back key is only passed to JS as NATIVE_BACK_PRESSED; closing screens or the app is left
     * to the script.
     */
    public void onBackPressed() {
        JSBridge.fireAppEvent("NATIVE_BACK_PRESSED");

    }

    public void disableConnectionReuseIfNecessary() {
        // Disable HTTP connection reuse before Froyo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // This property is JVM-wide; on API level 8 and above the method changes nothing.
            System.setProperty("http.keepAlive", "false");
        }

    }

    /**
     * Keeps the display on only while this activity's window is visible.
     */
    public void setKeepScreenOn() {
        AppActivity.instance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Loads zConfig/pps_packetid.properties from the APK assets and returns its qudaoId entry, or
     * "pps_test" when the file lacks that key; an IOException prints a stack trace and yields "".
     */
    private String readQudaoIdFromFile(String strFile) {
        try {
            AssetManager locaAssetManager = AppActivity.instance.getAssets();

            InputStream localInputStream = locaAssetManager.open("zConfig/pps_packetid.properties");

            Properties localProperties = new Properties();
            localProperties.load(localInputStream);
            String qudaoId = localProperties.getProperty("qudaoId", "pps_test");
            localInputStream.close();


            return qudaoId;


        } catch (IOException e) {
            e.printStackTrace();
        }


        return "";
    }

    /**
     * Vibrates once for 400 ms.
     */
    public void vibrator() {
        Vibrator vibrator = (Vibrator) AppActivity.instance.getSystemService(Service.VIBRATOR_SERVICE);
        long pattern = 400;
        vibrator.vibrate(pattern);
    }


    /**
     * Maps a platform key to the matching PlatformConfig call; keys other than "WEIXIN", "QQ" and
     * "SINA" are ignored without error.
     */
    public void UmengSetPlaform(String platform, String id, String key) {
        if ("WEIXIN".equals(platform)) {
            PlatformConfig.setWeixin(id, key);
        } else if ("QQ".equals(platform)) {
            PlatformConfig.setQQZone(id, key);
        } else if ("SINA".equals(platform)) {
            PlatformConfig.setSinaWeibo(id, key, "http://share.example/game#");
        }
    }

    /**
     * The clipboard write is posted to the UI thread and the method returns at once, so a
     * clipboardToString call made right after may still see the old clip.
     */
    public void stringToClipboard(final String copyStr) {
        Log.i(TAG, "stringToClipboard " + copyStr);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb = (ClipboardManager) AppActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData dt = ClipData.newPlainText(null, copyStr);
                cmb.setPrimaryClip(dt);
                if (cmb.hasPrimaryClip()) {
                    cmb.getPrimaryClip().getItemAt(0).getText();
                }
            }
        };
        AppActivity.instance.runOnUiThread(runnable);
    }

    /**
     * Runs on the calling thread. Returns "" when there is no clip or when its first item has no
     * text, such as a clip holding only a URI or an intent.
     */
    public String clipboardToString() {
        ClipboardManager cmb = (ClipboardManager) AppActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData dt = cmb.getPrimaryClip();
        if (cmb.hasPrimaryClip()) {
            CharSequence text = dt.getItemAt(0).getText();
            if (text != null) {
                return text.toString();
            }
        }

        return "";
    }

    /**
     * Accepts "WEIXIN", "WEIXIN_CIRCLE" and "QQ"; any other key, or an app that is not installed,
     * gives false. Each branch asks UMShareAPI twice, once for the log and once for the result.
     */
    public boolean isUmengSharePlatformInstall(String platform) {
        Log.v(TAG, "isUmengSharePlatformInstall :" + platform);
        if ("WEIXIN".equals(platform)) {
            Log.v(TAG, "isUmengSharePlatformInstall :" + UMShareAPI.get(AppActivity.getContext()).isInstall(AppActivity.instance, SHARE_MEDIA.WEIXIN));
            if (UMShareAPI.get(AppActivity.getContext()).isInstall(AppActivity.instance, SHARE_MEDIA.WEIXIN)) {
                return true;
            }
        } else if ("WEIXIN_CIRCLE".equals(platform)) {
            Log.v(TAG, "isUmengSharePlatformInstall :" + UMShareAPI.get(AppActivity.getContext()).isInstall(AppActivity.instance, SHARE_MEDIA.WEIXIN_CIRCLE));
            if (UMShareAPI.get(AppActivity.getContext()).isInstall(AppActivity.instance, SHARE_MEDIA.WEIXIN_CIRCLE)) {
                return true;
            }

        } else if ("QQ".equals(platform)) {
            Log.v(TAG, "isUmengSharePlatformInstall :" + UMShareAPI.get(AppActivity.getContext()).isInstall(AppActivity.instance, SHARE_MEDIA.QQ));
            if (UMShareAPI.get(AppActivity.getContext()).isInstall(AppActivity.instance, SHARE_MEDIA.QQ)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes the file, inserts it into MediaStore as a new image, asks the media scanner to index
     * the original path, then frees the bitmap. A path that cannot be decoded gives a null bitmap;
     * the exception that follows lands in the catch, which shows the failure toast on the UI
     * thread.
     */
    public void saveImageToAlbum(String fileName) {
        try {
            File file = new File(fileName);
            Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
            MediaStore.Images.Media.insertImage(AppActivity.instance.getContentResolver(), bitmap, null, null);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            AppActivity.instance.sendBroadcast(intent);
            bitmap.recycle();

            AppActivity.instance.runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(AppActivity.getContext(), "图片保存成功,请至相册查看！", Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        } catch (Exception e) {
            e.getStackTrace();
            AppActivity.instance.runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(AppActivity.getContext(), "图片保存失败！", Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
    }

    /**
     * Without READ_PHONE_STATE it shows a toast and returns a fixed constant instead of querying
     * TelephonyManager; with the permission it returns getDeviceId.
     */
    public String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) AppActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(AppActivity.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            AppActivity.instance.runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(AppActivity.getContext(), "游戏需要打开获取手机信息的权限，否则将无法正常游戏！", Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
            return "00000000000000000000000000000000000000000";
        }
        return telephonyManager.getDeviceId();
    }

    /**
     * Set once three identical accelerometer readings are seen, and never reset afterwards.
     */
    private boolean isEmulatorFlag = false;
    /**
     * The sensor callback adds to this while isAndroidEmulator may read it from another thread;
     * Vector's synchronized methods cover that. The 10 is only the initial capacity, and the list
     * grows to 11 entries before sampling stops.
     */
    private Vector<String> vector = new Vector<String>(10);

    /**
     * Also returns true while fewer than 3 samples exist, so calling it before sampling starts, or
     * on a device with no accelerometer, gives true; for example, 2 samples give true.
     */
    public boolean isAndroidEmulator() {
        Log.e(TAG, "isEmulatorFlag:" + isEmulatorFlag);
        if (isEmulatorFlag || vector.size() < 3) {
            return true;
        }
        return false;
    }

    /**
     * Samples the accelerometer to drive isAndroidEmulator. Once the vector holds more than 10
     * entries, the listener is unregistered on the next event and further events are ignored.
     */
    public void initCalAccelerValue() {
        AppActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                final SensorManager sm = (SensorManager) AppActivity.instance.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
                // With no SensorManager nothing is sampled, so isAndroidEmulator keeps returning
                // true.
                if (sm != null) {
                    sm.registerListener(new SensorEventListener() {
                                            @Override
                                            public void onSensorChanged(SensorEvent event) {
                                                //  判断传感器的类型是否为 "加速度传感器 (Sensor.TYPE_ACCELEROMETER)"
                                                if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
                                                    return;
                                                }
                                                if (vector.size() > 10) {
                                                    sm.unregisterListener(this);
                                                    return;
                                                }
                                                float ax = event.values[0];
                                                float ay = event.values[1];
                                                float az = event.values[2];
                                                //  打印加速度数据
                                                Log.e(TAG, "curent ax:" + ax + ",ay:" + ay + ",az:" + az);
                                                // Each reading is stored as formatted text, so two
                                                // readings match only when all three axes print
                                                // identically.
                                                vector.add("ax:" + ax + ",ay:" + ay + ",az:" + az);

                                                // Counts the entries equal to the first one, the
                                                // first included. Readings A, B, A, A give size 1,
                                                // then 2 at index 2, then 3 at index 3, which sets
                                                // the flag. Repeats of any reading other than the
                                                // first never count.
                                                if (vector.size() >= 3) {

                                                    String flag = vector.get(0);
                                                    int size = 1;


                                                    for (int i = 1; i < vector.size(); i++) {

                                                        if (flag.equalsIgnoreCase(vector.get(i))) {
                                                            size++;
                                                        }

                                                        // Checked after each match so the loop stops as soon
                                                        // as the third copy is found.
                                                        if (size >= 3) {
                                                            isEmulatorFlag = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                                                //  当传感器的精准度改变的时候触发该函数
                                            }
                                        }, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        });

    }

}
