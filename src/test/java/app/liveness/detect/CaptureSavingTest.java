package app.liveness.detect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import http.request.HttpResult;

import imaging.BitmapCodec;

import liveness.views.CameraPreviewView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import report.ReportConfig;

/**
 * The capture saver as the controller feeds it: each camera frame becomes a capture image with the
 * detector's result, the best frame of a step is kept until the step completes, and then its images
 * are saved, read back through the capture results and handed to the callback. The frame workers
 * turn the camera's frames into capture images, one failed frame leaving them for the next. A frame
 * the image codec turns or scales into itself stays usable.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureSavingTest {

    // The detector result's keys as the code names them (the string stand-in hands them back as
    // they are written).
    private static final String ERROR_CODE = "==QZk92YxxQZk92Y";
    private static final String INIT_STEP = "=U2ZhR3UyV3YxU2ZhR3UyV3Y";
    private static final String FINAL_STEP = "ldWY0NFd4VmbldWY0NFd4Vmc";
    private static final String ERROR_FLAG = "=U2Zh1WS0V2clJFZlVmbxU2Zh1WS0V2clJFZlVmc";
    private static final String CANDIDATE = "=U2ZhR3UlJXd0BXYDNXaxU2ZhR3UlJXd0BXYDNXc";
    private static final String SCORE = "lJ3bjNVZyVHdwF2YlJ3cjNVZyVHdwF2Y";
    private static final String FACE = "=8mZulUZjFmZx8mZulUZjFmZ";
    private static final String FACE_RECT = "49mYn5Wak5WdvJUZjFmZ49mYn5Wck5WdvJUZjFmZ";

    private final List<FrameRecord> events = new ArrayList<>();
    private ImageSaver saver;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        saver = new ImageSaver(activity, new CameraPreviewView(activity, 0), new ReportConfig("test"),
                new ImageSaverCallback() {
                    @Override public void onBackImageCollectStarted() { }
                    @Override public void onStepImagesSaved(FrameRecord record) { events.add(record); }
                    @Override public void onUploadStarted() { }
                    @Override public void onBackImageCollected(int costMillis) { }
                    @Override public void onUploadResult(Pair<HttpResult, Integer> pair, int costMillis) { }
                    @Override public void onUploadRequestStarted() { }
                    @Override public void onPostDataBuilt() { }
                });
        saver.reset();
    }

    /** A 320x240 NV21 camera frame with the detector's result for it. */
    static CaptureImage frame(float score, DetectionStep endStep, boolean error) throws Exception {
        byte[] data = new byte[320 * 240 * 3 / 2];
        Arrays.fill(data, 0, 320 * 240, (byte) 120);
        Arrays.fill(data, 320 * 240, data.length, (byte) 128);
        CaptureImage image = new CaptureImage(new PreviewFrame(data, 320, 240, 0, false));
        image.captureFrame();
        JSONObject face = new JSONObject().put(FACE_RECT, new JSONArray(Arrays.asList(100, 60, 200, 180)));
        JSONObject result = new JSONObject()
                .put(ERROR_CODE, "")
                .put(INIT_STEP, DetectionStep.NEAR_FACE_CAPTURE.name())
                .put(FINAL_STEP, endStep.name())
                .put(ERROR_FLAG, error)
                .put(CANDIDATE, true)
                .put(SCORE, score)
                .put(FACE, face.toString());
        image.recordStats(result.toString(), System.currentTimeMillis());
        return image;
    }

    @Test
    public void twoFramesGiveACaptureImageAndItsSavedPicture() throws Exception {
        CaptureImage first = frame(0.5f, DetectionStep.NEAR_FACE_CAPTURE, false);
        // the centred square of the frame at 300 x 300, four bytes a pixel
        assertEquals(300 * 300 * 4, first.rawPixels.length);
        assertNotNull(first.faceBox);
        saver.onDetectionResult(first);
        assertTrue(events.isEmpty());

        CaptureImage second = frame(0.9f, DetectionStep.DISTANT_FACE_CALIBRATE, false);
        saver.onDetectionResult(second);

        assertEquals(1, events.size());
        assertSame(second, events.get(0).frame);
        assertEquals(DetectionStep.NEAR_FACE_CAPTURE, events.get(0).step);
        Bitmap saved = CaptureResults.getNearBitmap();
        assertNotNull(saved);
        assertEquals(300, saved.getWidth());
    }

    @Test
    public void framesWithAnErrorAreNotConsidered() throws Exception {
        saver.onDetectionResult(frame(0.9f, DetectionStep.DISTANT_FACE_CALIBRATE, true));
        assertTrue(events.isEmpty());
        assertNull(CaptureResults.getNearBase64Str());
    }

    @Test
    public void aLowerScoreKeepsTheHeldFrameAndTheCompletedStepSavesIt() throws Exception {
        CaptureImage best = frame(0.5f, DetectionStep.NEAR_FACE_CAPTURE, false);
        saver.onDetectionResult(best);
        saver.onDetectionResult(frame(0.5f, DetectionStep.NEAR_FACE_CAPTURE, false));
        saver.onDetectionResult(frame(0.2f, DetectionStep.DISTANT_FACE_CALIBRATE, false));

        assertSame(best, events.get(0).frame);
        assertEquals(0, events.get(0).replaceCount);
        // the next step starts from an empty best frame
        CaptureImage next = frame(0.1f, DetectionStep.DISTANT_FACE_CALIBRATE, false);
        saver.onDetectionResult(next);
        assertSame(next, events.get(1).frame);
    }

    @Test
    public void aFrameThatCannotBeReadLeavesTheWorkerForTheNextFrame() throws Exception {
        FrameProcessor processor = new FrameProcessor(RuntimeEnvironment.getApplication(), 0, new FrameCallback() {
            @Override public void onFrameReady(CaptureImage frame) { }
            @Override public void onFrameQueued(byte[] data) { }
            @Override public void onWorkersStarted(int count) { }
            @Override public void onQueueFull() { }
            @Override public void onIdle() { }
            @Override public void onInvalidFrame() { }
            @Override public void onWorkerQueueFull() { }
        });
        processor.start();
        Camera camera = Camera.open();
        Camera.Size size = camera.new Size(320, 240);
        camera.release();
        byte[] whole = new byte[320 * 240 * 3 / 2];
        Arrays.fill(whole, (byte) 120);
        // a frame cut short, as a camera can hand over when its buffer is too small
        processor.offerFrame(Arrays.copyOf(whole, 320 * 10), size);
        processor.offerFrame(whole, size);
        CaptureImage image = null;
        for (long end = System.currentTimeMillis() + 10000; image == null && System.currentTimeMillis() < end; ) {
            image = processor.getImage();
        }
        processor.release();
        assertNotNull(image);
        assertArrayEquals(whole, image.source.getYuvData());
    }

    @Test
    public void aFrameTurnedAFullCircleOrScaledToItsOwnWidthStaysUsable() {
        byte[] data = new byte[320 * 240 * 3 / 2];
        Arrays.fill(data, (byte) 120);
        // a front camera frame at rotation 0 turns by -360 degrees
        Bitmap turned = BitmapCodec.yuvToBitmap(data, 320, 240, 0, true, false);
        assertFalse(turned.isRecycled());
        Bitmap scaled = BitmapCodec.scale(turned, turned.getWidth());
        assertFalse(scaled.isRecycled());
    }
}
