package callback;

import detection.ErrorCode;
import detection.FaceStatus;
import detection.LivenessStage;

/**
 * Detector callbacks a liveness screen receives: init, stage and frame state changes, action
 * countdown, failure and face data upload.
 */
public interface LivenessListener {
    void onActionRemainingTimeChanged(long remainingTime);

    void onDetectionFailed(FaceStatus faceStatus, LivenessStage livenessStage);

    void onDetectionFrameStateChanged(LivenessStage livenessStage, ErrorCode errorCode);

    void onDetectorInitComplete(boolean isSuccess, String modelName, String message);

    void onDetectorInitStart();

    void onLivenessStageChanged(LivenessStage livenessStage);

    void onUploadFaceDataComplete();

    void onUploadFaceDataStart();
}
