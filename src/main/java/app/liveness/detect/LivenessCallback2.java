package app.liveness.detect;

import detection.FaceStatus;
import detection.LivenessStage;

/**
 * Callbacks for one liveness detection run, from start through stage changes to completion, error
 * or timeout.
 */
public interface LivenessCallback2 {

    /** 检测开始 */
    void onStarted();

    /** 相机就绪 */
    void onCameraReady();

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

    /** 动作阶段结果 */
    void onStageResult(LivenessStage stage, FaceStatus result);

    /**
     * 帧回调
     * @param frame 当前帧数据
     */
    void onFrameProcessed(CaptureImage frame);

    /** 全部动作完成 */
    void onCompleted();

    /** 检测错误 */
    void onError(CaptureStats result);

    /** 检测超时 / 失败 */
    void onTimeout();
}
