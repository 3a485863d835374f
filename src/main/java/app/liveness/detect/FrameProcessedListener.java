/*
 * Single callback that PreviewFrameForwarder fires after a processed frame reaches the preview
 * view.
 */
package app.liveness.detect;

/**
 * 帧处理完成回调接口
 */
public interface FrameProcessedListener {
    void onFrameProcessed();
}
