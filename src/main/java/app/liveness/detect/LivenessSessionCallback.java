package app.liveness.detect;

import detection.FaceStatus;
import detection.LivenessStage;

/**
 * Callbacks for one liveness detection run, from start through stage changes to completion, error
 * or timeout.
 */
public interface LivenessSessionCallback {

    /** The run passed its steps (the worker stops after it). */
    void onLivenessPassed();

    /** The worker has left its loop, however the run ended. */
    void onSessionStopped();

    /**
     * 动作阶段变更
     * @param stage 当前动作阶段
     */
    void onLivenessStageChanged(LivenessStage stage);

    /**
     * 动作步骤切换
     * @param from 前一步骤
     * @param to   当前步骤
     */
    void onStateTransition(DetectionStep from, DetectionStep to);

    /** A stage failed with the given status. */
    void onStageFailed(LivenessStage stage, FaceStatus result);

    /**
     * 帧回调
     * @param frame 当前帧数据
     */
    void onFrameProcessed(CaptureImage frame);

    /** The worker has just been started. */
    void onSessionStarted();

    /** 检测错误 */
    void onError(CaptureStats result);

    /** No frame came within the poll wait. */
    void onNoFrame();
}
