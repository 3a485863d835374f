/*
 * Tests the recording job CameraFrameSender drives, using Robolectric's codec list and muxer. Each
 * test first registers a test AVC encoder that copies input to output, sets five recording seconds
 * through ConfigHolder and makes a 64×48 preview size. The started list captures the flag of each
 * onRecordingStarted call in order. One test shows that a second start while recording reports
 * false and leaves the first file in place. The other shows that a folder that does not exist
 * leaves no recording, no video file and no report.
 */
package app.liveness.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import options.DetectionConfig;

/**
 * Rules of the recording job the camera controller drives (the run itself, with its recorded
 * frames, is LivenessFlowTest's): Android's own codec and muxer are Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {

    /**
     * Holds the flag passed to each onRecordingStarted call, in call order.
     */
    private final List<Boolean> started = new ArrayList<>();
    private Context context;
    private Camera.Size size;

    /** A test encoder in Robolectric's codec list that hands each input buffer out unchanged. */
    static void addTestEncoder(int bufferSize) {
        // Lists an encoder for "video/avc" at 64×48 with the YUV420 semi-planar colour format, so
        // a search for an AVC encoder finds it.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 64, 48))
                        .setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        // the recorder creates its encoder by the listed name
        ShadowMediaCodec.addEncoder("test.avc.encoder",
                new ShadowMediaCodec.CodecConfig(bufferSize, bufferSize, (in, out) -> out.put(in)));
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // 64 × 48 × 2 = 6144 bytes per buffer, more than one 64×48 YUV420 frame, which is 64 × 48
        // × 3 / 2 = 4608 bytes.
        addTestEncoder(64 * 48 * 2);
        DetectionConfig config = ConfigHolder.getConfig();
        config.recordSeconds = 5;
        ConfigHolder.applyConfig(config);
        // Camera.Size is an inner class, so it can only be built from a Camera instance.
        size = Camera.open().new Size(64, 48);
    }

    private CameraFrameSender sender() {
        return new CameraFrameSender(context, new VideoRecordingCallback() {
            @Override
            public void onRecordingStarted(boolean flag, JSONObject info) {
                started.add(flag);
            }

            @Override
            public void onRecordingReport(JSONObject report) {
            }
        });
    }

    @Test
    public void startWhileRecordingIsRefusedAndKeepsTheFirstRecording() throws Exception {
        CameraFrameSender sender = sender();
        sender.startRecording(size, true, 270);
        // The file name after the first start is kept, to show the refused second start did not
        // replace it.
        String firstName = CaptureResults.getVideoFile(context).getName();
        sender.startRecording(size, false, 90);

        // The first start reports true and the second reports false, with the recorder still
        // recording.
        assertEquals(List.of(true, false), started);
        assertTrue(sender.videoRecorder.isRecording());
        assertEquals(firstName, CaptureResults.getVideoFile(context).getName());
        // Releases the sender, so the recording started here does not carry on past the test.
        sender.release();
    }

    @Test
    public void anOutputTheMuxerCannotOpenLeavesNoRecording() throws Exception {
        VideoRecorder recorder = new VideoRecorder();
        recorder.setVideoParams(64, 48, 90);
        // the file's folder does not exist, so the muxer fails and no encoder is set up
        assertTrue(recorder.startRecording(new File(context.getFilesDir(), "missing/v.mp4").getPath()));
        assertFalse(recorder.isRecording());
        // A failed muxer open leaves no video file for CaptureResults to report.
        assertNull(CaptureResults.getVideoFile(context));
        // finishRecording is allowed after a start that failed, and it leaves the report null.
        recorder.finishRecording();
        assertNull(recorder.getReport());
    }
}
