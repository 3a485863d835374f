package app.liveness.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
 * The recording job as the camera controller drives it: the preview start opens the recorder,
 * preview frames are encoded on the recorder's thread into the muxer's file, and the release
 * stops it and reports; Android's own codec and muxer are Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {

    private final List<Boolean> started = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private Context context;
    private Camera.Size size;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 64, 48);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        // the test codec hands each input buffer out unchanged
        ShadowMediaCodec.addEncoder("video/avc",
                new ShadowMediaCodec.CodecConfig(64 * 48 * 2, 64 * 48 * 2, (in, out) -> out.put(in)));
        DetectionConfig config = ConfigHolder.getConfig();
        config.recordSeconds = 5;
        ConfigHolder.applyConfig(config);
        size = Camera.open().new Size(64, 48);
    }

    private CameraFrameSender sender() {
        return new CameraFrameSender(context, new FrameCallback2() {
            @Override
            public void onFrameResultWithFlag(boolean flag, JSONObject info) {
                started.add(flag);
            }

            @Override
            public void onFrameResult(JSONObject report) {
                reports.add(report);
            }
        });
    }

    @Test
    public void previewFramesAreRecordedIntoTheNamedFile() throws Exception {
        CameraFrameSender sender = sender();
        sender.onPreviewFrame(size, true, 270);
        assertEquals(List.of(true), started);
        assertTrue(sender.frameCapture.isRecording());
        // a colour format the encoder lists is the one used
        assertEquals(21, sender.frameCapture.getColorFormat());

        byte[] frame = new byte[64 * 48 * 3 / 2];
        for (int i = 0; i < 20; i++) {
            sender.onFrameData(frame);
            Thread.sleep(20);
        }
        sender.release();

        assertFalse(sender.frameCapture.isRecording());
        JSONObject config = reports.get(0).getJSONObject("config");
        assertTrue(config.getInt("encode_frame_count") > 0);
        File video = CaptureResults.getVideoFile(context);
        assertNotNull(video);
        assertTrue(video.length() > 0);
    }

    @Test
    public void startWhileRecordingIsRefusedAndKeepsTheFirstRecording() throws Exception {
        CameraFrameSender sender = sender();
        sender.onPreviewFrame(size, true, 270);
        String firstName = CaptureResults.getVideoFile(context).getName();
        sender.onPreviewFrame(size, false, 90);

        assertEquals(List.of(true, false), started);
        assertTrue(sender.frameCapture.isRecording());
        assertEquals(firstName, CaptureResults.getVideoFile(context).getName());
        sender.release();
    }

    @Test
    public void anOutputTheMuxerCannotOpenLeavesNoRecording() throws Exception {
        VideoRecorder recorder = new VideoRecorder();
        recorder.setVideoParams(64, 48, 90);
        // the file's folder does not exist, so the muxer fails and no encoder is set up
        assertTrue(recorder.startRecording(new File(context.getFilesDir(), "missing/v.mp4").getPath()));
        assertFalse(recorder.isRecording());
        assertNull(CaptureResults.getVideoFile(context));
        recorder.finishRecording();
        assertNull(recorder.getReport());
    }
}
