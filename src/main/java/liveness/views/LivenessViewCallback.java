/*
 * Bridges liveness detector and camera callbacks to the views and the activity. One instance is
 * built per role, and owner's type depends on the role. For detector events, view is a
 * LivenessFrameLayout and owner a LivenessActivity. For the second camera, opened in
 * onDetectionStarted, view is the MaxAreaCameraView and owner a ViewRef whose target is the
 * layout. Each method casts to the types of the role it serves, so calling it on the other role's
 * instance fails with a ClassCastException. Overlay changes go through fields on FaceOverlayView
 * and postInvalidate or animators.
 */
package liveness.views;

import actions.CallbackTrackEvent;

import a3d20260515.DeviceSdk;

import app.liveness.detect.DetectionStep;
import app.liveness.detect.LivenessCallback;
import app.liveness.detect.LivenessController;
import app.liveness.detect.TelemetryReporter;

import aai.liveness.activity.LivenessActivity;

import camera.CameraCallback;

import device.CameraInfo;

import holders.ViewRef;

import detection.ErrorCode;
import detection.FaceStatus;
import detection.LivenessStage;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

public final class LivenessViewCallback implements LivenessCallback, CameraCallback {

    public final View view;

    public final Object owner;

    public LivenessViewCallback(View view, Object owner) {
        this.view = view;
        this.owner = owner;
    }

    @Override
    public final void onActionRemainingTimeChanged(long remainingMillis) {
        ((LivenessActivity) this.owner).onActionRemainingTimeChanged(remainingMillis);
    }

    @Override
    public final void onCameraOpenFailed(Exception exc) {
        // Used in the camera role: the error goes to the controller if there is one, then the
        // second camera is closed through deliverResult.
        ViewRef viewRef = (ViewRef) this.owner;
        LivenessFrameLayout livenessFrameLayout = (LivenessFrameLayout) viewRef.target;
        LivenessController controller = livenessFrameLayout.cameraPreview.getDetector();
        if (controller != null) {
            controller.onCollectError(exc);
        }
        livenessFrameLayout.deliverResult(DeviceSdk.decodeString("=QWZslWYm9VZyVHdwF2YxQWZslWYm9VZyVHdwF2Y"));
    }

    @Override
    public final void onCameraOpenSucceed() {
        CameraPreviewView cameraPreview = ((LivenessFrameLayout) ((ViewRef) this.owner).target).cameraPreview;
        LivenessController controller = cameraPreview.getDetector();
        if (controller != null) {
            controller.onPreviewStarted();
        }
    }

    @Override
    public final void onFaceInFrameChanged(boolean inFrame) {
        // The overlay's picture flag changes only when the UI mode equals one decoded constant; in
        // any other mode this event is ignored.
        String mode = DeviceSdk.getUiMode();
        String expectedMode = DeviceSdk.decodeString("Fx0QSl0QFx0QSl0Q");
        if (expectedMode.equals(mode)) {
            FaceOverlayView overlayView = ((LivenessFrameLayout) this.view).overlayView;
            overlayView.showPicture = inFrame;
            overlayView.postInvalidate();
        }
    }

