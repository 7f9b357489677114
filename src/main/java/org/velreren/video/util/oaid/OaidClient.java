/*
 * Gathers OAID, VAID and AAID into one shared OaidInfo, saves it as JSON in preferences and
 * reports it through an optional OaidCallback. init must run first: it sets the context, loads the
 * SDK by reflection and calls initOaid. initOaid keeps the stored record if it has an oaid;
 * otherwise it starts the MSA SDK lookup and, on Huawei devices, binds the OPENIDS service. Both
 * of these asynchronous sources finish in saveOaidInfo, which merges the result into mOaidInfo
 * under the client's lock. getRemoteOaidInfo is a separate path: it binds the app's OaidService
 * through IOaidService and merges whatever that service's callback delivers.
 */
package org.velreren.video.util.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.uodis.opendevice.aidl.OpenDeviceIdentifierService;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.util.DeviceUtil;
import org.velreren.video.v2.util.PrefUtil;

/**
 * OAID 获取：先读缓存，再通过 MSA SDK 与华为 OPENIDS 服务获取，
 * 也可以绑定本地 OaidService 通过 aidl 获取，结果通过 OaidCallback 回调。
 */
public class OaidClient {
    private static final String HUAWEI_OAID_PKG_NAME = "com.huawei.hwid";
    private static final String HUAWEI_OAID_SERVICE_ACTION = "com.uodis.opendevice.OPENIDS_SERVICE";
    private Context mContext;
    /**
     * Shared by the SDK listener, the timer thread, the binder callbacks and outside callers. It
     * is replaced only while null and otherwise changed through update, so fields that are already
     * set survive merges that lack them.
     */
    private volatile OaidInfo mOaidInfo = null;
    private boolean sdkLoaded = false;
    private OaidConnection mOaidConnection = null;
    /**
     * Set by every save and by the remote callback, even when the merge changed nothing. From then
     * on getRemoteOaidInfo returns mOaidInfo without binding.
     */
    private boolean mHasCached = false;
    /**
     * Main-thread handler used to delay the unbind after the remote callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private OaidCallback mOaidCallback;

    public interface OaidCallback {
        void onOaidInfoReady(OaidInfo oaidInfo);
    }

    public boolean init(Context context) {
        mContext = context;
        // The outcome of the reflective load decides whether initOaid may use the MSA SDK.
        sdkLoaded = loadSdk(context);
        initOaid();
        return sdkLoaded;
    }

    private boolean loadSdk(Context context) {// 通过反射加载
        try {
            Class<?> loader = Class.forName("org.velreren.video.util.oaid.OaidLoader");
            Method loadEntry = loader.getDeclaredMethod("loadEntry", Context.class);
            boolean ret = (Boolean) loadEntry.invoke(null, context);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isSdkLoaded() {
        // True only when the reflective load succeeded and the OaidUtil switch is off.
        return sdkLoaded && !OaidUtil.DISABLE_OAID_SDK;
    }

    public OaidInfo getLocalOaidInfo() {
        return mOaidInfo;
    }

    private boolean isConnected() {
        return mOaidConnection != null && mOaidConnection.getService() != null;
    }

    /**
     * 是否有缓存
     */
    boolean hasCached() {
        return mHasCached && mOaidInfo != null;
    }

    /**
     * 这里可能是慢调用。
     */
    public synchronized OaidInfo getRemoteOaidInfo(Context context) throws Exception {
        // Cached data is returned first; after that, an existing connection is queried directly.
        if (hasCached()) {
            return mOaidInfo;
        }

        if (isConnected()) {
            return getRemoteOaidInfo();
        }

        // Binding is asynchronous, so right after bindService the connection usually has no
        // service yet and the final call returns null. The IDs arrive later through the registered
        // callback, and until then every call creates a new connection and binds again.
        context = context.getApplicationContext();
        mOaidConnection = new OaidConnection(context);
        Intent intent = new Intent(context, OaidService.class);
        intent.setPackage(context.getPackageName());
        context.bindService(intent, mOaidConnection, Context.BIND_AUTO_CREATE);

        return getRemoteOaidInfo();
    }

