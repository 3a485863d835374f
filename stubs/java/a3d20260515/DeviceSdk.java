package a3d20260515;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import body.BodyPart;
import body.MultipartRequestBody;
import multipart.MultipartUtils;

/**
 * Stand-in for the native liveness library (face engine, settings store, licence and crypto), which
 * this project cannot hold. One class serves every caller. It keeps the values the SDK hands it and
 * gives them back; the face engine walks its steps on each frame's contrast; the licence call always
 * refuses. The decoding calls hand back their argument as it is.
 */
public final class DeviceSdk {
    private static final Map<String, Object> values = new HashMap<>();
    private static final Map<String, byte[]> images = new LinkedHashMap<>();
    private static final Map<String, byte[]> savedBytes = new LinkedHashMap<>();
    /** The names under which the setters keep the SDK's settings in values. */
    private static final String[] SETTINGS = {"info", "mode", "region", "sdkType", "supportPassport", "sdkVersion",
            "deviceInfo", "allRam", "packageName", "extras", "enabled", "userId", "properties", "tag", "raValue"};
    /** The engine's steps, each with the liveness stage it belongs to. */
    private static final String[][] STEPS = {{"INIT", "INIT"}, {"DISTANT_FACE_CAPTURE", "DISTANT"},
            {"MOTION_DETECTION_EYE_BLINK", "BLINK"}, {"FINAL", "FINAL"}};
    private static int step;
    private static double lastContrast;
    private static String errorCode = "";
    private static String errorMsg = "";
    private static String videoFileName;
    private static String platform;
    private static String sessionId = UUID.randomUUID().toString();
    private static int reportedImages;
    private static byte[] lastFrame;
    /** The token server's domain (host:port, HTTPS) the token settings name; null: no token server. */
    public static String tokenDomain;

    private DeviceSdk() {
    }

    // ---- encoded literals: handed back unchanged
    public static String decode(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return value;
    }

    public static String decodeText(String value) {
        return value;
    }

    public static String OOOOoooOOOOOO00(String value) {
        return value;
    }

    public static String O0OO0oOo0o0o000(String value) {
        return value;
    }

    // ---- init, licence, settings
    /** The native check: the stand-in library is always there. */
    public static boolean O0OOOoOooo() {
        return true;
    }

    public static boolean isLibraryLoaded() {
        return true;
    }

    public static void O0oOOO0oo00oOOo0(Object info) {
        values.put("info", info);
    }

    public static void O0OO0oOo0o(String mode) {
        values.put("mode", mode);
    }

    public static void OoOo0OoO(String backRaValue, String backRaValueRetry, String region, String sdkType,
                                boolean supportPassport, String sdkVersion, String deviceInfo, int cameraCount,
                                long allRam, int sdkInt, String packageName, Context context, String extra) {
        values.put("region", region);
        values.put("sdkType", sdkType);
        values.put("supportPassport", supportPassport);
        values.put("sdkVersion", sdkVersion);
        values.put("deviceInfo", deviceInfo);
        values.put("allRam", allRam);
        values.put("packageName", packageName);
    }

    /** The licence check: the stand-in has no licence server and refuses every licence. */
    public static String O0OO0oOo0(String license) {
        return "LICENSE_REFUSED";
    }

    public static void O0000o00o0o0ooo(String value) {
        platform = value;
    }

    public static void oo00000o0oooo0o0o(Object extras) {
        values.put("extras", extras);
    }

    public static void Ooooo(boolean enabled) {
        values.put("enabled", enabled);
    }

    public static void O0ooOOoo0o0o0o(String userId) {
        values.put("userId", userId);
    }

    public static void O0o0ooo000OOO0O(Object properties) {
        values.put("properties", properties);
    }

    public static void oOo0Oo(String tag) {
        values.put("tag", tag);
    }

    public static void oOOOo0oO(String raValue) {
        values.put("raValue", raValue);
    }

    public static String oOo0oOo0o() {
        Object tag = values.get("tag");
        return tag == null ? "" : tag.toString();
    }

    public static boolean isEnabled() {
        return Boolean.TRUE.equals(values.get("enabled"));
    }

    /**
     * The action switches come from the vendor's server configuration, which cannot be had: the
     * stand-in answers every one on.
     */
    public static boolean isEnabled(String action) {
        return true;
    }

