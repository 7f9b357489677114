/*
 * Connects to the Play services identifier service, waits for its binder, and makes one raw binder
 * call whose reply string is the ID. The connection callback and the calling thread share a
 * one-slot queue: the callback offers the binder and the caller polls it for up to 10 seconds. The
 * binding is released in a finally block once the bind has succeeded, whatever the call then does.
 */
package org.velreren.video.util.gaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising ID straight from Google Play services' identifier service, for when the
 * GMS ads library is not linked. Blocks, so it must not run on the main thread.
 */
public class AdvertisingIdClient {
    private static final String GMS_PKG_NAME = "com.google.android.gms";
    private static final String ACTION_START = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class AdInfo {
        private final String advertisingId;

        AdInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Service connection callbacks arrive on the main thread, so waiting for them there would
        // stall until the poll times out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws NameNotFoundException when Play services is not installed, before any binding is
        // tried.
        context.getPackageManager().getPackageInfo(GMS_PKG_NAME, 0);

        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    // offer never blocks; with the single slot taken, a later connection's binder
                    // is simply dropped.
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION_START);
        intent.setPackage(GMS_PKG_NAME);
        // When the bind is refused the method throws before the try, so no unbind follows.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play connection failed");
        }
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play connection timed out");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The remote side checks this token before running the call, and readException
                // below rethrows an exception the service reported.
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException();
                return new AdInfo(reply.readString());
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }
}
