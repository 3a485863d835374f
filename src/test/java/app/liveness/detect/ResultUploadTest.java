package app.liveness.detect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import liveness.views.CameraPreviewView;

/**
 * A finished run's result and captured images go up to the local stand-in server as one multipart
 * post, and the controller reads the server's answer, or its refusal, back into the run's result.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultUploadTest {
    private final RecordingLivenessCallback view = new RecordingLivenessCallback();
    private LivenessController controller;

    @Before
    public void setUp() throws Exception {
        ReportTestSupport.reset();
        CaptureResults.clearCache();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new LivenessController(activity, new CameraPreviewView(activity, 0),
                ReportTestSupport.startSession("upload-session"), view);
    }

    /** Runs a near-face step to its end, finishes the run and waits for the upload to complete. */
    private void finishRun() throws Exception {
        controller.onFrameProcessed(CaptureSavingTest.frame(0.5f, DetectionStep.NEAR_FACE_CAPTURE, false));
        controller.onFrameProcessed(CaptureSavingTest.frame(0.9f, DetectionStep.DISTANT_FACE_CALIBRATE, false));
        controller.onFaceDataUploadStarted();
        for (int i = 0; i < 200 && !view.has("uploadComplete"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(view.snapshot().toString(), view.has("uploadComplete"));
    }

    @Test
    public void resultAndImagesGoUpAndTheAnswerIsReadBack() throws Exception {
        finishRun();
        String sent = ReportTestSupport.allSent();
        String post = sent.substring(sent.indexOf("POST /sdk/DETECTION multipart/form-data; boundary=esu2fhj1C0QmBl2Z"));
        assertTrue(post, post.contains("name=\"data\""));
        assertTrue(post, post.contains("\"applicationId\":\"com.galrinix.android.own\""));
        assertTrue(post, post.contains("name=\"NEAR_FACE_CAPTURE\"; filename=\"NEAR_FACE_CAPTURE.jpg\""));
        // the controller keeps the server's message for this post as the run's message
        assertTrue(CaptureResults.getErrorMsg(), CaptureResults.getErrorMsg().matches("received \\d+ bytes at /sdk/DETECTION"));
    }

    @Test
    public void refusedUploadGivesANetworkError() throws Exception {
        ReportTestSupport.setServerRefusing(true);
        finishRun();
        assertTrue(CaptureResults.getErrorCode(), CaptureResults.getErrorCode().startsWith("UPLOAD_IMAGE_DATA_NETWORK_ERROR"));
        assertTrue(CaptureResults.getErrorCode(), CaptureResults.getErrorCode().endsWith("503"));
    }
}
