/*
 * Reads an identifier from a system content provider at a fixed authority and hands it to a
 * callback. isSupported only checks that the authority resolves to a provider. getOaid queries
 * that provider with the selection argument "oaid" and reads the "value" column of the first row.
 * It reports "empty" when no row or no text comes back, or when the query throws. Every failure,
 * including one thrown inside the callback, is logged and swallowed, and the cursor is closed in
 * finally.
 */
package com.selnera;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

public class MeizuOaidReader implements OaidProvider {

    /**
     * Used by both methods and never null-checked; a null context makes isSupported return false
     * and getOaid report "empty".
     */
    private Context context;

    @Override
    public void getOaid(OaidCallback callback) {
        Cursor cursor = null;
        try {
            String oaid = "";
            Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
            cursor = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                oaid = cursor.getString(cursor.getColumnIndex("value"));
            }
            if (StringUtils.isEmpty(oaid)) {
                oaid = "empty";
            }
            if (callback != null) {
                try {
                    callback.onResult(oaid);
                } catch (Throwable e2) {
                    // Catching the callback's own failure here keeps it from reaching the outer
                    // catch, which would otherwise invoke the callback a second time with "empty".
                    Logger.logError(e2);
                }
            }
        } catch (Throwable e2) {
            Logger.logError(e2);
            if (callback != null) {
                try {
                    callback.onResult("empty");
                } catch (Throwable e3) {
                    Logger.logError(e3);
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
            ProviderInfo providerInfo = context.getPackageManager().resolveContentProvider("com.meizu.flyme.openidsdk", 0);
            return providerInfo != null;
        } catch (Throwable e) {
            Logger.logError(e);
            return false;
        }
    }

    public MeizuOaidReader(Context context) {
        this.context = context;
    }
}