    public static boolean isActionEnabled(String action) {
        return isEnabled(action);
    }

    public static boolean isFeatureEnabled(String action) {
        return isEnabled(action);
    }

    public static boolean isFrameReportEnabled(String action) {
        return isEnabled(action);
    }

    public static boolean isImageTrackingEnabled() {
        return true;
    }

    public static boolean isToastEnabled() {
        return false;
    }

    public static boolean isOnPremiseMode() {
        return false;
    }

    public static boolean isDebugBuild() {
        return false;
    }

    /** True while the capture store is as reset, i.e. no best image has been stored. */
    public static boolean isReady() {
        return images.isEmpty();
    }

    public static String getLivenessFlowName() {
        return getFlowType();
    }

    public static String getProductLevel() {
        return (String) values.get("sdkType");
    }

    public static String getDetectionLevel() {
        return (String) values.get("mode");
    }

    public static String getAntiInjectionLevel() {
        return "";
    }

    public static String getUiMode() {
        return "";
    }

    public static String getFlowType() {
        return "";
    }

    public static String getConfigMapJson() {
        return "{}";
    }

    public static String getSettingsJson() {
        return "";
    }

    public static String getVideoConfig() {
        return "{}";
    }

    public static boolean isMinResolutionConfigured() {
        return false;
    }

    public static int getMinResolutionWidth() {
        return 0;
    }

    public static int getMinResolutionHeight() {
        return 0;
    }

    public static int getImageQuality() {
        return 90;
    }

    public static int getImageMaxSize() {
        return 600;
    }

    public static int getPreviewQuality() {
        return 80;
    }

    public static int getPreviewMaxSize() {
        return 480;
    }

    public static int getLogPictureSize() {
        return 300;
    }

    public static boolean getScaleFlag() {
        return true;
    }

    public static int getWorkerCount() {
        return 1;
    }

    public static int getJobQueueCapacity() {
        return 4;
    }

    public static int getFrameQueueCapacity() {
        return 2;
    }

    public static int getBackImageWaitMs() {
        return 0;
    }

    public static float[] getMotionThresholds() {
        return new float[] {1.5f, 1.5f, 1.5f};
    }

    public static String nativeModelVersion() {
        return "stand-in";
    }

    public static String paramVersion() {
        return "stand-in";
    }

    public static String getModelVersion() {
        return nativeModelVersion();
    }

    public static String getModelParamVersion() {
        return paramVersion();
    }

    // ---- run state
    /**
     * The face guide of the engine's current step: the oval's centre (x, y) and size (scale) as
     * parts of the preview. It grows, and its centre rises, as the run moves on to its last step.
     */
    public static String getSessionId() {
        double scale = (step + 1.0) / STEPS.length;
        JSONObject guide = new JSONObject();
        try {
            guide.put(decode("=gXYNhVZzBXasxWZxgXYNhVZzBXcsxWZ"), 0.5);
            guide.put(decode("=4WaNhVZzBXasxWZx4WcNhVZzBXcsxWZ"), 0.5 - scale / 10);
            guide.put(decode("=gXYNlVZzBXasxWZxgXYNlVZzBXcsxWZ"), scale);
        } catch (Exception ignored) {
        }
        return guide.toString();
    }

    /** A new session: its id and the settings the stand-in holds, as JSON. */
    public static String fetchSessionId() {
        sessionId = UUID.randomUUID().toString();
        JSONObject config = new JSONObject();
        try {
            for (String key : SETTINGS) {
                config.put(key, JSONObject.wrap(values.get(key)));
            }
            config.put("sessionId", sessionId);
            config.put("platform", platform);
        } catch (Exception ignored) {
        }
        return config.toString();
    }

    public static String getCurrentId() {
        return sessionId;
    }

    public static String getEventId() {
        return sessionId;
    }

    public static String getLivenessId() {
        return sessionId;
    }

    public static String getTransactionId() {
        return sessionId;
    }

    /** A new random id on every call. */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    public static void setErrorCode(String code) {
        errorCode = code;
    }

    public static String getErrorCode() {
        return errorCode;
    }

    public static void setErrorMsg(String msg) {
        errorMsg = msg;
    }

    public static String getErrorMsg() {
        return errorMsg;
    }