    @Override
    public final void onFaceGuideChanged(String faceGuide) {
        FaceOverlayView overlayView = ((LivenessFrameLayout) this.view).overlayView;
        // A null guide clears the face position to -1 and sets resetPending, so the next guide is
        // applied directly instead of animating from those values.
        if (faceGuide == null) {
            overlayView.resetPending = true;
            overlayView.faceScale = -1.0f;
            overlayView.faceY = -1.0f;
            overlayView.faceX = -1.0f;
            return;
        }
        try {
            JSONObject json = new JSONObject(faceGuide);
            if (!overlayView.resetPending) {
                float x = (float) json.getDouble(DeviceSdk.decodeString("=gXYNhVZzBXasxWZxgXYNhVZzBXcsxWZ"));
                float y = (float) json.getDouble(DeviceSdk.decodeString("=4WaNhVZzBXasxWZx4WcNhVZzBXcsxWZ"));
                float scale = (float) json.getDouble(DeviceSdk.decodeString("=gXYNlVZzBXasxWZxgXYNlVZzBXcsxWZ"));
                // Only a vertical move above 0.03 starts a 300 ms animation of all three values:
                // faceY 0.50 to 0.55 animates, and 0.50 to 0.52 leaves the overlay unchanged even
                // if x or scale differ.
                if (Math.abs(y - overlayView.faceY) > 0.03d) {
                    ObjectAnimator yAnimator = ObjectAnimator.ofFloat(overlayView, DeviceSdk.decodeString("=4WaNhVZzBXasxWZx4WcNhVZzBXcsxWZ"), overlayView.faceY, y);
                    ObjectAnimator xAnimator = ObjectAnimator.ofFloat(overlayView, DeviceSdk.decodeString("=gXYNhVZzBXasxWZxgXYNhVZzBXcsxWZ"), overlayView.faceX, x);
                    ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(overlayView, DeviceSdk.decodeString("=gXYNlVZzBXasxWZxgXYNlVZzBXcsxWZ"), overlayView.faceScale, scale);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(300L);
                    animatorSet.setInterpolator(new AccelerateInterpolator());
                    animatorSet.playTogether(yAnimator, xAnimator, scaleAnimator);
                    animatorSet.start();
                }
                overlayView.resetPending = false;
                return;
            }
            // Reached only after a reset: the guide values are copied straight in and drawn, with
            // no animation.
            overlayView.faceX = (float) json.getDouble(DeviceSdk.decodeString("=gXYNhVZzBXasxWZxgXYNhVZzBXcsxWZ"));
            overlayView.faceY = (float) json.getDouble(DeviceSdk.decodeString("=4WaNhVZzBXasxWZx4WcNhVZzBXcsxWZ"));
            overlayView.faceScale = (float) json.getDouble(DeviceSdk.decodeString("=gXYNlVZzBXasxWZxgXYNlVZzBXcsxWZ"));
            overlayView.resetPending = false;
            overlayView.postInvalidate();
        } catch (JSONException unused) {
        }
    }

    @Override
    public final void onDetectionFailed(FaceStatus faceStatus, LivenessStage livenessStage) {
        ((LivenessActivity) this.owner).onDetectionFailed(faceStatus, livenessStage);
    }

    @Override
    public final void onDetectionFinished() {
        if (!TextUtils.isEmpty(DeviceSdk.getUiMode())) {
            ((LivenessFrameLayout) this.view).getClass();
        }
    }

    @Override
    public final void onDetectionFrameStateChanged(LivenessStage livenessStage, ErrorCode errorCode) {
        ((LivenessActivity) this.owner).handleFrameState(livenessStage, errorCode);
    }

    @Override
    public final void onDetectionStarted() {
        LivenessFrameLayout livenessFrameLayout = (LivenessFrameLayout) this.view;
        try {
            Context context = livenessFrameLayout.getContext();
            // A second camera view is created, sized 1x1 and added to the layout; its rotation
            // stays at its default of 0 unless the context is an Activity.
            MaxAreaCameraView maxAreaCameraView = new MaxAreaCameraView(context);
            maxAreaCameraView.frameCount = 0;
            // CameraInfo is refreshed before its static cameraId is read, so the id reflects the
            // current device state.
            CameraInfo.refresh();
            int cameraId = CameraInfo.cameraId;
            maxAreaCameraView.cameraId = cameraId;
            if (context instanceof Activity) {
                maxAreaCameraView.rotation = CameraInfo.getDisplayRotation(cameraId, (Activity) context);
            }
            livenessFrameLayout.cameraView = maxAreaCameraView;
            livenessFrameLayout.cameraView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
            livenessFrameLayout.addView(livenessFrameLayout.cameraView);
            LivenessController controller = livenessFrameLayout.cameraPreview.getDetector();
            if (controller != null) {
                controller.onAppResume();
            }
            MaxAreaCameraView cameraView = livenessFrameLayout.cameraView;
            // The new callback takes the camera role, with the camera view as view and a ViewRef
            // to the layout as owner, so its open and frame events reach onCameraOpenFailed,
            // onCameraOpenSucceed and onGetYuvData below.
            cameraView.openCamera(cameraView.cameraId, new LivenessViewCallback(cameraView, new ViewRef(3, livenessFrameLayout)));
        } catch (Exception e) {
            // Any failure while creating or opening the camera is logged as a warning, and
            // detection carries on without this frame.
            TelemetryReporter.getInstance().warning(e);
        }
    }

