/*
 * Enumerates action kinds, from events, logs and crashes to image collection, video upload and
 * screenshots.
 */
package app.liveness.detect;

public enum ActionType {
    EVENT,
    LOG,
    CRASH,
    JAVA_NETWORK,
    COLLECT_AFTER_DETECTION_BACK_IMAGE, COLLECT_PREVIEW_IMAGE, COLLECT_BEFORE_DETECTION_BACK_IMAGE, RPT_FRAME,
    UPLOAD_VIDEO,
    DEVICE_INFO_COLLECTION,
    SCREENSHOT
}
