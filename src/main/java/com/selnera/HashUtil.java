/*
 * Computes SHA-1 digests as lowercase hex text or raw bytes. The three methods differ in their
 * empty and error results: sha1String and sha1Digest give null for both, while sha1Hex gives ""
 * for empty input but null on failure.
 */
package com.selnera;

import java.security.MessageDigest;

public class HashUtil {
    /**
     * Hashes the UTF-8 bytes of input, so the result does not depend on the platform charset.
     */
    public static String sha1String(String input) {
        try {
            if (StringUtils.isEmpty(input)) {
                return null;
            }
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(input.getBytes("UTF-8"));
            byte[] digest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // %02x formats a Byte as unsigned, so -1 becomes "ff" and 10 becomes "0a", giving
                // 40 hex characters for the 20-byte digest.
                hexString.append(String.format("%02x", digest[i]));
            }
            return hexString.toString();
        } catch (Exception e) {
            Logger.logError(e);
        }
        return null;
    }

    public static byte[] sha1Digest(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            // Returns the raw 20-byte digest without hex encoding.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(data);
            return messageDigest.digest();
        } catch (Exception e) {
            return null;
        }
    }

    public static String sha1Hex(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(data);

            byte[] rawDigest = messageDigest.digest();

            StringBuilder hexBuilder = new StringBuilder();
            for (int i = 0; i < rawDigest.length; i++) {
                hexBuilder.append(String.format("%02x", rawDigest[i]));
            }

            return hexBuilder.toString();
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        }
    }
}
