package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.content.Context;

import liveness.views.CameraPreviewView;

/**
 * 把 SDK 处理后的帧数据交给相机预览视图
 */
public class FrameProcessor2 extends BaseProcessor {
    private final FrameProcessedListener frameListener;//帧处理监听

    public FrameProcessor2(Context context, FrameProcessedListener frameListener) {
        super(context);
        this.frameListener = frameListener;
    }

    /**
     * 处理帧：有处理结果时交给预览视图，并通知监听器
     */
    public void onFrame(CameraPreviewView cameraPreviewView, CaptureImage cvQueue) {
        // Run on every frame. A null or empty result means there is nothing to show, and the
        // listener is not told.
        byte[] callback = DeviceSdk.processFrame(cvQueue.source.getYuvData(), System.currentTimeMillis());
        // A missing preview view skips display and the listener alike.
        if (callback != null && callback.length > 0 && cameraPreviewView != null) {
            cameraPreviewView.onPreviewFrame(callback, cameraPreviewView.getCamera());
            frameListener.onFrameProcessed();
        }
    }
}
