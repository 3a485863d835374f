package app.liveness.detect;

/**
 * Error codes of the liveness flow. The constant names may be looked up
 * by name, so keep them stable.
 */
public enum LivenessErrorCode {
    CAMERA_OPEN_FAILED,
    LOAD_JNI_FAILED,
    FACE_MISSING,
    ACTION_TIMEOUT,
    MULTIPLE_FACE,
    MUCH_MOTION,
    WEAK_LIGHT,
    STRONG_LIGHT,
    AUTH_NETWORK_ERROR,
    AUTH_PARSE_ERROR,
    UPLOAD_IMAGE_DATA_NETWORK_ERROR,
    DEVICE_NOT_SUPPORT,
    MODEL_ERROR,
    USER_GIVE_UP,
    UPLOAD_IMAGE_DATA_GIVE_UP,
    AUTH_GIVE_UP,
    NO_UPLOAD_IMAGE,
    UNDEFINED,
    CAMERA_RESOLUTION_TOO_LOW,
}
