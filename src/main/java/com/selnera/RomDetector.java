/*
 * Each check compares a lowercase vendor name, ignoring case, with Build.MANUFACTURER or
 * Build.BRAND. Some checks also accept a vendor system property that is set and non-empty. Since
 * the checks are independent, one device can match several of them.
 */
package com.selnera;

import android.os.Build;

/** Tells the device's maker or ROM from the build fields and system properties. */
public class RomDetector {
    private static boolean is(String name) {
        // equalsIgnoreCase returns false for a null argument, so a missing build field simply
        // fails to match.
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }

    private static boolean hasProperty(String key) {
        // SystemProperties.get returns "" both for an unset key and for a failed read, so both
        // count as absent.
        return StringUtils.isNotEmpty(SystemProperties.get(key));
    }

    /** ASUS */
    public static boolean isAsus() {
        return is("asus");
    }

    /** Black Shark */
    public static boolean isBlackShark() {
        return is("blackshark");
    }

    /** OnePlus */
    public static boolean isOnePlus() {
        return is("oneplus");
    }

    /** OPPO (ColorOS) */
    public static boolean isOppo() {
        return is("oppo") || hasProperty("ro.build.version.opporom");
    }

    /** Lenovo */
    public static boolean isLenovo() {
        // A device reporting zuk as maker or brand also counts as Lenovo.
        return is("lenovo") || is("zuk");
    }

    /** Meizu (Flyme) */
    public static boolean isMeizu() {
        // DISPLAY is checked for null before toUpperCase, and upper-casing lets "Flyme" match in
        // any case.
        return is("meizu") || (Build.DISPLAY != null && Build.DISPLAY.toUpperCase().contains("FLYME"));
    }

    /** Redmi */
    public static boolean isRedmi() {
        return is("redmi");
    }

    /** Motorola */
    public static boolean isMotorola() {
        return is("motorola");
    }

    /** Nubia */
    public static boolean isNubia() {
        return is("nubia");
    }

    /** Huawei (EMUI) */
    public static boolean isHuawei() {
        return is("huawei") || hasProperty("ro.build.version.emui");
    }

    /** Honor */
    public static boolean isHonor() {
        return is("honor");
    }

    /** Samsung */
    public static boolean isSamsung() {
        return is("samsung");
    }

    /** vivo */
    public static boolean isVivo() {
        return is("vivo") || hasProperty("ro.vivo.os.version");
    }

    /** Xiaomi (MIUI) */
    public static boolean isXiaomi() {
        return is("xiaomi") || hasProperty("ro.miui.ui.version.name");
    }
}
