/*
 * Binds an Android service from a caller-supplied intent, reads one identifier string from the
 * connected binder through a pluggable RemoteCaller, and hands it to an OaidCallback. The static
 * start method builds the private instance and binds. The framework then calls onServiceConnected,
 * which reads the id, reports it and unbinds whether or not the read succeeded. Each failure path
 * (binding refused, missing caller, empty id, any exception) logs the error and reports the
 * literal "empty" instead. Exceptions thrown by the callback are caught and logged, so they never
 * escape.
 */
package com.selnera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public class OaidServiceBinder implements ServiceConnection {
    private Context context;
    private OaidCallback callback;
    private RemoteCaller caller;

    /**
     * Turns the connected binder into an id string; a RemoteException from it is handled like any
     * other failure in onServiceConnected.
     */
    public interface RemoteCaller{
        String readIdFromBinder(IBinder service) throws RemoteException;
    }

    /**
     * The constructor is private, so instances exist only through this method; a null callback is
     * allowed and just receives nothing.
     */
    public static void start(Context context, Intent intent, OaidCallback callback, RemoteCaller remoteCaller) {
        try {
            OaidServiceBinder serviceBinder = new OaidServiceBinder(context, callback, remoteCaller);
            serviceBinder.bindService(intent);
        } catch (Throwable e) {
            Logger.logError(e);
            if (callback != null) {
                try {
                    callback.onResult("empty");
                } catch (Throwable th) {
                    Logger.logError(th);
                }
            }
        }
    }

    private void bindService(Intent intent) {
        try {
            // bindService returns false when the service cannot be bound; throwing here sends that
            // case into the same "empty" report as an exception from the call itself.
            if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                 throw new RuntimeException("OAID Service binding failed");
            }
        } catch (Throwable e){
            Logger.logError(e);
            if (callback != null) {
                try {
                    callback.onResult("empty");
                } catch (Throwable th) {
                    Logger.logError(th);
                }
            }
        }
    }

    private OaidServiceBinder(Context context, OaidCallback callback, RemoteCaller remoteCaller) {
        this.context = context;
        this.callback = callback;
        this.caller = remoteCaller;
    }


    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // A null caller is only noticed after the bind succeeded, so the service is bound and
            // then unbound again by the finally block.
            if(caller == null){
                throw new RuntimeException("No Remote Caller");
            }
            String oaid = this.caller.readIdFromBinder(iBinder);
            // An id that StringUtils.isEmpty rejects is turned into an exception, so the callback
            // gets "empty" rather than the raw value.
            if (!StringUtils.isEmpty(oaid)) {
                if (callback != null) {
                    try {
                        callback.onResult(oaid);
                    } catch (Throwable th) {
                        Logger.logError(th);
                    }
                }
            } else {
                throw new RuntimeException("OAID acquire failed");
            }
        } catch (Throwable e) {
            Logger.logError(e);
            if (callback != null) {
                try {
                    callback.onResult("empty");
                } catch (Throwable th) {
                    Logger.logError(th);
                }
            }
        } finally {
            // The service is only needed for a single read.
            try {
                context.unbindService(this);
            } catch (Throwable e) {
                Logger.logError(e);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only logs; no callback is made on this path.
        Logger.logInfo("Service has been disconnected: " + componentName.getClassName());
    }
}
