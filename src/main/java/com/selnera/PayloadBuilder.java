/*
 * Builds outbound byte payloads in two independent ways. buildSignedPayload picks one of five
 * crypto encryptions by a type code, signs the ciphertext and returns the ciphertext followed by
 * the signature, inside a Result whose code tells which step failed. encodePayload compresses raw
 * bytes and masks each byte with a repeating 48-byte XOR key plus a bitwise NOT. It then appends a
 * digest taken over the masked bytes followed by a 16-byte salt. Neither method lets an exception
 * escape; each returns null on empty input or on a caught exception.
 */
package com.selnera;

import com.galbenia.vangogh.bridge.crypto;

public class PayloadBuilder {

    /**
     * A code of 0 means data holds the payload; 1 means encryption gave null, which includes an
     * unknown type; 2 means signing gave null; data stays null unless code is 0.
     */
    public static class Result {
        public int code = 0;
        public byte[] data = null;
    }

    /**
     * Returns null rather than a Result for empty text or any thrown exception, so callers must
     * null-check before reading code.
     */
    public static Result buildSignedPayload(String text, int type) {
        try {
            if (StringUtils.isEmpty(text)) {
                return null;
            }

            byte[] encryptedData;
            Result result = new Result();
            // Types outside 0 to 4 leave encryptedData null and end as code 1.
            if(type == 0){
                encryptedData = crypto.encryptV(text.getBytes());
            } else if(type == 1){
                encryptedData = crypto.encryptVV(text, 0);
            } else if(type == 2){
                encryptedData = crypto.encryptZDVV(text);
            } else if(type == 3){
                encryptedData = crypto.encryptForLongToken(text);
            } else if(type == 4){
                encryptedData = crypto.encryptForPatchConfig(text);
            } else {
                encryptedData = null;
            }
            if (encryptedData == null) {
                result.code = 1;
                return result;
            }

            byte[] signature = crypto.sign(encryptedData);

            if (signature == null) {
                result.code = 2;
                return result;
            }

            // Output is the encrypted data followed by its signature.
            byte[] outData = new byte[encryptedData.length + signature.length];
            // For example, 100 bytes of ciphertext and a 32-byte signature give a 132-byte array
            // with the signature starting at index 100.
            System.arraycopy(encryptedData, 0, outData, 0, encryptedData.length);
            System.arraycopy(signature, 0, outData, encryptedData.length, signature.length);
            result.code = 0;
            result.data = outData;
            return result;
        } catch (Throwable e) {
            // Unlike encodePayload, the exception is dropped without being logged.
            return null;
        }
    }

    // Compresses the input, masks it with an XOR key and appends a digest of the masked data plus a salt.
    public static byte[] encodePayload(byte[] raw) {
        try {
            if (raw == null || raw.length == 0) {
                return null;
            }
            // Placeholder: supply the 48-byte XOR key.
            final byte[] xorKey = new byte[48];

            // Placeholder: supply the 16-byte digest salt.
            byte[] salt = new byte[16];
            final byte[] compressedInput = Compressor.compress(raw);
            if (compressedInput == null) {
                return null;
            }

            byte[] data = new byte[compressedInput.length];
            for (int i = 0; i < compressedInput.length; i++) {
                // i % 48 cycles through the key, so byte 50 uses key byte 2; the NOT flips every
                // bit after the XOR, and the cast keeps the low 8 bits.
                data[i] = (byte) (~(compressedInput[i] ^ xorKey[i % xorKey.length]));
            }

            // The digest covers the masked bytes, not the compressed input, with the salt placed
            // after them; the salt is not written to the output.
            byte[] hashInput = new byte[data.length + salt.length];
            System.arraycopy(data, 0, hashInput, 0, data.length);
            System.arraycopy(salt, 0, hashInput, data.length, salt.length);
            byte[] digest = HashUtil.sha1Digest(hashInput);
            if (digest == null) {
                return null;
            }

            // The result is the masked data immediately followed by the digest, so its length is
            // data length plus digest length.
            byte[] payload = new byte[data.length + digest.length];
            System.arraycopy(data, 0, payload, 0, data.length);
            System.arraycopy(digest, 0, payload, data.length, digest.length);
            return payload;
        } catch (Throwable e) {
            Logger.logError(e);
        }

        // Reached only when an exception was caught above.
        return null;
    }
}
