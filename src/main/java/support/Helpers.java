package support;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;

/** Logging and font-file helpers. */
public final class Helpers {
    private Helpers() {
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    /** The metadata is read from the mapped font file as it is. */
    public static ByteBuffer readMetadata(MappedByteBuffer buffer) {
        return buffer.asReadOnlyBuffer();
    }
}
