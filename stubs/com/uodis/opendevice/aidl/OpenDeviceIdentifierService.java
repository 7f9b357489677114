// Stand-in for Huawei's OPENIDS binder interface (com.uodis.opendevice.aidl, shipped as an .aidl
// file with the vendor SDK, not on Maven Central). Proxy side only: it asks the bound service over
// its binder, so a device without Huawei's service never gets an answer from it.
package com.uodis.opendevice.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenDeviceIdentifierService extends IInterface {
    String getOaid() throws RemoteException;

    boolean isOaidTrackLimited() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one is not a Binder and cannot be implemented as a
     * service; it only wraps a binder obtained elsewhere.
     */
    abstract class Stub {
        private static final String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";

        public static OpenDeviceIdentifierService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof OpenDeviceIdentifierService) {
                return (OpenDeviceIdentifierService) local;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements OpenDeviceIdentifierService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel reply = call(IBinder.FIRST_CALL_TRANSACTION);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isOaidTrackLimited() throws RemoteException {
                Parcel reply = call(IBinder.FIRST_CALL_TRANSACTION + 1);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
