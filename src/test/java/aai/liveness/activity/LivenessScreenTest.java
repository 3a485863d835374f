package aai.liveness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.galrinix.android.own.R;

import detection.ErrorCode;
import detection.FaceStatus;
import detection.LivenessStage;

import liveness.views.LivenessViewCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** The liveness screen: its preview under the face frame, and what the detection callbacks show on it. */
@RunWith(RobolectricTestRunner.class)
public class LivenessScreenTest {

    @Before
    public void cameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void screenShowsPreviewUnderFaceFrame() {
        LivenessActivity activity = Robolectric.buildActivity(LivenessActivity.class).setup().get();
        LivenessActivity.LivenessView view = activity.livenessView;
        assertTrue(view.isShown());
        assertSame(view.cameraPreview, view.getChildAt(0));
        assertSame(view.overlayView, view.getChildAt(1));
        assertTrue(view.cameraPreview.isShown());
        assertTrue(view.overlayView.isShown());
    }

    @Test
    public void detectionCallbacksShowOnScreenAndFailureReturnsResult() {
        LivenessActivity activity = Robolectric.buildActivity(LivenessActivity.class).create().start().resume().visible().get();
        LivenessViewCallback callback = new LivenessViewCallback(activity.livenessView, activity);

        callback.onLivenessStageChanged(LivenessStage.BLINK);
        callback.onDetectionFrameStateChanged(LivenessStage.BLINK, ErrorCode.ERROR_FACEMISSING);
        callback.onActionRemainingTimeChanged(2500L);
        assertEquals(activity.getString(R.string.liveness_stage_blink), activity.stageView.getText().toString());
        assertEquals(activity.getString(R.string.liveness_prompt_error_facemissing), activity.tipView.getText().toString());
        assertEquals("3 s", activity.timerView.getText().toString());

        callback.onDetectionFailed(FaceStatus.TIMEOUT, LivenessStage.BLINK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.liveness_failed_timeout), activity.tipView.getText().toString());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
