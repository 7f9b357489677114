package com.iqiyi.webcontainer.vivoinstaller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.qiyi.baselib.vivoinstaller.IServiceInterface;
import com.qiyi.baselib.vivoinstaller.PackageData;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;

/**
 * Sends downloads to the com.bbk.appstore remote service, binding on first use and running the
 * queued request once connected.
 */
public class VivoInstallerV2 {

    private final String TAG = VivoInstallerV2.class.getSimpleName();

    Context mContext;
    IServiceInterface service;
    ServiceConnection connection;
    /**
     * Holds one request only; a second install before connection replaces the first.
     */
    Runnable penddingTask;

    public VivoInstallerV2(Context context) {
        mContext = context;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The queued task runs once and is cleared, so a later reconnect does not repeat
                // it.
                VivoInstallerV2.this.service = IServiceInterface.Stub.asInterface(service);
                if (penddingTask != null) {
                    penddingTask.run();
                    penddingTask = null;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After disconnection the next install binds again.
                VivoInstallerV2.this.service = null;
            }
        };
    }

    public void install(String installInfo) {
        try {
            if (mContext == null || TextUtils.isEmpty(installInfo)) {
                return;
            }
            if (service == null) {
                penddingTask = createInstallTask(installInfo);
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.bbk.appstore",
                        "com.bbk.appstore.openinterface.OpenRemoteService"));
                mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            } else {
                createInstallTask(installInfo).run();
            }
        } catch (SecurityException e) {
            DebugLog.e(TAG, e);
        }
    }

    private Runnable createInstallTask (final String pdata) {
        return new Runnable() {
            @Override
            public void run() {
                // Checked again because the task may run after disconnection.
                if (service != null) {
                    PackageData data = createPackageData(pdata);
                    if (data == null) {
                        return;
                    }
                    // Skipped when any version of the package is already installed.
                    if (hasInstalled(mContext, data.mPackageName)) {
                        return;
                    }
                    service.downloadApp(data);
                    service.insertSilentDownloadInfo(data);
                }
            }
        };
    }

    /**
     * 解析安装json, 获得安装需要的参数
     */
    private PackageData createPackageData(String data) {
        // All eight keys are required; a missing key or non-numeric size, id or version yields
        // null, so nothing is sent.
        try {
            JSONObject json = new JSONObject(data);
            PackageData installData = new PackageData();
            installData.mDownloadUrl = json.getString("download_url");
            installData.mIconUrl = json.getString("icon_url");
            installData.mTitleZh = json.getString("package_title");
            installData.mPackageName = json.getString("package_name");
            installData.mTotalSize = json.getInt("total_size");
            installData.mId = json.getInt("package_id");
            installData.mVersionCode = json.getInt("package_version");
            installData.mVersionName = json.getString("package_version_name");
            return installData;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean hasInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装
        }
        // NameNotFoundException leaves packageInfo null, meaning not installed.
        return !(packageInfo == null);
    }

}
