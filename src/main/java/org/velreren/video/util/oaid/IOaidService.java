/*
 * Binder interface that lets a client read three device identifiers (oaid, vaid, aaid) and add or
 * remove an IOpenDeviceIdCallback. Stub is the service side: it registers itself under DESCRIPTOR,
 * and onTransact maps each transaction code to the matching abstract method and writes the result
 * into the reply. Proxy is the client side: each method writes the interface token, calls transact
 * with the same code and reads the reply. asInterface chooses between them, returning the local
 * Stub in the same process and a Proxy across processes.
 */
package org.velreren.video.util.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOaidService extends IInterface {
    String getOaid() throws RemoteException;

    String getVaid() throws RemoteException;

    String getAaid() throws RemoteException;

    void registerCallback(IOpenDeviceIdCallback cb) throws RemoteException;

    void unregisterCallback(IOpenDeviceIdCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements IOaidService {
        /**
         * Every Proxy call writes this as the interface token, and the Stub checks it with
         * enforceInterface, so both ends must use the identical string. On a mismatch
         * enforceInterface throws instead of dispatching the call.
         */
        private static final String DESCRIPTOR = "org.velreren.video.util.oaid.IOaidService";

        /**
         * Stub and Proxy share these codes, and they define the wire protocol: getOaid is
         * FIRST_CALL_TRANSACTION, getVaid is one higher, and so on up to unregisterCallback at +4.
         * If the numbers are changed or reordered, a process built with the other table calls the
         * wrong method.
         */
        static final int TRANSACTION_getOaid = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getVaid = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getAaid = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can hand it straight to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IOaidService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls skip marshalling.
            // Otherwise a Proxy wraps the remote binder.
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iinterface != null && iinterface instanceof IOaidService) {
                return (IOaidService) iinterface;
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
                // Answers the framework's descriptor query, which is why this case does no
                // interface token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getOaid:
                    data.enforceInterface(DESCRIPTOR);
                    String oaid = getOaid();
                    // writeNoException must come before the value, because Proxy reads the
                    // exception header with readException before it calls readString.
                    reply.writeNoException();
                    reply.writeString(oaid);
                    return true;
                case TRANSACTION_getVaid:
                    data.enforceInterface(DESCRIPTOR);
                    String vaid = getVaid();
                    reply.writeNoException();
                    reply.writeString(vaid);
                    return true;
                case TRANSACTION_getAaid:
                    data.enforceInterface(DESCRIPTOR);
                    String aaid = getAaid();
                    reply.writeNoException();
                    reply.writeString(aaid);
                    return true;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback binder is turned back into an interface, and a null binder
                    // gives a null callback. No reply is written, because Proxy sends register and
                    // unregister one-way with no reply parcel.
                    IOpenDeviceIdCallback cb = IOpenDeviceIdCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(cb);
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    IOpenDeviceIdCallback cb1 = IOpenDeviceIdCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback(cb1);
                    return true;
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IOaidService {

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
            public String getOaid() throws RemoteException {
                // Each getter takes two pooled parcels and recycles both in finally, even when
                // transact or readException throws. readException rethrows an exception that the
                // service wrote in place of a value.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getOaid, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getVaid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getVaid, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getAaid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAaid, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(IOpenDeviceIdCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY makes transact return without waiting for the service, so a
                    // failure on the remote side is not reported back. A null callback is sent as
                    // a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerCallback, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IOpenDeviceIdCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterCallback, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

}
