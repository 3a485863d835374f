/*
 * Stores typed values in one private SharedPreferences file, and saveEncrypted/getEncrypted layer
 * on top to keep strings as Base64 text of natively encrypted bytes. Every plain accessor first
 * rejects a null context or an empty key, then swallows any throwable and falls back to a fixed
 * result: -1 for numbers, the caller's default for booleans, and null or "" for strings. The
 * static synchronized methods share the class lock, so reads and edits through this class do not
 * interleave. Writes use apply(), which updates the in-memory map at once and persists to disk in
 * the background.
 */
package com.selnera;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.galbenia.vangogh.bridge.crypto;

public class DvPrefs {
    /**
     * All methods read and write this one file, so keys of every type share a single namespace.
     */
    private static final String FILE_NAME = "DV";

    public synchronized static void saveInt(Context context, String key, int value) {
        if (context == null || StringUtils.isEmpty(key)) {
            return;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Throwable t) {

        }
    }

    /**
     * Returns the stored value, or null when nothing was written; an empty value is refused, so ""
     * can never be saved this way.
     */
    public synchronized static String saveString(Context context, String key, String value) {
        if (context == null || StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) {
            return null;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
            return value;
        } catch (Throwable t) {
            return null;
        }
    }

    public synchronized static void saveLong(Context context, String key, long value) {

        if (context == null || StringUtils.isEmpty(key)) {
            return;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Throwable t) {

        }
    }

    public synchronized static void remove(Context context, String key) {

        if (context == null || StringUtils.isEmpty(key)) {
            return;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        } catch (Throwable t) {

        }
    }

    public synchronized static void saveBoolean(Context context, String key, boolean value) {
        if (context == null || StringUtils.isEmpty(key)) {
            return;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Throwable t) {

        }
    }

    public synchronized static boolean contains(Context context, String key) {
        if (context == null || StringUtils.isEmpty(key)) {
            return false;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);
            return sp.contains(key);
        } catch (Throwable t) {

        }
        return false;
    }

    public synchronized static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null || StringUtils.isEmpty(key)) {
            return defValue;
        }
        SharedPreferences sp;
        try {
            sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            return sp.getBoolean(key, defValue);
        } catch (Throwable t) {

        }
        return defValue;
    }

    /**
     * -1 is both the missing-key default and the error fallback, so a stored -1 reads the same as
     * an absent key; use contains to tell them apart.
     */
    public synchronized static int getInt(Context context, String key) {
        if (context == null || StringUtils.isEmpty(key)) {
            return -1;
        }
        SharedPreferences sp;
        try {
            sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            return sp.getInt(key, -1);
        } catch (Throwable t) {

        }
        return -1;
    }

    /**
     * Same -1 sentinel as getInt, with the same ambiguity for a stored -1.
     */
    public synchronized static long getLong(Context context, String key) {
        if (context == null || StringUtils.isEmpty(key)) {
            return -1;
        }
        SharedPreferences sp;
        try {
            sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            return sp.getLong(key, -1);
        } catch (Throwable t) {

        }
        return -1;
    }

    /**
     * Null comes only from a null context or an empty key; a missing key or a failure gives "", so
     * callers should test for both.
     */
    public synchronized static String getString(Context context, String key) {
        if (context == null || StringUtils.isEmpty(key)) {
            return null;
        }
        SharedPreferences sp;
        try {
            sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            return sp.getString(key, "");
        } catch (Throwable t) {

        }
        return "";
    }

    /**
     * Encrypts the default-charset bytes of rawValue with the native helper, which is given two
     * paths, and stores the NO_WRAP Base64 text under key. This method is not synchronized; only
     * the final saveString takes the class lock. Errors are logged and nothing is stored.
     */
    public static void saveEncrypted(Context context, String key, String rawValue) {
        try {
            if (context == null || StringUtils.isEmpty(key) || StringUtils.isEmpty(rawValue)) {
                return;
            }
            String libPath = context.getFilesDir().getAbsolutePath();
            // The second path is the parent of the files directory plus a decoded suffix;
            // getEncrypted must build exactly the same two paths to decrypt.
            String soPath = context.getFilesDir().getParentFile().getAbsolutePath() + crypto.convert("dI2WyGrZo/8fQpF4Aw==");
            byte[] encryptValue = crypto.encryptL(rawValue.getBytes(), libPath, soPath);

            String enString = Base64.encodeToString(encryptValue, Base64.NO_WRAP);



            DvPrefs.saveString(context, key,enString);

        } catch (Throwable e) {
            Logger.logError(e);
        }
    }

    /**
     * Reverses saveEncrypted, returning null for an empty entry, a decode or decryption failure,
     * or a null result from decryptL.
     */
    public static String getEncrypted(Context context, String key) {
        try {

            String enString = DvPrefs.getString(context, key);

            if (!StringUtils.isNotEmpty(enString)) return null;

            String libPath = context.getFilesDir().getAbsolutePath();
            String soPath = context.getFilesDir().getParentFile().getAbsolutePath() + crypto.convert("dI2WyGrZo/8fQpF4Aw==");

            // A value saved through plain saveString may not be valid Base64; decode then throws,
            // which is logged and gives null.
            byte[] encryptValue = Base64.decode(enString, Base64.NO_WRAP);
            byte[] rawBytes = crypto.decryptL(encryptValue, libPath, soPath);


            if (rawBytes != null) {
                // Uses the platform default charset, matching getBytes() in saveEncrypted, so a
                // round trip on one device yields the same text.
                return new String(rawBytes);
            }

        } catch (Throwable e) {
            Logger.logError(e);
        }
        return null;
    }

}