    @Override
    public final void onDetectionStateChanged(DetectionStep originStep, DetectionStep destStep) {
        boolean faceCapture = destStep == DetectionStep.NEAR_FACE_CAPTURE || destStep == DetectionStep.DISTANT_FACE_CAPTURE;
        FaceOverlayView overlayView = ((LivenessFrameLayout) this.view).overlayView;
        // The capture animation starts only when entering a near or distant capture step and none
        // is running; AnimationEndResetListener clears the flag after 1500 ms, so repeated step
        // changes within that time do not restart it.
        if (faceCapture && !overlayView.animating) {
            overlayView.animating = true;
            String propertyName = DeviceSdk.decodeString("==QZsdmbBRnchR3cxxQZsdmcBRnchR3c");
            int angle = overlayView.rotationAngle;
            ObjectAnimator rotationAnimator = ObjectAnimator.ofInt(overlayView, propertyName, angle, angle + 180);
            ObjectAnimator secondAnimator = ObjectAnimator.ofInt(overlayView, DeviceSdk.decodeString("==QZsdmbBVGcpd3cxxQZsdmcBVGcpd3c"), 0, 150);
            // The third animator's keyframes depend on styleMode: 150, 255, 0 for mode 0,
            // otherwise 255, 200, 0.
            ObjectAnimator thirdAnimator = overlayView.styleMode == 0 ? ObjectAnimator.ofInt(overlayView, DeviceSdk.decodeString("==QYoBHbBRnbl12ZlNVZulGbxxQYoBHcBRncl12ZlNVZulGc"), 150, 255, 0) : ObjectAnimator.ofInt(overlayView, DeviceSdk.decodeString("==QYoBHbBRnbl12ZlNVZulGbxxQYoBHcBRncl12ZlNVZulGc"), 255, 200, 0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(1500L);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.addListener(new AnimationEndResetListener(overlayView));
            animatorSet.playTogether(rotationAnimator, secondAnimator, thirdAnimator);
            animatorSet.start();
        }
        // Runs for every step change, whether or not an animation started: capture steps use
        // ovalColor, and all other steps use ovalNormalColor.
        overlayView.ovalPaint.setColor(faceCapture ? overlayView.ovalColor : overlayView.ovalNormalColor);
        overlayView.postInvalidate();
    }

    @Override
    public final void onDetectorInitComplete(boolean isSuccess, String modelName, String message) {
        ((LivenessActivity) this.owner).onDetectorInitComplete(isSuccess, modelName, message);
    }

    @Override
    public final void onDetectorInitStart() {
        ((LivenessActivity) this.owner).onDetectorInitStart();
    }

    @Override
    public final void onGetYuvData(byte[] data, Camera.Size size) {
        MaxAreaCameraView maxAreaCameraView = (MaxAreaCameraView) this.view;
        // Each frame is counted and tracked, but only the second frame is used; the first is
        // skipped, and the check matches once because the counter only ever grows.
        maxAreaCameraView.frameCount++;
        TelemetryReporter.getInstance().track(new CallbackTrackEvent(13, this));
        if (maxAreaCameraView.frameCount == 2) {
            int rotation = maxAreaCameraView.rotation;
            ViewRef viewRef = (ViewRef) this.owner;
            LivenessFrameLayout livenessFrameLayout = (LivenessFrameLayout) viewRef.target;
            // The camera is closed before the frame is handed to the controller with the rotation
            // saved in onDetectionStarted.
            livenessFrameLayout.deliverResult(DeviceSdk.decodeString("l52bk9VZyVHdwF2Yl52ck9VZyVHdwF2Y"));
            LivenessController controller = livenessFrameLayout.cameraPreview.getDetector();
            if (controller != null) {
                controller.onBackImageFrame(rotation, data, size);
            }
        }
    }

    @Override
    public final void onLivenessStageChanged(LivenessStage livenessStage) {
        ((LivenessActivity) this.owner).showStage(livenessStage);
    }

    @Override
    public final void onResultReady(String eventName) {
        ((LivenessFrameLayout) this.view).deliverResult(eventName);
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public final void onUploadFaceDataComplete() {
        ((LivenessActivity) this.owner).onUploadFaceDataComplete();
    }

    @Override
    public final void onUploadFaceDataStart() {
        ((LivenessActivity) this.owner).onUploadFaceDataStart();
    }
}
