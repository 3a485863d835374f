package app.liveness.detect;

import detection.LivenessStage;

/**
 * Decides for each liveness stage whether it has timed out.
 */
public interface FrameFilter {
    boolean isStageTimedOut(LivenessStage livenessStage);
}
