package recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import media.Frame;

/**
 * One video recording: the encoder and muxer set up by the video recorder, the queue of NV21
 * preview frames, and the counters reported when it ends. The worker thread calls processFrame
 * while recording is set; stop may come from any thread, so encoder work is done under this
 * object's lock.
 */
public class LivenessVideoRecorder {
    public volatile boolean recording;
    public final ConcurrentLinkedQueue<Frame> frameQueue = new ConcurrentLinkedQueue<>();
    public volatile CountDownLatch frameLatch;
    public int lostFrameCount;
    public int encodeFrameCount;
    public int encodeQueueMaxSize = 2;
    public File outputFile;
    public MediaMuxer muxer;
    public MediaCodec encoder;
    public int colorFormat;
    public int preferredColorFormat;
    public int orientation;
    public int maxShortSide = 480;
    public int bitRate = 1000000;
    public int frameRate = 15;
    public int width;
    public int height;
    public int encodeWidth;
    public int encodeHeight;
    public long maxDuration;
    public long startTime;

    private int trackIndex = -1;

    /**
     * Waits up to 100 ms for a frame, then encodes it and writes whatever output is ready.
     */
    public void processFrame() throws InterruptedException {
        Frame frame = frameQueue.poll();
        if (frame == null) {
            frameLatch = new CountDownLatch(1);
            // Polled again after the latch is published, so a frame added meanwhile is not left
            // waiting.
            frame = frameQueue.poll();
            if (frame == null) {
                frameLatch.await(100, TimeUnit.MILLISECONDS);
                return;
            }
        }
        synchronized (this) {
            if (!recording) {
                return;
            }
            int index = encoder.dequeueInputBuffer(10000);
            if (index < 0) {
                lostFrameCount++;
                return;
            }
            byte[] yuv = toEncoderYuv(frame.data);
            ByteBuffer input = encoder.getInputBuffer(index);
            input.clear();
            input.put(yuv);
            encoder.queueInputBuffer(index, 0, yuv.length, frame.timestamp * 1000L, 0);
            encodeFrameCount++;
            drain(false);
        }
    }

    /** The recording has run for maxDuration: it is stopped and its file closed. */
    public void onDurationReached() {
        stop();
    }

    /**
     * Ends the recording: the encoder gets end of stream and is drained, then the encoder and
     * muxer are released. A second call does nothing.
     */
    public synchronized void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        CountDownLatch latch = frameLatch;
        if (latch != null) {
            latch.countDown();
        }
        try {
            int index = encoder.dequeueInputBuffer(10000);
            if (index >= 0) {
                encoder.queueInputBuffer(index, 0, 0, System.currentTimeMillis() * 1000L,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            drain(true);
            encoder.stop();
        } finally {
            encoder.release();
            // A muxer that never got a track was not started and is only released.
            if (trackIndex >= 0) {
                muxer.stop();
            }
            muxer.release();
        }
    }

    /**
     * Moves encoded output into the muxer; at end of stream it keeps waiting (bounded) for the
     * last buffer.
     */
    private void drain(boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int idle = 0;
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer output = encoder.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0
                        && trackIndex >= 0) {
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    muxer.writeSampleData(trackIndex, output, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!endOfStream || ++idle > 50) {
                return;
            }
        }
    }

    /**
     * Scales an NV21 frame (width x height) to encodeWidth x encodeHeight by nearest pixel and
     * lays it out as the encoder's colour format: YUV420 semi-planar has interleaved U/V, the
     * others planar.
     */
    private byte[] toEncoderYuv(byte[] nv21) {
        int ySize = encodeWidth * encodeHeight;
        byte[] out = new byte[ySize * 3 / 2];
        int quarter = ySize / 4;
        for (int y = 0; y < encodeHeight; y++) {
            int srcY = y * height / encodeHeight;
            for (int x = 0; x < encodeWidth; x++) {
                int srcX = x * width / encodeWidth;
                out[y * encodeWidth + x] = nv21[srcY * width + srcX];
                if (y % 2 == 0 && x % 2 == 0) {
                    int src = width * height + (srcY / 2) * width + (srcX / 2) * 2;
                    byte v = nv21[src];
                    byte u = nv21[src + 1];
                    int chroma = (y / 2) * (encodeWidth / 2) + x / 2;
                    if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                        out[ySize + chroma * 2] = u;
                        out[ySize + chroma * 2 + 1] = v;
                    } else {
                        out[ySize + chroma] = u;
                        out[ySize + quarter + chroma] = v;
                    }
                }
            }
        }
        return out;
    }
}
