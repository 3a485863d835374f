package com.selnera;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Calls getOAID by reflection on a platform class that may not exist on this device.
 */
public class XiaomiOaidProvider implements OaidProvider {
    private Context context;
    private Class<?> providerClass;
    private Object providerInstance;

    @Override
    public void getOaid(OaidCallback callback) {
        try {
            Object value = providerClass.getMethod("getOAID", Context.class).invoke(providerInstance, context);
            // A result that is not a String makes the cast throw, which leads to the "empty"
            // callback.
            if (StringUtils.isEmpty((String) value)) {
                value = "empty";
            }
            if (callback != null) {
                try {
                    callback.onResult((String) value);
                } catch (Throwable e) {
                    Logger.logError(e);
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
            if (callback != null) {
                try {
                    callback.onResult("empty");
                } catch (Throwable e1) {
                    Logger.logError(e1);
                }
            }
        }
    }

    @Override
    public boolean isSupported() {
        // False when the class lookup or instantiation in the constructor failed.
        return providerInstance != null && providerClass != null;
    }

    @SuppressLint("PrivateApi")
    public XiaomiOaidProvider(Context context) {
        this.context = context;
        // Failures here are only logged. The object stays usable and reports itself as
        // unsupported.
        try {
            providerClass = Class.forName("com.android.id.impl.IdProviderImpl");
            providerInstance = providerClass.newInstance();
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }
}
