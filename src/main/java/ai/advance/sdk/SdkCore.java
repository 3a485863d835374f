/*
 * Static holder for process-wide SDK state: initGuardianSDK stores the application context and
 * sets the emulator flag from build fields, and the setters store the device type and bound user.
 * Nothing is synchronized.
 */
package ai.advance.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import device.DeviceType;

/** Base of the SDK entry: holds the application context, the device type and the bound user. */
public class SdkCore {
    public static boolean isEmulator;
    private static Context applicationContext;
    private static DeviceType deviceType;
    private static String userId;

    public static void initGuardianSDK(Application application) {
        // A null application leaves the context null, so getApplicationContext returns null.
        applicationContext = application == null ? null : application.getApplicationContext();
        // True when any one of these four build checks matches.
        isEmulator = Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setDeviceType(DeviceType type) {
        deviceType = type;
    }

    public static void bindUser(String id) {
        userId = id;
    }
}
