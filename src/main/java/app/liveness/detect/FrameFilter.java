package app.liveness.detect;

import model.LivenessStage;

/**
 * Decides for each liveness stage whether a frame is captured.
 */
public interface FrameFilter {
    boolean shouldCapture(LivenessStage livenessStage);
}
