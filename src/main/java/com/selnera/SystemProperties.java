package com.selnera;

/** Reads android.os.SystemProperties, which apps reach only by reflection. */
public class SystemProperties {
    /** The property's value, or "" when it is unset or cannot be read. */
    public static String get(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Throwable t) {
            Logger.logError(t);
            return "";
        }
    }
}
