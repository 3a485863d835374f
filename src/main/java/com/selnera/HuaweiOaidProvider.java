package com.selnera;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the OAID that the vendor's mobile services keep in the global settings. It reports "empty"
 * when the value is missing and on any failure, so the callback never receives null.
 */
public class HuaweiOaidProvider implements OaidProvider {
    private Context context;

    @Override
    public void getOaid(OaidCallback callback) {
        String value;
        try {
            value = Settings.Global.getString(this.context.getContentResolver(), "pps_oaid");
            if (StringUtils.isEmpty(value)) {
                value = "empty";
            }
        } catch (Throwable e) {
            Logger.logError(e);
            value = "empty";
        }
        if (callback != null) {
            try {
                callback.onResult(value);
            } catch (Throwable e) {
                Logger.logError(e);
            }
        }
    }

    @Override
    public boolean isSupported() {
        try {
            // Supported when the vendor's mobile services package, which writes the value, is installed.
            return this.context.getPackageManager().getPackageInfo("com.huawei.hwid", 0) != null;
        } catch (Throwable e) {
            Logger.logError(e);
            return false;
        }
    }

    public HuaweiOaidProvider(Context context) {
        this.context = context;
    }
}
