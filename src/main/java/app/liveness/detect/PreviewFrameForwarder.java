/*
 * Sends each camera frame's YUV data through DeviceSdk.processFrame. When that yields a non-empty
 * result, it feeds the result to the preview view as a preview frame and then signals the
 * listener.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.content.Context;

import liveness.views.CameraPreviewView;

/**
 * 把 SDK 处理后的帧数据交给相机预览视图
 */
public class PreviewFrameForwarder extends BaseProcessor {
    private final FrameProcessedListener frameListener;//帧处理监听

    public PreviewFrameForwarder(Context context, FrameProcessedListener frameListener) {
        super(context);
        this.frameListener = frameListener;
    }

    /**
     * 处理帧：有处理结果时交给预览视图，并通知监听器
     */
    public void onFrame(CameraPreviewView cameraPreviewView, CaptureImage image) {
        byte[] processed = DeviceSdk.processFrame(image.source.getYuvData(), System.currentTimeMillis());
        // If the result is null or empty, or the view is missing, the frame is dropped silently
        // and the listener is not called.
        if (processed != null && processed.length > 0 && cameraPreviewView != null) {
            cameraPreviewView.onPreviewFrame(processed, cameraPreviewView.getCamera());
            frameListener.onFrameProcessed();
        }
    }
}
