/*
 * Holds the detection config shared across the process. getConfig returns the applied config, or
 * else a default. applyConfig stores a config and passes its extras, enabled flag, user id,
 * properties, tag and non-empty raValue to DeviceSdk and SdkCore.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import ai.advance.sdk.SdkCore;

import android.text.TextUtils;

import options.DetectionConfig;
import options.DetectionParams;

public class ConfigHolder {
    /**
     * Static and null until applyConfig runs.
     */
    private static DetectionConfig config = null;

    // without an applied config a fresh default is returned on each call
    public static DetectionConfig getConfig() {
        DetectionConfig current = config;
        if (current == null) {
            current = new DetectionConfig();
            // cameraType 1 makes getCameraId look up and cache a detected camera, except on an
            // emulator.
            current.cameraType = 1;
            current.tag = null;
            current.enabled = false;
            current.userId = null;
            DetectionParams param = new DetectionParams();
            param.value = null;
            param.enabled = false;
            param.extra = null;
            param.data = null;
            current.params = param;
            current.imageSize = 600;
            current.firstStageTimeout = 10000;
            current.secondStageTimeout = 50000;
            current.actionTimeout = 50000;
            current.retryLimit = 0;
            current.properties = null;
            current.timestamp = 0L;
            current.extras = null;
            current.raValue = null;
            current.threshold = 0;
            current.mode = 0;
            current.detectionLevel = 0;
            current.quality = 420;
        }
        return current;
    }

    public static void applyConfig(DetectionConfig cfg) {
        // Stored before the native calls, so getConfig returns cfg even if a later call throws; a
        // null cfg becomes the stored config and then throws on the next line.
        config = cfg;
        DeviceSdk.oo00000o0oooo0o0o(cfg.extras);
        DeviceSdk.Ooooo(cfg.enabled);
        SdkCore.bindUser(cfg.userId);
        DeviceSdk.O0ooOOoo0o0o0o(cfg.userId);
        DeviceSdk.O0o0ooo000OOO0O(cfg.properties);
        String raValue = cfg.raValue;
        DeviceSdk.oOo0Oo(cfg.tag);
        // raValue is forwarded only when non-null and non-empty, after the tag has been set.
        if (!TextUtils.isEmpty(raValue)) {
            DeviceSdk.O0OO0oOo0o(DeviceSdk.OOOOoooOOOOOO00("0V2ajlGd0V2cjlGd"));
            DeviceSdk.oOOOo0oO(raValue);
        }
    }
}
