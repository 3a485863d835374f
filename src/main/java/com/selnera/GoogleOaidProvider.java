/*
 * Reads the Google advertising ID by binding the Google Play services identifier service and
 * querying the returned binder. getOaid hands an explicit intent and a binder-reading callback to
 * OaidServiceBinder, together with the OaidCallback that is meant to receive the result.
 * isSupported tells callers whether to try this provider at all.
 */
package com.selnera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.galbenia.vangogh.oaid.thirdparty.google.android.gms.ads.identifier.internal.IAdvertisingIdService;

public class GoogleOaidProvider implements OaidProvider {
    private Context context;

    public GoogleOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public void getOaid(OaidCallback callback) {
        // The action plus setPackage make the intent explicit, so only the com.google.android.gms
        // package can receive the bind.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        OaidServiceBinder.start(context, intent, callback, new OaidServiceBinder.RemoteCaller() {
            @Override
            public String readIdFromBinder(IBinder binder) throws RemoteException {
                IAdvertisingIdService service = IAdvertisingIdService.Stub.asInterface(binder);
                if (service == null) {
                    // A null interface becomes an exception instead of being returned as a null
                    // ID.
                    throw new RuntimeException("IAdvertisingIdService is null");
                }
                // The limit-ad-tracking flag is only logged; the ID is returned either way.
                boolean limitAdTracking = service.isLimitAdTrackingEnabled(true);
                if (limitAdTracking) {
                    Logger.logInfo("isLimitAdTrackingEnabled isLimitAdTrackingEnabled isLimitAdTrackingEnabled");
                }
                return service.getId();
            }
        });
    }

    @Override
    public boolean isSupported() {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.android.vending", 0);
            if (packageInfo != null) {
                return true;

            }
        } catch (Throwable t) {
            Logger.logError(t);
        }
        return false;
    }
}
