/*
 * Reads the OAID from Samsung's device ID service. getOaid binds it with an explicit component and
 * lets OaidServiceBinder run a caller that turns the binder into the IDeviceIdService stub and
 * returns its getOAID result for the OaidCallback. isSupported reports whether the service's
 * package is installed, so callers can skip this provider when it is absent.
 */
package com.selnera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.galbenia.vangogh.oaid.thirdparty.samsung.android.deviceidservice.IDeviceIdService;

public class SamsungOaidProvider implements OaidProvider {
    private Context context;

    public SamsungOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public void getOaid(OaidCallback callback) {
        // Build explicit intent to bind the Samsung Device ID service.
        Intent serviceIntent = new Intent();
        serviceIntent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
        // Use the generic service binder helper with a caller that converts a binder
        // into the Samsung stub and returns the OAID string.
        OaidServiceBinder.start(context, serviceIntent, callback, new OaidServiceBinder.RemoteCaller() {
            @Override
            public String readIdFromBinder(IBinder binder) throws RemoteException {
                IDeviceIdService iService = IDeviceIdService.Stub.asInterface(binder);
                if (iService == null) {
                    // A null stub becomes an exception instead of a null ID passed onward.
                    throw new RuntimeException("IDeviceIdService is null");
                }
                return iService.getOAID();
            }
        });
    }

    @Override
    public boolean isSupported() {
        // getPackageInfo throws when the package is missing, which is logged and yields false; any
        // installed version yields true.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.samsung.android.deviceidservice", 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (Throwable t) {
            Logger.logError(t);
        }
        return false;
    }
}
