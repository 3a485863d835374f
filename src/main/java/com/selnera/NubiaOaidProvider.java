package com.selnera;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;

/**
 * Reads the OAID from a vendor content provider. It always delivers either an id or the literal
 * "empty", never null.
 */
public class NubiaOaidProvider implements OaidProvider {
    private Context context;

    public NubiaOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public void getOaid(OaidCallback oaidCallback) {
        ContentProviderClient contentProviderClient = null;
        String str = "";
        try {
            Uri parse = Uri.parse("content://cn.nubia.identity/identity");
            contentProviderClient = this.context.getContentResolver().acquireContentProviderClient(parse);
            if (contentProviderClient != null) {
                BaseBundle call = contentProviderClient.call("getOAID", null, null);
                // Accepts the id only when the bundle reports code 0. A missing code defaults to
                // -1 and is rejected.
                if (call != null && call.getInt("code", -1) == 0) {
                    str = call.getString("id");
                }
            }
            if (StringUtils.isEmpty(str)) {
                str = "empty";
            }
            // A throwing callback is logged here so it cannot fall through to the outer catch and
            // be invoked a second time with "empty".
            if (oaidCallback != null) {
                try {
                    oaidCallback.onResult(str);
                } catch (Throwable th) {
                    Logger.logError(th);
                }
            }
        } catch (Throwable th3) {
            Logger.logError(th3);
            if (oaidCallback != null) {
                try {
                    oaidCallback.onResult("empty");
                } catch (Throwable th4) {
                    Logger.logError(th4);
                }
            }
        } finally {
            // Closed in finally so the provider client is released on every path.
            if (contentProviderClient != null) {
                try {
                    contentProviderClient.close();
                } catch (Throwable th5) {
                    Logger.logError(th5);
                }
            }
        }
    }

    @Override
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= 29;
    }
}
