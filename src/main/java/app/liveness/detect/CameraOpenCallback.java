/*
 * Handles the result of opening the camera for a LivenessController. On success it reports how
 * long the open took and starts the near-face calibrator. It then marks the detector as
 * initialised and starts the liveness session, either at once or after the configured preview
 * delay through a TaskRunner posted on the controller's main handler. On failure it stores the
 * error code and message in CaptureResults and reports a failed init to the presenter. Each
 * preview frame goes to the calibrator and then to the frame processor.
 */
package app.liveness.detect;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import camera.CameraCallback;
import a3d20260515.DeviceSdk;

class CameraOpenCallback implements CameraCallback {
    final LivenessController controller;
    /**
     * Wall-clock millis from when the open was requested; both outcomes subtract it from the
     * current time to report the open duration.
     */
    final long startTime;
    /**
     * Static bridge to the private notifyCameraReady, for callers outside this class.
     */
    public static void notifyCameraReady(CameraOpenCallback callback) {
        callback.notifyCameraReady();
    }
    public CameraOpenCallback(LivenessController controller, long startTime) {
        this.controller = controller;
        this.startTime = startTime;
    }
    private void notifyCameraReady() {
        // The finished check stops a late call from starting liveness after finishDetection has
        // ended the flow.
        if (controller.finished) return;
        LivenessController.sessionOf(controller).startLiveness();
    }
    @Override public void onCameraOpenSucceed() {
        // The elapsed time is cast to int; for example, a startTime of 1000 and a current time of
        // 1350 report 350 ms.
        LivenessController.eventReporterOf(controller).onCameraOpened(LivenessController.cameraViewOf(controller).getPreviewSize(), true, (int)(System.currentTimeMillis() - startTime), null);
        LivenessController.faceCalibratorOf(controller).start();
        LivenessController.presenterOf(controller).reportDetectorInit(true, "", "");
        long delay = ConfigHolder.getConfig().previewDelayMillis;
        // A delay of zero or less starts liveness immediately, with the same finished guard, and
        // skips onUserPreparing.
        if (delay <= 0) { if (controller.finished) return; LivenessController.sessionOf(controller).startLiveness(); return; }
        LivenessController.eventReporterOf(controller).onUserPreparing();
        // This posts on the same main handler that finishDetection clears, so a pending delayed
        // start is dropped when the flow ends first.
        LivenessController.mainHandlerOf(controller).postDelayed(new TaskRunner(1, this), ConfigHolder.getConfig().previewDelayMillis);
    }
    @Override public void onCameraOpenFailed(Exception ex) {
        TelemetryReporter.getInstance().warning(ex);
        LivenessController.eventReporterOf(controller).onCameraOpened(LivenessController.cameraViewOf(controller).getPreviewSize(), false, (int)(System.currentTimeMillis() - startTime), ex);
        LivenessErrorCode errorCode = LivenessErrorCode.CAMERA_OPEN_FAILED;
        CaptureResults.setErrorCode(errorCode);
        // getMessage may return null, so the stored message can be null.
        CaptureResults.setErrorMsg(ex.getMessage());
        LivenessController.reportErrorLogOf(controller, DeviceSdk.decodeText("==wXkVGbpFmZf5WZw92XhJXZtF2YxxwXkVGcpFmZf5WZw92XhJXZtF2Y") + ex.getMessage());
        LivenessController.presenterOf(controller).reportDetectorInit(false, errorCode.toString(), CaptureResults.getErrorMsg());
    }
    @Override public void onSurfaceTextureUpdated(SurfaceTexture st) {}
    @Override public void onGetYuvData(byte[] data, Camera.Size size) {
        // The calibrator sees each YUV frame before the frame processor is offered it.
        LivenessController.faceCalibratorOf(controller).onPreviewFrame(data, size);
        LivenessController.frameProcessorOf(controller).offerFrame(data, size);
        DeviceSdk.flush();
    }
}
