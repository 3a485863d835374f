/*
 * Holds compile-time build flags, timeout values in milliseconds, SDK identifiers and a minimum
 * quality score as static constants for the detect package.
 */
package app.liveness.detect;

public final class LivenessConstants {

    /**
     * Because this is a compile-time constant false, the Java compiler drops code inside an if
     * guarded by it.
     */
    public static final boolean DEBUG_ENABLED = false;

    public static final String BUILD_TYPE = "release";

    public static final int ONE_SECOND_MS = 1000;

    public static final int FRAME_RATE = 30;

    public static final int MAX_TIMEOUT_MS = 600;

    public static final int ACTION_TIMEOUT_MS = 300;

    public static final int UPLOAD_TIMEOUT_MS = 300;

    public static final int FACE_TIMEOUT_MS = 300;

    public static final int PREVIEW_TIMEOUT_MS = 300;

    public static final String SDK_PACKAGE = "aai.liveness";

    public static final String SDK_VERSION = "4.2.0";

    public static final int MIN_QUALITY_SCORE = 80;
}
