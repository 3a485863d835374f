package app.liveness.detect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import liveness.views.CameraPreviewView;
import report.ReportConfig;

/**
 * The detection job: once the camera reports it is open, the frames it hands in run through the
 * real controller, frame processor, liveness check thread and presenter to the screen callback.
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessFlowTest {

    private static byte[] frame(Camera.Size size, int luma) {
        byte[] data = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(data, 0, size.width * size.height, (byte) luma);
        java.util.Arrays.fill(data, size.width * size.height, data.length, (byte) 128);
        return data;
    }

    /** Hands frames in until the screen has seen the given call or ten seconds pass. */
    private static boolean feedUntil(CameraOpenCallback camera, byte[] data, Camera.Size size,
            RecordingLivenessCallback screen, String call) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            camera.onGetYuvData(data, size);
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
            if (screen.has(call)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void framesRunThroughTheStepsToTheResult() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraPreviewView preview = new CameraPreviewView(activity, 1);
        RecordingLivenessCallback screen = new RecordingLivenessCallback();
        LivenessController controller = new LivenessController(activity, preview, new ReportConfig(), screen);
        Camera.Size size = Camera.open().new Size(64, 48);

        CameraOpenCallback camera = new CameraOpenCallback(controller, System.currentTimeMillis());
        camera.onCameraOpenSucceed();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(screen.snapshot().toString(), screen.has("initComplete true"));

        // a frame without a face gives the face-missing prompt
        assertTrue(screen.snapshot().toString(), feedUntil(camera, frame(size, 0), size, screen, "prompt ERROR_FACEMISSING"));
        // a frame with a face moves the steps on until the face data is uploaded and the result handed back
        byte[] face = frame(size, 160);
        assertTrue(screen.snapshot().toString(), feedUntil(camera, face, size, screen, "step "));
        assertTrue(screen.snapshot().toString(), feedUntil(camera, face, size, screen, "uploadStart"));
        assertTrue(screen.snapshot().toString(), feedUntil(camera, face, size, screen, "uploadComplete"));
        controller.finishDetection();
    }
}
