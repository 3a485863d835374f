package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.content.Context;
import android.hardware.Camera;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import imaging.BitmapCodec;

/**
 * Runs camera frames through worker threads: raw frames go into frameQueue, processed
 * CaptureImages go into jobQueue, and both queues drop their oldest entry when full.
 */
public class FrameProcessor extends BaseProcessor implements
        CaptureSource {

    private final int rotation;
    private final FrameCallback callback;
    private volatile boolean running;
    int frameCounter;
    private volatile BlockingQueue<PreviewFrame> frameQueue; // Blocking queue holding frames to process
    private ExecutorService executor;
    private LinkedBlockingQueue<CaptureImage> jobQueue;

    public FrameProcessor(Context context, int rotation, FrameCallback callback) {
        super(context);
        this.rotation = rotation;
        this.callback = callback;
    }

    @Override
    public void release() {
        // Clearing the flag lets workers leave their poll loop; shutdown alone would not interrupt
        // them.
        running = false;

        try {
            if (executor != null) {
                executor.shutdown();
            }
        } catch (Throwable e) {
            reportError(e);
        }

        // Nulling the queue makes later offerFrame calls return early.
        frameQueue = null;
    }

    public void start() {
        // Job queue for processed frames (image processing jobs to be used by liveness detection logic)
        // Allows backpressure by dropping frames if processing can't keep up
        jobQueue = new LinkedBlockingQueue<>(DeviceSdk.getJobQueueCapacity());

        // Thread pool running the frame workers
        // Uses one more thread than the number of workers
        executor = Executors.newFixedThreadPool(DeviceSdk.getWorkerCount() + 1);

        // Frame queue holding raw preview frames waiting for the workers
        frameQueue = new LinkedBlockingQueue<>(DeviceSdk.getFrameQueueCapacity());

        try {
            if (!executor.isShutdown()) {
                running = true;

                // Launch the pool of frame processor threads
                // Each worker pulls frames from frameQueue and processes them concurrently
                final int workerCount = DeviceSdk.getWorkerCount();
                for (int i = 0; i < workerCount; i++) {
                    if (executor.isShutdown()) {
                        return;
                    }
                    executor.submit(new WorkerThread());
                }
                callback.onWorkersStarted(workerCount);
            }
        } catch (Throwable e) {
            reportError(e);
        }
    }

    public void offerFrame(byte[] data, Camera.Size pictureSize) {
        if (frameQueue == null) return;

        if (!running) return;

        if (DeviceSdk.isEmptyData(data)) {
            callback.onInvalidFrame();
            return;
        }

        try {
            // When queue is full, drop the oldest frame to keep memory/latency bounded
            if (frameQueue.size() == DeviceSdk.getFrameQueueCapacity()) {
                frameQueue.poll(); // Drop oldest frame
                callback.onQueueFull();
            }

            // The frame is marked flipped whenever the active camera is not the back one.
            PreviewFrame frame = new PreviewFrame(data, pictureSize.width, pictureSize.height, rotation, LivenessSdk.getCameraId() != BitmapCodec.getBackCameraId());

            try {
                frame.setFrameSequence(++frameCounter);
            } catch (Exception e) {
                reportError(e);
            }

            if (frameQueue.offer(frame)) {
                callback.onFrameQueued(data);
            } else {
                TelemetryReporter.getInstance().track(DeviceSdk.decodeString("==AZlxWahZ2XyVmZm92Xl1WYyZ2XlVXZ1F3X2VXexxAZlxWchZ2XyVmZm92Xl1WYyZ2XlVXZ1F3X2VXe"));
            }
            DeviceSdk.notifyFrameOffered();
        } catch (Throwable e) {
            reportError(e);
        }
    }

    @Override
    public CaptureImage getImage() {
        if (jobQueue == null) {
            return null;
        }
        try {
            // Waits at most 30 ms and returns null on timeout, so callers must poll repeatedly.
            return jobQueue.poll(30, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            reportError(e);
        }
        return null;
    }

    /**
     * Submitted to the executor as a Runnable; the Thread name set here is not used by the pool's
     * threads.
     */
    public class WorkerThread extends Thread {

        public WorkerThread() {
            super(DeviceSdk.decodeString("=U2Zh1WafFmcl1WYj91czV2YvJHclJHcxU2Zh1WcfFmcl1WYj91czV2YvJHclJHc"));
        }

        @Override
        public void run() {
            super.run();
            while (running) {
                try {
                    // Spins without sleeping while the queue is null but running is still true.
                    // The queue is read once, as release() may null it meanwhile.
                    BlockingQueue<PreviewFrame> queue = frameQueue;
                    if (queue == null) {
                        continue;
                    }

                    PreviewFrame frame = queue.poll(30, TimeUnit.MILLISECONDS);
                    if (frame == null) {
                        callback.onIdle();
                        continue;
                    }

                    CaptureImage image = new CaptureImage(frame);

                    image.captureFrame();

                    // Frames whose capture produced no pixels are dropped and never reported.
                    if (image.rawPixels == null) {
                        continue;
                    }

                    callback.onFrameReady(image);

                    if (jobQueue == null) {
                        continue;
                    }
                    if (jobQueue.size() == DeviceSdk.getJobQueueCapacity()) {
                        jobQueue.poll(); // Drop oldest
                        callback.onWorkerQueueFull();
                    }

                    jobQueue.offer(image);
                } catch (Throwable e) {
                    // A failed frame is reported and the worker goes on with the next one.
                    reportError(e);
                }
            }
        }
    }
}