    public static String getLastMessage() {
        return errorMsg;
    }

    public static String getLogMessage() {
        return errorMsg;
    }

    public static String getAuthMessage() {
        return errorMsg;
    }

    public static String getAuthLabel() {
        return errorCode;
    }

    public static String getLabel() {
        return errorCode;
    }

    /** A run succeeded when the server answered its upload with SUCCESS and no error was set since. */
    public static boolean isSuccess() {
        return errorCode.isEmpty() && Boolean.TRUE.equals(values.get("passed"));
    }

    public static boolean isPay() {
        return false;
    }

    public static long getUploadPictureCostMillSeconds() {
        Object cost = values.get("uploadCost");
        return cost == null ? 0L : (Long) cost;
    }

    /** The liveness session is released: the engine starts its next run from its first step. */
    public static void recordReleaseTime(long time) {
        values.put("releaseTime", time);
        step = 0;
    }

    public static void setVideoFileName(String name) {
        videoFileName = name;
    }

    public static String getVideoFileName() {
        return videoFileName;
    }

    public static void flush() {
        lastFrame = null;
    }

    public static void clearCache() {
        images.clear();
        values.remove("passed");
        errorCode = "";
        errorMsg = "";
        step = 0;
    }

    public static void clearImages() {
        images.clear();
    }

    public static void notifyFrame() {
        values.put("frames", getInt("frames") + 1);
    }

    public static void notifyFrameOffered() {
        values.put("offered", getInt("offered") + 1);
    }

    private static int getInt(String key) {
        Object v = values.get(key);
        return v == null ? 0 : (Integer) v;
    }

    // ---- images
    public static void storeImages(byte[] large, byte[] cameraRatio, byte[] small, long timestamp, String type) {
        images.put(type, large);
        if (cameraRatio != null) {
            images.put(type + ".camera", cameraRatio);
        }
        if (small != null) {
            images.put(type + ".small", small);
        }
    }

    public static void saveScreenshot(byte[] data, String type) {
        images.put("screenshot." + type, data);
    }

    public static byte[] getCaptureImage(String step) {
        return images.get(step);
    }

    public static byte[] getFullFaceImage() {
        return images.isEmpty() ? null : images.values().iterator().next();
    }

    public static byte[] getCameraOriginalImage() {
        for (Map.Entry<String, byte[]> e : images.entrySet()) {
            if (e.getKey().endsWith(".camera")) {
                return e.getValue();
            }
        }
        return null;
    }

