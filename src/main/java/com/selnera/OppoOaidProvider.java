/*
 * Checks that the open-id package is installed and, when asked for the OAID, binds to its identify
 * service through OaidServiceBinder. The RemoteCaller callback computes the app's certificate
 * digest, writes one raw parcel transaction and returns the string in the reply. Because the
 * digest is computed inside the callback, a failed package lookup leaves readIdFromBinder as an
 * unchecked exception.
 */
package com.selnera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Obtains the OAID by binding to the vendor's open-id service, which answers for the calling
 * package named with the SHA-1 of its signing certificate.
 */
public class OppoOaidProvider implements OaidProvider {
    private Context context;

    @Override
    public void getOaid(OaidCallback callback) {
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        intent.setClassName("com.heytap.openid", "com.heytap.openid.IdentifyService");
        OaidServiceBinder.start(this.context, intent, callback, new OaidServiceBinder.RemoteCaller() {
            @Override
            public String readIdFromBinder(IBinder iBinder) throws RemoteException {
                String packageName = context.getPackageName();
                String sign;
                try {
                    // Only the first certificate returned with GET_SIGNATURES is hashed.
                    sign = HashUtil.sha1Hex(context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
                } catch (PackageManager.NameNotFoundException e) {
                    // NameNotFoundException is checked and is not a RemoteException, so it is
                    // wrapped to fit readIdFromBinder's throws clause.
                    throw new RuntimeException(e);
                }
                // Both parcels come from the platform pool and are recycled in the finally block
                // whether the transaction returns or throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // getSerID(packageName, sign, "OUID"), transaction 1; "OUID" names the OAID.
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    data.writeString(packageName);
                    data.writeString(sign);
                    data.writeString("OUID");
                    // Flag 0 makes the call synchronous, so reply is filled when transact returns.
                    iBinder.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply before the
                    // string is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        });
    }

    @Override
    public boolean isSupported() {
        try {
            // A missing package throws NameNotFoundException, which is logged and gives false.
            return this.context.getPackageManager().getPackageInfo("com.heytap.openid", 0) != null;
        } catch (Throwable e) {
            Logger.logError(e);
            return false;
        }
    }

    public OppoOaidProvider(Context context) {
        this.context = context;
    }
}
