/*
 * Reads configuration from DeviceSdk, and only while it is enabled. getConfigMap turns the SDK's
 * config-map JSON into a map with a locale entry added. getConfigJson parses the settings JSON.
 * The four typed getters each call getConfigJson again and read one key from it. Whenever the SDK
 * is disabled or parsing fails, callers get null, -1 or false.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import imaging.JsonUtils;

public class ConfigReader {
    public static Map<String, Object> getConfigMap() {
        String json;
        if (DeviceSdk.isEnabled()) {
            json = DeviceSdk.getConfigMapJson();
            try {
                JSONObject jsonObject = new JSONObject(json);
                Map<String, Object> configMap = new HashMap<>();
                // The locale entry goes in before the JSON keys are copied, so a JSON key with the
                // same name overwrites the locale.
                configMap.put(DeviceSdk.decodeString("=UETBN0TM1SSBZFRB1CWxUETBN0TM1SSBZFRB1CW"), Locale.getDefault().toString());
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    configMap.put(key, jsonObject.get(key));
                }
                return configMap;
            } catch (Exception e) {
                // Any parse or read failure returns null rather than a half-filled map.
                return null;
            }
        }
        return null;
    }

    public static JSONObject getConfigJson() {
        String json;
        // Because of short-circuit evaluation, the settings JSON is fetched only when the SDK is
        // enabled, and an empty string is never handed to the parser.
        if (DeviceSdk.isEnabled() && JsonUtils.isNotEmpty(json = DeviceSdk.getSettingsJson())) {
            try {
                return new JSONObject(json);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static boolean isLegacyMode() {
        return false;
    }

    public static void reportImage(byte[] image, long timestamp, int type) {
        // Stops reporting once the SDK's count of reported images reaches 10. For example, a count
        // of 9 still reports and a count of 10 does not.
        if (DeviceSdk.getReportedImageCount() < 10 && DeviceSdk.isEnabled()) {
            DeviceSdk.reportImage(image, timestamp, type);
        }
    }

    public static Bitmap.CompressFormat getImageFormat() {
        return Bitmap.CompressFormat.JPEG;
    }

    /**
     * The settings are parsed again on every call, since nothing is cached here.
     */
    public static float getFirstFloatSetting() {
        JSONObject configJson = getConfigJson();
        if(configJson == null) {
            return -1F;
        }

        // -1 means there are no settings at all. A missing or non-numeric key makes optDouble
        // return NaN, which stays NaN after the cast to float.
        return (float)configJson.optDouble(DeviceSdk.decodeString("==AduV2YyVGUyFWZOVGbhN2UyVGcv9GbxxAduV2YyVGUyFWZOVGchN2UyVGcv9Gc"));
    }

    public static float getSecondFloatSetting() {
        JSONObject configJson = getConfigJson();
        if(configJson == null) {
            return -1F;
        }

        return (float)configJson.optDouble(DeviceSdk.decodeString("05WZjJXZQJXYGVGbhN2UyVGcv9Gb05WZjJXZQJXYGVGchN2UyVGcv9Gc"));
    }

    public static boolean getBooleanSetting() {
        JSONObject configJson = getConfigJson();
        if(configJson == null) {
            return false;
        }

        // optBoolean returns false for a missing key, so an absent key and an explicit false look
        // the same.
        return configJson.optBoolean(DeviceSdk.decodeString("==QZnFWbJJXYGVGbhN2UyVGcv9GbxxQZnFWcJJXYGVGchN2UyVGcv9Gc"));
    }

    public static boolean isAnotherFlagSet() {
        JSONObject configJson = getConfigJson();
        if(configJson == null) {
            return false;
        }

        return configJson.optBoolean(DeviceSdk.decodeString("=U2Zh1WSyFWZOVGbhN2UyVGcv9GbxU2Zh1WSyFWZOVGchN2UyVGcv9Gc"));
    }
}
