package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import org.json.JSONObject;

import report.ReportData;

/**
 * Collects back camera images before and after detection. Each stage waits up to the configured
 * budget for a back camera frame, then tells the listener how long it took.
 */
public class BackImageCollector extends BaseProcessor {
    private final BackImageStageListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile ImageStage stage;
    private volatile byte[] image;
    private int imageWidth;
    private int imageHeight;
    private int frameCount;
    private int elapsedMs;

    public BackImageCollector(Context context, LivenessCallback hostCallback, BackImageStageListener listener) {
        super(context);
        this.listener = listener;
    }

    public ImageStage getStage() {
        return stage;
    }

    /** Switches to the given stage and starts collecting for it on the main thread. */
    public void setStage(ImageStage stage) {
        this.stage = stage;
        this.image = null;
        handler.post(new DispatchRunnable(this, stage, 0));
    }

    /** Keeps the latest back camera frame of the current stage. */
    public void onFrame(byte[] data, Camera.Size size, int cameraId) {
        if (stage == null || data == null || size == null) {
            return;
        }
        frameCount++;
        imageWidth = size.width;
        imageHeight = size.height;
        image = data;
    }

    public JSONObject getStats() {
        JSONObject stats = new JSONObject();
        try {
            stats.put("stage", String.valueOf(stage));
            stats.put("frames", frameCount);
            stats.put("width", imageWidth);
            stats.put("height", imageHeight);
        } catch (Exception e) {
            reportError(e);
        }
        return stats;
    }

    private ActionType actionOf(ImageStage stage) {
        return stage == ImageStage.AFTER_DETECTION_BK_IMAGE
                ? ActionType.COLLECT_AFTER_DETECTION_BACK_IMAGE : ActionType.COLLECT_BEFORE_DETECTION_BACK_IMAGE;
    }

    /** A disabled stage counts as collected at once; otherwise a frame thread waits for an image. */
    public static void startCollect(BackImageCollector collector, ImageStage stage) {
        if (!DeviceSdk.isEnabled(collector.actionOf(stage).name())) {
            collector.listener.onBackImageStageDone(0);
            return;
        }
        collector.handler.post(new TaskRunner(0, collector.new FrameThread(stage)));
    }

    /** Reports the stage result and tells the listener how long the wait took. */
    public static void finishStage(BackImageCollector collector) {
        TelemetryReporter.getInstance().track(new TrackTask(collector, collector.image != null, 2));
        collector.listener.onBackImageStageDone(collector.elapsedMs);
    }

    public static ReportData createReport(BackImageCollector collector, boolean collected) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("label", String.valueOf(collector.stage));
        params.put("code", collected ? "SUCCESS" : "NO_IMAGE");
        params.put("message", collector.getStats().toString());
        ReportData data = new ReportData();
        data.name = String.valueOf(collector.stage).toLowerCase();
        data.params = params;
        data.immediate = false;
        return data;
    }

    /** Waits in 100 ms polls, up to the back image budget, for a frame of its stage. */
    public class FrameThread extends Thread {
        final ImageStage stage;
        int elapsedMs;

        FrameThread(ImageStage stage) {
            this.stage = stage;
        }

        public static void runFrameThread(FrameThread thread) {
            thread.start();
        }

        public static ReportData toReport(FrameThread thread) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("label", String.valueOf(thread.stage));
            params.put("cost_in_milli_seconds", thread.elapsedMs);
            ReportData data = new ReportData();
            data.name = String.valueOf(thread.stage).toLowerCase();
            data.params = params;
            data.immediate = false;
            return data;
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            int iterations = (DeviceSdk.getBackImageWaitMs() + 100) / 100;
            for (int i = 0; i < iterations && image == null; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    reportError(e);
                    break;
                }
            }
            elapsedMs = (int) (System.currentTimeMillis() - start);
            TelemetryReporter.getInstance().track(new ResultSupplier(0, this));
            // A thread of a stage already left does not report.
            if (stage == BackImageCollector.this.stage) {
                BackImageCollector.this.elapsedMs = elapsedMs;
                handler.post(new TaskRunner(2, BackImageCollector.this));
            }
        }
    }
}
