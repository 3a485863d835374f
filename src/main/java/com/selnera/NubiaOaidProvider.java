/*
 * Reads an OAID by invoking the "getOAID" call on a system content provider, and passes the result
 * to the callback synchronously on the calling thread. A missing client, a non-zero code, an empty
 * id or any exception is reported as the literal "empty". The provider client is closed on every
 * path.
 */
package com.selnera;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;

public class NubiaOaidProvider implements OaidProvider {
    private Context context;

    public NubiaOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public void getOaid(OaidCallback callback) {
        ContentProviderClient client = null;
        String oaid = "";
        try {
            Uri uri = Uri.parse("content://cn.nubia.identity/identity");
            client = this.context.getContentResolver().acquireContentProviderClient(uri);
            if (client != null) {
                // The reply is accepted only when its "code" is 0; a missing code defaults to -1
                // and counts as failure.
                BaseBundle answer = client.call("getOAID", null, null);
                if (answer != null && answer.getInt("code", -1) == 0) {
                    oaid = answer.getString("id");
                }
            }
            if (StringUtils.isEmpty(oaid)) {
                oaid = "empty";
            }
            if (callback != null) {
                // A throwing callback is caught here, so the outer handler does not call it a
                // second time with "empty".
                try {
                    callback.onResult(oaid);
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
            if (client != null) {
                try {
                    client.close();
                } catch (Throwable e2) {
                    Logger.logError(e2);
                }
            }
        }
    }

    @Override
    public boolean isSupported() {
        // Support depends only on API level 29 or higher, not on whether the provider is present
        // on the device.
        return Build.VERSION.SDK_INT >= 29;
    }
}
