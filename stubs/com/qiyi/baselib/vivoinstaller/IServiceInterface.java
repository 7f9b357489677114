// Stand-in for the binder interface of the vivo app store's open service
// (com.bbk.appstore/.openinterface.OpenRemoteService), which the maker's baselib carries as an
// .aidl file. Client side: a binder of this process is used as it is, another one is called
// through its transactions; a failed call is logged.
package com.qiyi.baselib.vivoinstaller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

public interface IServiceInterface extends IInterface {
    void downloadApp(PackageData data);

    void insertSilentDownloadInfo(PackageData data);

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact, so an implementation of it
     * receives no calls from other processes.
     */
    abstract class Stub extends Binder implements IServiceInterface {
        private static final String DESCRIPTOR = "com.qiyi.baselib.vivoinstaller.IServiceInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IServiceInterface) {
                return (IServiceInterface) local;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements IServiceInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void call(int code, PackageData packageData) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // AIDL-generated proxies write a non-null marker int before a parcelable
                    // argument and rethrow RemoteException; this one writes no marker and only
                    // logs failures.
                    packageData.writeToParcel(data, 0);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    Log.w("IServiceInterface", e);
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void downloadApp(PackageData data) {
                call(IBinder.FIRST_CALL_TRANSACTION, data);
            }

            @Override
            public void insertSilentDownloadInfo(PackageData data) {
                call(IBinder.FIRST_CALL_TRANSACTION + 1, data);
            }
        }
    }
}