    private OaidInfo getRemoteOaidInfo() throws Exception {
        if (!isConnected()) {
            return null;
        }

        IOaidService service = mOaidConnection.getService();
        // Makes three blocking remote calls. The fresh snapshot is returned as it is, while only
        // its non-empty fields are merged into mOaidInfo.
        OaidInfo remoteInfo = new OaidInfo();
        remoteInfo.oaid = service.getOaid();
        remoteInfo.vaid = service.getVaid();
        remoteInfo.aaid = service.getAaid();
        if (mOaidInfo == null) {
            mOaidInfo = new OaidInfo();
        }
        mOaidInfo.update(remoteInfo);

        return remoteInfo;
    }

    private void initOaid() {
        // step1, get oaid from cache
        if (mOaidInfo == null) {
            mOaidInfo = loadFromCache(mContext);
        }

        // Only a stored oaid ends the lookup early. A stored record with just a vaid or aaid still
        // starts both fetches.
        if (mOaidInfo != null && !(TextUtils.isEmpty(mOaidInfo.oaid))) {
            return;// 缓存中已有
        }

        if (isSdkLoaded()) {
            // by SDK
            try {
                getOaidBySDK(mContext);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Runs whatever the SDK returned, because the SDK's answer arrives later through its
        // listener.
        initHauweiOaid();
    }

    /**
     * 只读
     */
    protected static OaidInfo loadFromCache(Context context) {
        // Returns null when nothing is stored, the JSON does not parse or all three IDs are empty,
        // so callers get either null or a record with at least one ID.
        String oaidStr = PrefUtil.getOaid(context);
        if (!TextUtils.isEmpty(oaidStr)) {
            try {
                JSONObject jsonObject = new JSONObject(oaidStr);
                OaidInfo oaidInfo = new OaidInfo(jsonObject);
                if (oaidInfo.hasId()) {
                    return oaidInfo;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 通过 MSA SDK 获取
     */
    private void getOaidBySDK(Context context) {
        // The listener and the timeout task share this one OaidInfo, so whichever of them saves it
        // stores whatever the listener has filled in by then.
        final OaidInfo oaidInfo = new OaidInfo();
        IIdentifierListener listener = new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier _supplier) {
                oaidInfo.isSupport = isSupport;

                if (null != _supplier) {
                    try {
                        String oaid = _supplier.getOAID();
                        String vaid = _supplier.getVAID();
                        String aaid = _supplier.getAAID();

                        oaidInfo.oaid = (oaid == null) ? "" : oaid;
                        oaidInfo.vaid = (vaid == null) ? "" : vaid;
                        oaidInfo.aaid = (aaid == null) ? "" : aaid;

                        // SDK完成使命
                        _supplier.shutDown();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

                // 保存
                oaidInfo.timeStamp = System.currentTimeMillis();
                // The supplier's null IDs were turned into "" above, so the merge in saveOaidInfo
                // copies only non-empty values.
                saveOaidInfo(mContext, oaidInfo);

            }
        };
        int resultCode = MdidSdkHelper.InitSdk(context, true, listener);
        // 返回 1008615 时改用 MdidSdk 重新初始化
        if (1008615 == resultCode) {
            MdidSdk msa = new MdidSdk();
            resultCode = msa.InitSdk(context, listener);
        }
        oaidInfo.sdkInitResult = resultCode;

        // 入口时间
        oaidInfo.timeStamp = System.currentTimeMillis();

        // Saves the same object again after 60000 ms whether or not the listener ran, then cancels
        // the timer so its thread ends. If the listener did run, saveOaidInfo and the OaidCallback
        // are called twice.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                saveOaidInfo(context, oaidInfo);
                timer.cancel();
            }
        };

        int timeOutMillis = 60000;
        timer.schedule(timerTask, timeOutMillis);// 超时后保存
    }

    /**
     * 获取华为OAID
     */
    private void initHauweiOaid() {
        if (!DeviceUtil.isHuaweiEmui()) {
            return;
        }

        Intent intent = new Intent(HUAWEI_OAID_SERVICE_ACTION);
        intent.setPackage(HUAWEI_OAID_PKG_NAME);
        try {
            // The answer comes back in mServiceConnection; a failed bind is only logged.
            mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final class OaidConnection implements ServiceConnection {
        IOaidService mService = null;
        Context mContext;

        IBinder.DeathRecipient mDeathObserver = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                // Unlinks and clears the service, so isConnected turns false and the next
                // getRemoteOaidInfo binds again.
                if (mService != null) {
                    mService.asBinder().unlinkToDeath(this, 0);
                }
                mService = null;
            }
        };
        private IOpenDeviceIdCallback mCallback = new IOpenDeviceIdCallback.Stub() {
            @Override
            public void onSupport(OaidInfo oaidInfo) throws RemoteException {
                // Takes the same client lock as saveOaidInfo and getRemoteOaidInfo, so no two
                // merges into mOaidInfo run at once.
                synchronized (OaidClient.this) {
                    if (mOaidInfo == null) {
                        mOaidInfo = new OaidInfo();
                    }
                    mOaidInfo.update(oaidInfo);
                }

                // don't need to save here
                mHasCached = true;
                // The remote result is only merged, not written to preferences, yet mHasCached is
                // set so later getRemoteOaidInfo calls return mOaidInfo. The connection then takes
                // itself down.
                disconnect();
            }
        };

        public OaidConnection(Context context) {
            mContext = context;
        }

        private void disconnect() {
            if (mService != null) {
                try {
                    mService.unregisterCallback(mCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // The callback is unregistered at once, but the unbind waits one second and runs on
            // the main thread.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unbindService();
                }
            }, 1000);
        }

        private void unbindService() {
            // isConnected looks at the client's current connection, so the unbind is skipped once
            // the service has died or disconnected.
            if (!isConnected()) {
                return;
            }

            Intent intent = new Intent(mContext, OaidService.class);
            intent.setPackage(mContext.getPackageName());
            try {
                mContext.unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The callback is registered after linking to death, so the service can push the IDs
            // through onSupport. A RemoteException in either step is only logged, and mService
            // stays set.
            mService = IOaidService.Stub.asInterface(service);
            try {
                service.linkToDeath(mDeathObserver, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                mService.registerCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        public IOaidService getService() {
            return mService;
        }
    }

    /**
     * 保存
     */
    private void saveOaidInfo(Context context, @NonNull OaidInfo oaidInfo) {
        // The merge, the preference write of the toString JSON and the mHasCached flag all happen
        // under the client lock. The OaidCallback runs outside it, on whichever thread called
        // saveOaidInfo.
        synchronized (this) {
            if (mOaidInfo == null) {
                mOaidInfo = new OaidInfo();
            }

            mOaidInfo.update(oaidInfo);

            // Saves the whole merged record, not just the new data, so loadFromCache later reads
            // every ID gathered so far. If mOaidInfo was null and nothing merged, an empty record
            // is saved.
            PrefUtil.saveOaid(context, mOaidInfo.toString());
            mHasCached = true;
        }

        // A callback set after a save has run misses that save and only sees later ones.
        if (mOaidCallback != null) {
            mOaidCallback.onOaidInfoReady(mOaidInfo);
        }
    }

    /**
     * 华为OAID 的注册和回调
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            OpenDeviceIdentifierService openDeviceIdentifierService = OpenDeviceIdentifierService.Stub.asInterface(service);

            try {
                // Only the oaid is recorded, so this record keeps isSupport false and
                // sdkInitResult -1. When its oaid is non-empty, the merge also sets
                // mOaidInfo.isSupport to false.
                String oaid = openDeviceIdentifierService.getOaid();
                boolean isLimited = openDeviceIdentifierService.isOaidTrackLimited();

                OaidInfo oaidInfo = new OaidInfo();
                oaidInfo.oaid = oaid;
                oaidInfo.timeStamp = System.currentTimeMillis();

                saveOaidInfo(mContext, oaidInfo);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Unbinds even after a RemoteException, so the service is held only for this one read.
            disconnect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        private void disconnect() {
            Intent intent = new Intent(HUAWEI_OAID_SERVICE_ACTION);
            intent.setPackage(HUAWEI_OAID_PKG_NAME);
            try {
                mContext.unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 设置回调
     */
    public void setOaidCallback(OaidCallback callback) {
        this.mOaidCallback = callback;
    }
}
