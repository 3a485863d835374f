package com.selnera;

import android.os.Build;

/** Tells the device's maker or ROM from the build fields and system properties. */
public class RomDetector {
    private static boolean is(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }

    private static boolean hasProperty(String key) {
        return StringUtils.isNotEmpty(SystemProperties.get(key));
    }

    /** ASUS */
    public static boolean isRomA() {
        return is("asus");
    }

    /** Black Shark */
    public static boolean isRomB() {
        return is("blackshark");
    }

    /** OnePlus */
    public static boolean isRomC() {
        return is("oneplus");
    }

    /** OPPO (ColorOS) */
    public static boolean isRomD() {
        return is("oppo") || hasProperty("ro.build.version.opporom");
    }

    /** Lenovo */
    public static boolean isRomE() {
        return is("lenovo") || is("zuk");
    }

    /** Meizu (Flyme) */
    public static boolean isRomF() {
        return is("meizu") || (Build.DISPLAY != null && Build.DISPLAY.toUpperCase().contains("FLYME"));
    }

    /** Redmi */
    public static boolean isRomG() {
        return is("redmi");
    }

    /** Motorola */
    public static boolean isRomH() {
        return is("motorola");
    }

    /** Nubia */
    public static boolean isRomI() {
        return is("nubia");
    }

    /** Huawei (EMUI) */
    public static boolean isRomJ() {
        return is("huawei") || hasProperty("ro.build.version.emui");
    }

    /** Honor */
    public static boolean isRomK() {
        return is("honor");
    }

    /** Samsung */
    public static boolean isRomL() {
        return is("samsung");
    }

    /** vivo */
    public static boolean isRomM() {
        return is("vivo") || hasProperty("ro.vivo.os.version");
    }

    /** Xiaomi (MIUI) */
    public static boolean isRomN() {
        return is("xiaomi") || hasProperty("ro.miui.ui.version.name");
    }
}
