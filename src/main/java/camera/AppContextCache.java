/*
 * Returns an application context adapted to the caller's device id (API 34 and up) and attribution
 * tag (API 30 and up). Results are cached weakly under a key of app hash, device id and tag, so
 * repeat calls with the same three values share one instance. The map is guarded by lock, and
 * entries whose context was collected are dropped and rebuilt.
 */
package camera;

import android.content.Context;
import android.os.Build;

import attribution.AttributionContexts;
import device.DeviceContexts;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;

public abstract class AppContextCache {

    public static final Object lock = new Object();
    public static final HashMap contextCache = new HashMap();

    public static Context getCachedAppContext(Context context) {
        Context appContext = context.getApplicationContext();
        int appHash = context.getApplicationContext().hashCode();
        int sdk = Build.VERSION.SDK_INT;
        int deviceId = sdk >= 34 ? DeviceContexts.getDeviceId(context) : 0;
        String attributionTag = sdk >= 30 ? AttributionContexts.getAttributionTag(context) : null;

        // Example: app hash 12345 with device id 0 and no tag gives "12345-0-null"; below API 30
        // the tag part is always "null", and below API 34 the device part is always 0.
        String key = String.format("%d-%d-%s", appHash, deviceId, attributionTag);

        synchronized (lock) {
            WeakReference existing = (WeakReference) contextCache.get(key);
            Context cached = null;
            if (existing != null) {
                cached = (Context) existing.get();
                // A cleared weak reference means the context was garbage-collected, so the stale
                // entry is removed and a fresh context is built and stored below.
                if (cached == null) {
                    contextCache.remove(key);
                }
            }
            if (cached != null) {
                return cached;
            } else {
                Context result = appContext;
                if (sdk >= 34) {
                    result = DeviceContexts.createDeviceContext(appContext, DeviceContexts.getDeviceId(context));
                }
                if (sdk >= 30) {
                    String callerTag = AttributionContexts.getAttributionTag(context);
                    String resultTag = AttributionContexts.getAttributionTag(result);
                    // Wraps only when the tags differ, so a context that already carries the
                    // caller's tag is used as is.
                    if (!Objects.equals(callerTag, resultTag)) {
                        result = AttributionContexts.createAttributionContext(result, callerTag);
                    }
                }
                // A WeakReference lets the cache hold the context without keeping it alive by
                // itself.
                contextCache.put(key, new WeakReference(result));
                return result;
            }
        }
    }
}
