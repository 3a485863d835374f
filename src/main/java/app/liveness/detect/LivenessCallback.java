/*
 * Callback contract for a liveness detection run. It extends LivenessListener with six of its own
 * events: start, finish, result id, face guide text, face-in-frame changes and step transitions.
 * It also redeclares the listener's inherited methods.
 */
package app.liveness.detect;

import detection.ErrorCode;
import detection.FaceStatus;
import detection.LivenessStage;
import callback.LivenessListener;

public interface LivenessCallback extends LivenessListener {
    void onDetectionStarted();

    void onFaceGuideChanged(String faceGuide);

    void onDetectionFinished();

    void onResultReady(String resultId);

    void onFaceInFrameChanged(boolean inFrame);

    void onDetectionStateChanged(DetectionStep originStep, DetectionStep destStep);


    /**
     * These redeclarations have the same signatures as the LivenessListener methods, so the
     * contract is unchanged.
     */
    @Override
    void onActionRemainingTimeChanged(long remainingTime);

    @Override
    void onDetectionFailed(FaceStatus faceStatus, LivenessStage livenessStage);

    @Override
    void onDetectionFrameStateChanged(LivenessStage livenessStage, ErrorCode errorCode);

    @Override
    void onDetectorInitComplete(boolean isSuccess, String modelName, String message);

    @Override
    void onDetectorInitStart();

    @Override
    void onLivenessStageChanged(LivenessStage livenessStage);

    @Override
    void onUploadFaceDataComplete();

    @Override
    void onUploadFaceDataStart();
}