    public static String getAuditImageJson() {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, byte[]> e : images.entrySet()) {
            if (e.getValue() != null) {
                list.put(Base64.encodeToString(e.getValue(), Base64.NO_WRAP));
            }
        }
        return list.toString();
    }

    public static String getTrackingImages() {
        return getAuditImageJson();
    }

    public static boolean isAfterDetectionBackCameraImageExists() {
        return images.containsKey("BACK");
    }

    public static int getReportedImageCount() {
        return reportedImages;
    }

    public static void reportImage(byte[] image, long timestamp, int type) {
        reportedImages++;
        images.put("report." + type + "." + timestamp, image);
    }

    /** Log pictures are kept in memory under the name they are given (a label, not a path). */
    public static void saveBytes(byte[] data, String path) {
        savedBytes.put(path, data);
    }

    public static int verifyAsset(String dir) {
        return new File(dir).isDirectory() ? 0 : -1;
    }

    // ---- frames: a plain brightness/contrast check in place of the face engine
    public static boolean isEmptyData(byte[] data) {
        if (data == null || data.length == 0) {
            return true;
        }
        for (byte b : data) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    /** Converts NV21 (format 17) or planar YUV to RGBA, scaled into a square of outSize; -1 on bad input. */
    public static int convertYuvToRgba(byte[] yuv, int format, int width, int height, byte[] out, int outSize,
                                       boolean mirror, int orientation) {
        if (yuv == null || out == null || width <= 0 || height <= 0 || yuv.length < width * height
                || out.length < outSize * outSize * 4) {
            return -1;
        }
        for (int y = 0; y < outSize; y++) {
            for (int x = 0; x < outSize; x++) {
                int sx = mirror ? width - 1 - x * width / outSize : x * width / outSize;
                int sy = y * height / outSize;
                int lum = yuv[sy * width + sx] & 0xff;
                int o = (y * outSize + x) * 4;
                out[o] = (byte) lum;
                out[o + 1] = (byte) lum;
                out[o + 2] = (byte) lum;
                out[o + 3] = (byte) 0xff;
            }
        }
        return 0;
    }

    /** Keeps the frame; the stand-in engine draws nothing, so there is no frame to show back. */
    public static byte[] processFrame(byte[] yuv, long time) {
        lastFrame = isEmptyData(yuv) ? null : yuv;
        return null;
    }

    public static float nativeGetEdgeScore(byte[] data, int offset, int width, int height) {
        if (data == null || width < 2 || height < 2) {
            return 0f;
        }
        long sum = 0;
        int stride = data.length / height;
        for (int y = 0; y < height; y++) {
            for (int x = 1; x < width && offset + y * stride + x < data.length; x++) {
                int i = offset + y * stride + x;
                sum += Math.abs((data[i] & 0xff) - (data[i - 1] & 0xff));
            }
        }
        return sum / (float) (width * height);
    }

    /**
     * Looks at a frame's pixels (RGBA) and answers in the engine's JSON. INIT passes on the first
     * frame; a frame with too little contrast has no face; a face passes the capture step; the blink
     * step passes on a face whose contrast differs by over a quarter from the last face's (the eyes
     * shut or open), which ends the run as passed. The face box bounds the pixels off the mean.
     */
    public static String analyzeFrame(byte[] pixels, int width, int height) {
        JSONObject result = new JSONObject();
        try {
            double mean = 0;
            double sq = 0;
            int n = pixels == null ? 0 : pixels.length / 4;
            for (int i = 0; i < n; i++) {
                int lum = pixels[i * 4] & 0xff;
                mean += lum;
                sq += lum * lum;
            }
            mean = n == 0 ? 0 : mean / n;
            double contrast = Math.sqrt(n == 0 ? 0 : Math.max(0, sq / n - mean * mean));
            boolean face = contrast > 10;
            String[] init = STEPS[step];
            boolean blink = face && Math.abs(contrast - lastContrast) > lastContrast / 4;
            if (step == 0 || face && (step == 1 || step == 2 && blink)) {
                step++;
            }
            if (face) {
                lastContrast = contrast;
            }
            result.put(decode("==QZk92YxxQZk92Y"), face ? "OK" : "ERROR_FACEMISSING");
            result.put(decode("=U2ZhR3UyV3YxU2ZhR3UyV3Y"), init[0]);
            result.put(decode("ldWY0NFd4VmbldWY0NFd4Vmc"), STEPS[step][0]);
            result.put(decode("=UGc5RlbvlGdjVGdlREd4VmbxUGc5RlcvlGdjVGdlREd4Vmc"), init[1]);
            result.put(decode("==QZwlHVu9Wa0NWZ0VGRyV3YxxQZwlHVu9Wc0NWZ0VGRyV3Y"), STEPS[step][1]);
            result.put(decode("zNXZjNWdTN3cl5WZ2lGbzNXZjNWdTN3cl5WZ2lGc"), step == STEPS.length - 1);
            result.put(decode("kV2ZuFGaDV2ZhR3ckV2ZuFGcDV2ZhR3c"), face);
            result.put(decode("=QWZz9GbDVWeFNXaxQWZz9GcDVWeFNXc"), face);
            result.put(decode("=U2ZhR3UlJXd0BXYDNXaxU2ZhR3UlJXd0BXYDNXc"), face);
            result.put(decode("lJ3bjNVZyVHdwF2YlJ3cjNVZyVHdwF2Y"), Math.min(1.0, contrast / 128));
            result.put(decode("=8mZulUZjFmZx8mZulUZjFmZ"), face ? faceBox(pixels, width, height, mean, contrast) : "");
        } catch (Exception ignored) {
        }
        return result.toString();
    }

    private static String faceBox(byte[] pixels, int width, int height, double mean, double contrast) throws Exception {
        int left = width, top = height, right = 0, bottom = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs((pixels[(y * width + x) * 4] & 0xff) - mean) > contrast / 2) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        return new JSONObject().put(decode("49mYn5Wak5WdvJUZjFmZ49mYn5Wck5WdvJUZjFmZ"),
                new JSONArray().put(left).put(top).put(right).put(bottom)).toString();
    }

    // ---- auth and upload payloads (the stand-in sends them as plain JSON text)
    public static String readStoredAuth() {
        Object auth = values.get("auth");
        return auth == null ? "" : auth.toString();
    }

    /** 0 when the answer holds a token, -1 when it has none, -2 when it is no JSON. */
    public static int parseAuth(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String token = json.optString("token", "");
            values.put("authValid", !token.isEmpty());
            if (token.isEmpty()) {
                return -1;
            }
            values.put("auth", response);
            return 0;
        } catch (Exception e) {
            values.put("authValid", false);
            return -2;
        }
    }

    public static boolean isAuthValid() {
        return Boolean.TRUE.equals(values.get("authValid"));
    }

    public static String buildAuthRequest(String locale, String deviceInfo, String account) {
        JSONObject json = new JSONObject();
        try {
            json.put("locale", locale);
            json.put("deviceInfo", deviceInfo);
            json.put("account", account);
            json.put("platform", platform);
        } catch (Exception ignored) {
        }
        return json.toString();
    }

    public static byte[] buildFacePostData(String locale, String data, String key) {
        values.put("uploadStart", System.currentTimeMillis());
        return postData("{\"locale\":" + JSONObject.quote(locale) + ",\"data\":" + data + "}");
    }

    public static byte[] buildFailedFailedFacePostData(String locale, String data, long time, String key) {
        return postData("{\"locale\":" + JSONObject.quote(locale) + ",\"time\":" + time + ",\"data\":" + data + "}");
    }

    /** The upload body: the result JSON and each kept image as a part, framed with the executor's boundary. */
    private static byte[] postData(String json) {
        List<BodyPart> parts = new ArrayList<>();
        parts.add(new BodyPart("data", "data.json", "application/json", json.getBytes(StandardCharsets.UTF_8)));
        for (Map.Entry<String, byte[]> e : images.entrySet()) {
            if (e.getValue() != null) {
                parts.add(new BodyPart(e.getKey(), e.getKey() + ".jpg", "image/jpeg", e.getValue()));
            }
        }
        try {
            return MultipartUtils.buildBody(new MultipartRequestBody(null, parts));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * AES-GCM under a key made from the given key, with the code as associated data and a random
     * IV before the ciphertext (as the bridge crypto stand-in does; not the vendor's format).
     */
    public static byte[] encrypt(byte[] data, String code, String key) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 16), "AES"), new GCMParameterSpec(128, iv));
            cipher.updateAAD(code.getBytes(StandardCharsets.UTF_8));
            byte[] sealed = cipher.doFinal(data);
            byte[] out = Arrays.copyOf(iv, 12 + sealed.length);
            System.arraycopy(sealed, 0, out, 12, sealed.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public static void handleResponse(String response, long time) {
        values.put("uploadCost", time - (values.containsKey("uploadStart") ? (Long) values.get("uploadStart") : time));
        try {
            JSONObject json = new JSONObject(response);
            String code = json.optString("code", errorCode);
            values.put("passed", "SUCCESS".equals(code));
            errorCode = "SUCCESS".equals(code) ? "" : code;
            errorMsg = json.optString("message", errorMsg);
        } catch (Exception ignored) {
        }
    }

    /**
     * The token clients' settings: "a" on while a token server is named (tokenDomain), "k" the
     * FaceSec key and "b", "c" the access key and secret (the package and the region the SDK was
     * given), "d" the token server's domain.
     */
    private static String tokenSettings() {
        JSONObject json = new JSONObject();
        try {
            json.put("a", tokenDomain != null);
            json.put("k", values.get("packageName"));
            json.put("b", values.get("packageName"));
            json.put("c", values.get("region"));
            json.put("d", tokenDomain);
        } catch (Exception ignored) {
        }
        return json.toString();
    }

    public static String getAliFGTokenKey() {
        return tokenSettings();
    }

    public static String getDVTokenKey() {
        return tokenSettings();
    }

    public static void saveAliDPToken(String token, int code, long time) {
        values.put("aliToken", token);
    }

    public static void saveDVToken(String token, int code, long time) {
        values.put("dvToken", token);
    }
}
