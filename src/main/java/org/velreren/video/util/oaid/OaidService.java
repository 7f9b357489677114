/*
 * Starts an OaidClient in onCreate and answers bound clients from the info it holds locally,
 * returning empty strings while none is held. Callbacks live in a RemoteCallbackList: registration
 * answers at once when the info is already cached, and the client's ready callback broadcasts to
 * every registered one.
 */
package org.velreren.video.util.oaid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

/**
 * Serves the OAID that its own OaidClient found to clients bound over IOaidService. Registered
 * callbacks hear onSupport once the IDs are known, or at once if they already are.
 */
public class OaidService extends Service {
    private final OaidClient mClient = new OaidClient();
    private final RemoteCallbackList<IOpenDeviceIdCallback> mCallbacks = new RemoteCallbackList<>();

    private final IOaidService.Stub mBinder = new IOaidService.Stub() {
        @Override
        public String getOaid() {
            OaidInfo info = mClient.getLocalOaidInfo();
            return info == null ? "" : info.oaid;
        }

        @Override
        public String getVaid() {
            OaidInfo info = mClient.getLocalOaidInfo();
            return info == null ? "" : info.vaid;
        }

        @Override
        public String getAaid() {
            OaidInfo info = mClient.getLocalOaidInfo();
            return info == null ? "" : info.aaid;
        }

        @Override
        public void registerCallback(IOpenDeviceIdCallback cb) {
            if (cb == null) {
                return;
            }
            // The list keys entries by the callback's binder, so the same client registered twice
            // is held once, and a client whose process dies is dropped.
            mCallbacks.register(cb);
            // The cache check covers clients that register after the info was found; earlier ones
            // are reached by notifyCallbacks instead.
            if (mClient.hasCached()) {
                try {
                    cb.onSupport(mClient.getLocalOaidInfo());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void unregisterCallback(IOpenDeviceIdCallback cb) {
            if (cb != null) {
                mCallbacks.unregister(cb);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The callback is set before init, so info that init finds straight away is still
        // broadcast.
        mClient.setOaidCallback(new OaidClient.OaidCallback() {
            @Override
            public void onOaidInfoReady(OaidInfo oaidInfo) {
                notifyCallbacks(oaidInfo);
            }
        });
        mClient.init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * synchronized because RemoteCallbackList allows only one broadcast at a time; beginBroadcast
     * returns the count of live callbacks, and a RemoteException from one client is logged without
     * stopping the rest.
     */
    private synchronized void notifyCallbacks(OaidInfo info) {
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mCallbacks.getBroadcastItem(i).onSupport(info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mCallbacks.finishBroadcast();
    }
}
