package com.selnera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the detect call. The descriptor string must be identical in the stub, the
 * proxy and the service, and detect travels as transaction code 1 (FIRST_CALL_TRANSACTION).
 */
public interface RootCheckApi extends IInterface {
    int detect(String rootPaths, String libraryList) throws RemoteException;

    public static abstract class RootCheckStub extends Binder implements RootCheckApi {
        public static RootCheckApi getDefaultImpl() {
            return DetectAidlProxy.defaultImpl;
        }

        /**
         * Returns the local object when the binder lives in this process. Otherwise it returns a
         * proxy that marshals each call across processes.
         */
        public static RootCheckApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.galbenia.vangogh.IDetectAidlInterface");
            if (iin == null || !(iin instanceof RootCheckApi)) {
                return new DetectAidlProxy(obj);
            }
            return (RootCheckApi) iin;
        }

        public RootCheckStub() {
            attachInterface(this, "com.galbenia.vangogh.IDetectAidlInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Arguments are read in the same order the proxy writes them: rootPaths first, then
            // libraryList.
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface("com.galbenia.vangogh.IDetectAidlInterface");
                int result = detect(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.galbenia.vangogh.IDetectAidlInterface");
                return true;
            }
        }

        public static class DetectAidlProxy implements RootCheckApi {
            /**
             * Fallback used only when transact returns false. While it is null, the reply is
             * parsed regardless.
             */
            public static RootCheckApi defaultImpl;
            private IBinder remote;

            public DetectAidlProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public int detect(String rootPaths, String libraryList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.galbenia.vangogh.IDetectAidlInterface");
                    _data.writeString(rootPaths);
                    _data.writeString(libraryList);
                    // If the remote does not handle the call and a default implementation is set,
                    // the call is handed to that implementation instead.
                    if (this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0) || RootCheckStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return RootCheckStub.getDefaultImpl().detect(rootPaths, libraryList);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
