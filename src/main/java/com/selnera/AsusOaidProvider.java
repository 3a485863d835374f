/*
 * Gets the OAID by binding to a vendor device-id service and calling it through raw binder
 * transactions. getOaid builds the service intent and passes it to OaidServiceBinder.start with a
 * RemoteCaller. The RemoteCaller first asks the service whether the ID is supported and then reads
 * the ID string. isSupported only checks whether the vendor package is installed.
 */
package com.selnera;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Obtains the OAID by binding to the vendor's supplementary device-id service.
 */
public class AsusOaidProvider implements OaidProvider {
    private static final String DESCRIPTOR = "com.asus.msa.SupplementaryDID.IDidAidlInterface";
    private Context context;

    @Override
    public void getOaid(OaidCallback callback) {
        Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
        intent.setClassName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService");
        OaidServiceBinder.start(this.context, intent, callback, new OaidServiceBinder.RemoteCaller() {
            @Override
            public String readIdFromBinder(IBinder iBinder) throws RemoteException {
                // isSupport is transaction 1, getOAID transaction 3.
                if (call(iBinder, 1).readInt() == 0) {
                    // A zero answer ends the read here, so the ID transaction is never sent.
                    throw new RuntimeException("IDidAidlInterface#isSupport return false");
                }
                return call(iBinder, 3).readString();
            }
        });
    }

    /** The reply of an argument-less call, positioned after its status. */
    private static Parcel call(IBinder iBinder, int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The service checks this token against its descriptor before it handles the call.
            data.writeInterfaceToken(DESCRIPTOR);
            iBinder.transact(code, data, reply, 0);
            // Rethrows any exception the service wrote, so callers read the payload only after a
            // successful call.
            reply.readException();
            return reply;
        } finally {
            data.recycle();
        }
    }

    @Override
    public boolean isSupported() {
        try {
            // getPackageInfo throws when the package is missing, and the catch then returns false.
            return this.context.getPackageManager().getPackageInfo("com.asus.msa.SupplementaryDID", 0) != null;
        } catch (Throwable e) {
            Logger.logError(e);
            return false;
        }
    }

    public AsusOaidProvider(Context context) {
        this.context = context;
    }
}
