/*
 * Names the detection steps a frame can begin or end in; different begin and end steps mark a
 * completed step.
 */
package app.liveness.detect;

public enum DetectionStep {
    INIT,
    FINAL,
    CHECK_FACE_FRONTAL,
    MOTION_DETECTION,
    DISTANT_FACE_CALIBRATE,
    DISTANT_FACE_CAPTURE,
    NEAR_FACE_CALIBRATE,
    NEAR_FACE_CAPTURE,
    FLASH,
    SILENT_FACE_CALIBRATE,
    SILENT_FACE_CAPTURE,
    MOTION_DETECTION_EYE_BLINK,
    MOTION_DETECTION_MOUTH_OPEN,
    MOTION_DETECTION_POS_YAW
}
