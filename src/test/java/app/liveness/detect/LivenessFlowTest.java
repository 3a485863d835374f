package app.liveness.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aai.liveness.activity.LivenessActivity;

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
import org.robolectric.shadows.ShadowCamera;

/**
 * The detection job through the screen: behind the licence check (no camera permission is granted,
 * so the screen never starts it), the controller opens the camera, the frames the test's camera
 * hands in run through the controller, frame workers, liveness check thread and presenter, and the
 * screen shows the prompts and stages until the result comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessFlowTest {

    private static byte[] frame(Camera.Size size, int luma) {
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, 0, size.width * size.height, (byte) luma);
        Arrays.fill(data, size.width * size.height, data.length, (byte) 128);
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

    @Test
    public void cameraFramesRunThroughTheStepsToTheResult() throws Exception {
        LivenessActivity screen = Robolectric.buildActivity(LivenessActivity.class).setup().get();

        // the models are verified: the controller opens the camera and starts the liveness check
        screen.controller.onUpload(0L, 1L, true, "", "", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Camera.Size size = screen.livenessView.cameraPreview.getPreviewSize();
        ShadowCamera camera = shadowOf(screen.livenessView.cameraPreview.getCamera());

        String noFace = screen.getString(R.string.liveness_prompt_error_facemissing);
        assertTrue(String.valueOf(screen.tipView.getText()),
                feedUntil(camera, frame(size, 0), () -> noFace.contentEquals(screen.tipView.getText())));

        // a face moves the check on from its first stage
        byte[] face = frame(size, 160);
        String init = screen.getString(R.string.liveness_stage_init);
        assertTrue(String.valueOf(screen.stageView.getText()), feedUntil(camera, face,
                () -> screen.stageView.getText().length() > 0 && !init.contentEquals(screen.stageView.getText())));

        assertNotEquals(noFace, String.valueOf(screen.tipView.getText()));
        assertTrue(feedUntil(camera, face, screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
