package app.liveness.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aai.liveness.activity.LivenessActivity;
import aai.telemetry.SessionConfig;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.galrinix.android.own.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * The detection job through the screen: behind the licence check (no camera permission is granted,
 * so the screen never starts it), the controller opens the camera, the frames the test's camera
 * hands in run through the controller, frame workers, liveness check thread and presenter, and the
 * screen shows the prompts and stages until the result comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessFlowTest {

    /** An NV21 frame: flat grey when contrast is 0, else rows striped dark and light. */
    private static byte[] frame(Camera.Size size, int contrast) {
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            Arrays.fill(data, y * size.width, (y + 1) * size.width, (byte) (128 + ((y / 4) % 2 == 0 ? contrast : -contrast)));
        }
        return data;
    }

    /** Hands the frame in until the condition holds or ten seconds pass. */
    private static boolean feedUntil(ShadowCamera camera, byte[] data, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            camera.invokePreviewCallback(data);
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Opens the screen behind the licence check and lets the controller open the camera. */
    private static ActivityController<LivenessActivity> openScreen() {
        // the telemetry session the SDK opens before any screen, and a back and a front camera
        SessionConfig session = new SessionConfig();
        session.appId = "app";
        session.userId = "user";
        session.brand = "brand";
        session.channelNo = "channel";
        session.sessionId = "session";
        TelemetryReporter.getInstance().sessionStart(session);
        CaptureResults.clearCache();
        for
 (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, info);
        }
        ActivityController<LivenessActivity> controller = Robolectric.buildActivity(LivenessActivity.class).setup();
        // the models are verified: the controller opens the camera and starts the liveness check
        controller.get().controller.onUpload(0L, 1L, true, "", "", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return controller;
    }

    @Test
    public void cameraFramesRunThroughTheStepsToTheResult() throws Exception {
        LivenessActivity screen = openScreen().get();
        Camera.Size size = screen.livenessView.cameraPreview.getPreviewSize();
        ShadowCamera camera = shadowOf(screen.livenessView.cameraPreview.getCamera());

        // a frame without a face gives the face-missing prompt
        String noFace = screen.getString(R.string.liveness_prompt_error_facemissing);
        assertTrue(String.valueOf(screen.tipView.getText()),
                feedUntil(camera, frame(size, 0), () -> noFace.contentEquals(screen.tipView.getText())));

        // a face moves the check on from its first stage
        byte[] face = frame(size, 80);
        String init = screen.getString(R.string.liveness_stage_init);
        assertTrue(String.valueOf(screen.stageView.getText()), feedUntil(camera, face,
                () -> screen.stageView.getText().length() > 0 && !init.contentEquals(screen.stageView.getText())));
        // until the steps are passed, the face data is uploaded and the result goes back
        assertTrue(feedUntil(camera, face, screen::isFinishing));
        assertEquals
(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void leavingDuringTheCheckIsTheUsersGiveUp() throws Exception {
        ActivityController<LivenessActivity> controller = openScreen();
        LivenessActivity screen = controller.get();
        Camera.Size size = screen.livenessView.cameraPreview.getPreviewSize();
        ShadowCamera camera = shadowOf(screen.livenessView.cameraPreview.getCamera());
        // the liveness check has started on its first stage
        assertTrue(feedUntil(camera, frame(size, 0), () -> screen.stageView.getText().length() > 0));
        controller.pause().stop().destroy();
        assertEquals(LivenessErrorCode.USER_GIVE_UP.name(), CaptureResults.getErrorCode());
    }
}
