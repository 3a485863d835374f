package com.galbenia.vangogh.bridge;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor's native crypto bridge. convert hands its argument back (no string is
 * decoded). The ciphers are AES-GCM under keys made from a name for each use (and the paths for
 * encryptL/decryptL), with a random IV before the ciphertext; sign is an HMAC-SHA256. None claims
 * to match the vendor's formats.
 */
public class crypto {
    public static String convert(String s) {
        return s;
    }

    public static byte[] encryptL(byte[] data, String libPath, String soPath) {
        return aes(Cipher.ENCRYPT_MODE, data, "L" + libPath + soPath);
    }

    public static byte[] decryptL(byte[] data, String libPath, String soPath) {
        return aes(Cipher.DECRYPT_MODE, data, "L" + libPath + soPath);
    }

    public static byte[] d2a(byte[] data) {
        return aes(Cipher.ENCRYPT_MODE, data, "media");
    }

    public static byte[] a2d(byte[] data) {
        return aes(Cipher.DECRYPT_MODE, data, "media");
    }

    public static byte[] encryptV(byte[] data) {
        return aes(Cipher.ENCRYPT_MODE, data, "V");
    }

    public static byte[] encryptVV(String text, int mode) {
        return aes(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), "VV" + mode);
    }

    public static byte[] encryptZDVV(String text) {
        return aes(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), "ZDVV");
    }

    public static byte[] encryptForLongToken(String text) {
        return aes(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), "longToken");
    }

    public static byte[] encryptForPatchConfig(String text) {
        return aes(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), "patchConfig");
    }

    public static byte[] sign(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key("sign"), "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] key(String name) throws Exception {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8)), 16);
    }

    /** Null on a failure, e.g. a ciphertext that was altered or made under another key. */
    private static byte[] aes(int mode, byte[] data, String name) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec key = new SecretKeySpec(key(name), "AES");
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                cipher.init(mode, key, new GCMParameterSpec(128, iv));
                byte[] sealed = cipher.doFinal(data);
                byte[] out = Arrays.copyOf(iv, 12 + sealed.length);
                System.arraycopy(sealed, 0, out, 12, sealed.length);
                return out;
            }
            cipher.init(mode, key, new GCMParameterSpec(128, data, 0, 12));
            return cipher.doFinal(data, 12, data.length - 12);
        } catch (Exception e) {
            return null;
        }
    }
}
