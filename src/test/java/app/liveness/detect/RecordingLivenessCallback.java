/*
 * Records each LivenessCallback call as one text line in arrival order, such as "step A>B" or
 * "prompt CODE", so tests can check which callbacks ran. Adding, copying and searching all lock
 * the same object, so a test thread can read the list while callbacks arrive on other threads.
 */
package app.liveness.detect;

import java.util.ArrayList;
import java.util.List;

import detection.ErrorCode;
import detection.FaceStatus;
import detection.LivenessStage;

/** Test double for the screen side of the flow: records every callback as one line. */
class RecordingLivenessCallback implements LivenessCallback {
    /**
     * Read directly, this list has no lock; snapshot and has are the locked ways to read it.
     */
    final List<String> calls = new ArrayList<>();

    synchronized void add(String call) {
        calls.add(call);
    }

    /**
     * Returns a copy, so a caller can iterate or print it while more callbacks are being added.
     */
    synchronized List<String> snapshot() {
        return new ArrayList<>(calls);
    }

    /**
     * Matches on the start of a line, so has("step") is true for any step change whatever its two
     * steps.
     */
    synchronized boolean has(String prefix) {
        for (String call : calls) {
            if (call.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override public void onDetectionStarted() { add("detectionStarted"); }
    @Override public void onFaceGuideChanged(String faceGuide) { add("ellipse " + faceGuide); }
    @Override public void onDetectionFinished() { add("detectionFinished"); }
    @Override public void onResultReady(String resultId) { add("resultReady " + resultId); }
    @Override public void onFaceInFrameChanged(boolean inFrame) { add("faceInFrame " + inFrame); }
    @Override public void onDetectionStateChanged(DetectionStep originStep, DetectionStep destStep) { add("step " + originStep + ">" + destStep); }
    /**
     * Only the fact that the remaining time was reported is kept; the value itself is dropped.
     */
    @Override public void onActionRemainingTimeChanged(long remainingTime) { add("remaining"); }
    @Override public void onDetectionFailed(FaceStatus faceStatus, LivenessStage livenessStage) { add("failed " + faceStatus + " " + livenessStage); }
    /**
     * Only the error code is kept; the stage passed with it does not appear in the line.
     */
    @Override public void onDetectionFrameStateChanged(LivenessStage livenessStage, ErrorCode errorCode) { add("prompt " + errorCode); }
    @Override public void onDetectorInitComplete(boolean isSuccess, String modelName, String message) { add("initComplete " + isSuccess); }
    @Override public void onDetectorInitStart() { add("initStart"); }
    @Override public void onLivenessStageChanged(LivenessStage livenessStage) { add("stage " + livenessStage); }
    @Override public void onUploadFaceDataComplete() { add("uploadComplete"); }
    @Override public void onUploadFaceDataStart() { add("uploadStart"); }
}
