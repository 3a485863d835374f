/*
 * Names two background-image stages: before and after detection.
 */
package app.liveness.detect;

public enum ImageStage {
    BEFORE_DETECTION_BK_IMAGE,
    AFTER_DETECTION_BK_IMAGE
}
