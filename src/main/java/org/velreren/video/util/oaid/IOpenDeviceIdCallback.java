/*
 * Binder callback that lets a service hand an OaidInfo back to its client in one blocking
 * onSupport call. Stub receives the transaction and calls onSupport, while Proxy, which
 * asInterface returns for a remote binder, marshals the call.
 */
package org.velreren.video.util.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * aidl相关
 * Declare a interface extends IInterface
 */
public interface IOpenDeviceIdCallback extends IInterface {
    void onSupport(OaidInfo oaidInfo) throws RemoteException;

    abstract class Stub extends Binder implements IOpenDeviceIdCallback {
        private static final String DESCRIPTOR = "org.velreren.video.util.oaid.IOpenDeviceIdCallback";

        /**
         * Must match on both ends, as the codes in IOaidService do. Apart from the framework's
         * descriptor query, it is the only code the Stub handles.
         */
        static final int TRANSACTION_onSupport = FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpenDeviceIdCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iinterface != null && iinterface instanceof IOpenDeviceIdCallback) {
                return (IOpenDeviceIdCallback) iinterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSupport:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int marks presence: 0 means null, and any other value means the
                    // OaidInfo fields follow in the order writeToParcel wrote them.
                    OaidInfo oaidInfo = data.readInt() != 0 ? OaidInfo.CREATOR.createFromParcel(data) : null;
                    onSupport(oaidInfo);
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IOpenDeviceIdCallback {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onSupport(OaidInfo oaidInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the same presence flag the Stub reads, so a null argument arrives as
                    // null rather than as an empty OaidInfo.
                    if (oaidInfo != null) {
                        _data.writeInt(1);
                        oaidInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call. readException rethrows any exception the
                    // receiving side wrote, and finally recycles both parcels.
                    mRemote.transact(TRANSACTION_onSupport, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}
