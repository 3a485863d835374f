package face.security.device.api;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Stand-in for the device-fingerprint SDK. init succeeds (10000) for a non-empty key and fails
 * (10001) otherwise; the token is a SHA-256 of the key and the app's package name, or code 10002
 * with no token before a successful init.
 */
public class FaceSecDevice {
    private static final FaceSecDevice instance = new FaceSecDevice();
    private volatile String seed;

    public static FaceSecDevice getInstance() {
        return instance;
    }

    public void initWithOptions(Context context, String key, Map<String, String> options, FaceSecInitListener listener) {
        boolean ok = key != null && !key.isEmpty();
        if (ok) {
            seed = key + "|" + context.getPackageName();
        }
        listener.onInitFinish(ok ? 10000 : 10001);
    }

    public FaceSecToken getDeviceToken() {
        String s = seed;
        if (s == null) {
            return new FaceSecToken(null, 10002);
        }
        try {
            StringBuilder hex = new StringBuilder("fs-");
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return new FaceSecToken(hex.toString(), 10000);
        } catch (Exception e) {
            return new FaceSecToken(null, 10003);
        }
    }
}
