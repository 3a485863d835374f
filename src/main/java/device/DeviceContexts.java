package device;

import android.content.Context;

/**
 * Device-id calls of {@link Context}, which exist from API 34.
 */
public abstract class DeviceContexts {

    public static int getDeviceId(Context context) {
        return context.getDeviceId();
    }

    public static Context createDeviceContext(Context context, int deviceId) {
        return context.createDeviceContext(deviceId);
    }
}
