/*
 * Exposes one public static string field; it lacks final, so any caller may reassign it.
 */
package com.selnera;

public class LogTags {
    public static String TAG = "DV_DEVICES_J";
}
