package com.selnera;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the OAID from a system content provider. It reports "empty" when the value is missing and
 * on any failure, so the callback never receives null.
 */
public class VivoOaidProvider implements OaidProvider {
    private Context context;

    @Override
    public void getOaid(OaidCallback callback) {
        Cursor cursor = null;
        try {
            String value = "";
            Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
            cursor = this.context.getContentResolver().query(uri, null, null, null, null);
            // Only the first row of the result is read.
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
            // Both null and an empty string become "empty".
            if (StringUtils.isEmpty(value)) {
                value = "empty";
            }
            if (callback != null) {
                // Errors thrown by the callback are logged here so they do not reach the outer
                // catch and trigger a second, "empty" callback.
                try {
                    callback.onResult(value);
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
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e2) {
                    Logger.logError(e2);
                }
            }
        }
    }

    @Override
    public boolean isSupported() {
        try {
            String supported = SystemProperties.get("persist.sys.identifierid.supported");
            // Supported only when the property is exactly "1".
            if (StringUtils.isNotEmpty(supported) && supported.equals("1")) {
                return true;
            }
            return false;
        } catch (Throwable e1) {
            Logger.logError(e1);
            return false;
        }
    }

    public VivoOaidProvider(Context context) {
        this.context = context;
    }
}
