/*
 * Holds static helpers for camera discovery, logging, JSON building and parsing server replies.
 * Camera count and ids start at a sentinel, and ensureCameraInfo runs detectCameras to fill them
 * and choose cameraId. parseResult turns a JSON reply into a ResultEntity, and the put helpers
 * swallow JSON errors. Logging obeys SdkConfig switches and tags each line with the thread name.
 */
package imaging;

import aai.liveness.http.entity.ResultEntity;

import android.app.Activity;
import android.os.Build;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import config.SdkConfig;

import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public abstract class JsonUtils {
    public static final Object LOCK_OBJECT = new Object();
    /**
     * Means detection has not run; it differs from -1, which detectCameras stores when no camera
     * of a facing exists.
     */
    private static final int UNKNOWN_CAMERA_ID = Integer.MIN_VALUE;

    /**
     * Volatile makes the values visible across threads, but two threads that both see the sentinel
     * may each run detectCameras; each stores the same results.
     */
    public static volatile int cameraCount = UNKNOWN_CAMERA_ID;
    public static volatile int frontCameraId = UNKNOWN_CAMERA_ID;
    public static volatile int backCameraId = UNKNOWN_CAMERA_ID;

    /** The camera the SDK uses when its camera type asks for the detected one: front, else back. */
    public static Integer cameraId;

    public static boolean flag;
    public static int retryCount;
    public static int timeout;

    /**
     * Returns level spaces; zero or a negative level gives an empty string.
     */
    public static String indent(int level) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < level; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    @SuppressWarnings("deprecation")
    public static void detectCameras() {
        int cameras = 0;
        int front = -1;
        int back = -1;
        try {
            cameras = Camera.getNumberOfCameras();
            int i = 0;
            while (i < cameras) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && front == -1) {
                    front = i;
                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && back == -1) {
                    back = i;
                }
                i++;
            }
        } catch (Exception e) {
        }
        frontCameraId = front;
        backCameraId = back;
        cameraCount = cameras;
        // Falls back to the back camera; with neither found, cameraId is -1.
        cameraId = front != -1 ? front : back;
    }

    public static String getLogTag() {
        return SdkConfig.logTag + "[" + Thread.currentThread().getName() + "]";
    }

    public static void ensureCameraInfo() {
        // Only the count is checked, so a run that found zero cameras is not repeated.
        if (cameraCount != UNKNOWN_CAMERA_ID) {
            return;
        }
        detectCameras();
    }

    @SuppressWarnings("deprecation")
    public static int getCameraRotation(int cameraId, Activity activity) {
        Camera.CameraInfo info = null;
        try {
            info = new Camera.CameraInfo();
            // If getCameraInfo throws, info is still the newly built CameraInfo and its default
            // fields are used below.
            Camera.getCameraInfo(cameraId, info);
        } catch (Exception e) {
        }
        if (info == null) return -1;
        int display = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // An unmatched display rotation leaves degrees at 0.
        switch (display) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        int rotation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation + degrees) % 360;
            rotation = (360 - rotation) % 360;
        } else {
            rotation = (info.orientation - degrees + 360) % 360;
        }
        return rotation;
    }

    /**
     * Checks only for braces at both ends, so "{}" passes without being parsed.
     */
    public static boolean isJsonObject(String str) {
        return !TextUtils.isEmpty(str) && str.startsWith("{") && str.endsWith("}");
    }

    /**
     * Fills the entity from differently named JSON keys as assigned below; a parse error is logged
     * at debug level and leaves whatever fields were already set.
     */
    public static ResultEntity parseResult(String json) {
        ResultEntity entity = null;
        try {
            entity = ResultEntity.class.newInstance();
        } catch (Exception e) {
        }
        if (isJsonObject(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                String code = obj.optString("code");
                // optString gives "" for a missing key, so equals cannot throw here, and success
                // is true only for exactly "SUCCESS".
                entity.success = code.equals("SUCCESS");
                entity.token = code;
                entity.bizId = obj.optString("extra");
                entity.requestId = obj.optString("message");
                entity.faceImage = obj.optString("transactionId");
                entity.extra = obj.optString("pricingStrategy");
                entity.message = obj.optString("data");
            } catch (Exception e) {
                String tag = JsonUtils.class.getName();
                String msg = e.getMessage();
                if (SdkConfig.debugLogEnabled && !TextUtils.isEmpty(msg)) {
                    Log.d(getLogTag() + "-debug-" + tag, msg);
                }
            }
        }
        // Null or empty input marks token "NO_RESPONSE" and requestId "no_response"; other
        // non-JSON text leaves every field at its default.
        if (TextUtils.isEmpty(json)) {
            entity.token = "NO_RESPONSE";
            entity.requestId = "NO_RESPONSE".toLowerCase(Locale.ENGLISH);
        }
        return entity;
    }

    /**
     * putOpt skips the put when key or value is null, and a JSONException such as one from a NaN
     * double is swallowed.
     */
    public static void putSafe(JSONObject json, String key, Object value) {
        try {
            json.putOpt(key, value);
        } catch (Exception e) {
        }
    }

    public static String generateRequestId() {
        String time = String.valueOf(System.currentTimeMillis());
        String uuid = UUID.randomUUID().toString();
        String prefix = "android";
        int rand = new Random().nextInt(10);
        // Produces millis, a random UUID, "android" and one digit from 0 to 9, joined by
        // underscores.
        return time + "_" + uuid + "_" + prefix + "_" + rand;
    }

    public static void logError(String msg) {
        // Logs only when error logging is on and the message is non-empty.
        if (SdkConfig.errorLogEnabled && !TextUtils.isEmpty(msg)) {
            Log.e(getLogTag() + "-sdk", msg);
        }
    }

    public static String emptyJson() {
        return new JSONObject().toString();
    }

    /** The device description handed to the native layer at init. */
    public static String getInfo() {
        // Each field goes through putSafe, so a failing put leaves it out instead of throwing.
        JSONObject info = new JSONObject();
        putSafe(info, "brand", Build.BRAND);
        putSafe(info, "model", Build.MODEL);
        putSafe(info, "sdk", Build.VERSION.SDK_INT);
        return info.toString();
    }

    public static String getClientId() {
        return "android";
    }

    public static void log(String msg) {
        if (SdkConfig.debugLogEnabled && !TextUtils.isEmpty(msg)) {
            Log.d(getLogTag() + "-debug", msg);
        }
    }

    public static boolean isJson(String str) {
        return isJsonObject(str);
    }

    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    public static ResultEntity parseResultEntity(String json) {
        return parseResult(json);
    }

    public static void put(JSONObject json, String key, Object value) {
        putSafe(json, key, value);
    }
}
