package com.selnera;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

public class Compressor {
    /**
     * Returns the zlib-wrapped deflate stream of bytes, or null for null input or any failure.
     */
    public static byte[] compress(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DeflaterOutputStream dos = new DeflaterOutputStream(baos);
            dos.write(bytes);
            // Closing finishes the deflater and flushes the trailer; reading baos earlier would
            // give truncated output.
            dos.close();
            return baos.toByteArray();
        } catch (Throwable t) {
            Logger.logError(t);
        }

        return null;
    }
}
