package com.selnera;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.galbenia.vangogh.oaid.thirdparty.zui.deviceidservice.IDeviceidInterface;

/**
 * Obtains the OAID by binding to a vendor device-id service.
 */
public class LenovoOaidProvider implements OaidProvider {
    private Context context;

    @Override
    public void getOaid(OaidCallback callback) {
        Intent intent = new Intent();
        intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        OaidServiceBinder.start(this.context, intent, callback, new OaidServiceBinder.RemoteCaller() {
            @Override
            public String readIdFromBinder(IBinder iBinder) throws RemoteException {
                // A missing interface or an unsupported service is signalled by throwing rather
                // than by returning null.
                IDeviceidInterface deviceidInterface = IDeviceidInterface.Stub.asInterface(iBinder);
                if (deviceidInterface == null) {
                    throw new RuntimeException("IDeviceidInterface is null");
                }
                if (!deviceidInterface.isSupport()) {
                    throw new RuntimeException("IDeviceidInterface#isSupport return false");
                }
                return deviceidInterface.getOAID();
            }
        });
    }

    @Override
    public boolean isSupported() {
        try {
            // Supported exactly when the service package is installed. A missing package throws
            // and yields false.
            if (this.context.getPackageManager().getPackageInfo("com.zui.deviceidservice", 0) != null) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            Logger.logError(e);
            return false;
        }
    }

    public LenovoOaidProvider(Context context) {
        this.context = context;
    }
}
