package detection;

/**
 * Why a liveness stage failed; the name is what the flow reports as its result code.
 */
public enum FaceStatus {
    UNDEFINED,
    FACEMISSING,
    MULTIPLEFACE,
    MUCHMOTION,
    TIMEOUT,
    NO_BEST_IMAGE
}
