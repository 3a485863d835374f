package detection;

/**
 * Per-frame result codes the detector reports for a liveness frame; the names are looked up with
 * valueOf from the detector output, so keep them stable.
 */
public enum ErrorCode {
    OK,
    FACECAPTURE,
    ERROR_FACEMISSING,
    ERROR_MULTIPLEFACES,
    ERROR_MUCHMOTION,
    WARN_EYE_OCCLUSION,
    WARN_MOUTH_OCCLUSION
}
