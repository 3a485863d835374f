/*
 * Runs liveness checking on a dedicated worker thread. startLiveness sets the volatile running
 * flag and starts WorkerThread, which loops pulling frames from the capture source, has DeviceSdk
 * analyse each one and forwards stage changes, step transitions, passes, failures and errors to
 * the callback. The loop ends once running is cleared, by a pass, a failure, a FrameFilter timeout
 * or stopLiveness, which clears the flag and joins the thread. release queues telemetry around
 * stopLiveness and then releases the base processor. Static accessors let the inner thread and the
 * task classes reach the private state.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import detection.FaceStatus;
import detection.LivenessStage;
import report.ReportData;
import tracking.TimedReportTask;

/**
 * Core liveness orchestrator. Owns the worker thread that pulls frames
 * from a {@link CaptureSource}, analyses them and reports stage / result
 * transitions to the {@link LivenessSessionCallback}.
 */
public class LivenessSession extends BaseProcessor {

    /**
     * While this is null, the worker loop keeps skipping iterations without sleeping until a
     * source is set.
     */
    private CaptureSource   frameSource;
    /**
     * Volatile so that a write from stopLiveness on the caller's thread is seen by the worker's
     * loop condition, and a write made on the worker is seen by isRunning.
     */
    private volatile boolean   running;
    /** Decides per stage whether that stage has timed out. */
    private FrameFilter resultListener;
    /**
     * Callbacks raised inside WorkerThread.run arrive on the worker thread, not on the thread that
     * called startLiveness.
     */
    private final LivenessSessionCallback controller;
    /**
     * Non-null from startLiveness until stopLiveness. If the loop ends by itself, worker stays
     * set, so stopLiveness must run (it skips the join because running is already false) before
     * startLiveness can start a new thread.
     */
    WorkerThread     worker;

    public static boolean readRunning(LivenessSession instance) { return instance.running; }
    public static LivenessSessionCallback getController(LivenessSession instance) { return instance.controller; }
    public static CaptureSource getFrameSource(LivenessSession instance) { return instance.frameSource; }
    public static FrameFilter getResultListener(LivenessSession instance) { return instance.resultListener; }

    private static ReportData buildCostResult(long startMs) {
        String type       = String.valueOf(DeviceSdk.decodeString(
                "kVGazlmbpZ2XlNXYlxWZy9VZsVHZv12Xu9Wa0NWZ0VGZfxWZk9WbkVGczlmcpZ2XlNXYlxWZy9VZsVHZv12Xu9Wc0NWZ0VGZfxWZk9Wc"));
        Map<String, Object> bag = new HashMap<>();
        // The elapsed time is truncated to int. For example, a startMs taken 1500 ms earlier gives
        // cost_in_milli_seconds 1500.
        bag.put("cost_in_milli_seconds", (int) (System.currentTimeMillis() - startMs));
        ReportData evt = new ReportData();
        evt.name      = type;
        evt.params    = bag;
        evt.immediate    = false;
        return evt;
    }

    public static ReportData initResultOf(LivenessSession instance) { return instance.buildInitResult(); }

    public static void failStageFor(LivenessSession instance, LivenessStage stage, FaceStatus err) { instance.failStage(stage, err); }

    public static boolean setRunning(LivenessSession instance, boolean value) { instance.running = value; return value; }

    public static ReportData costResult(long startMs) {
        return buildCostResult(startMs);
    }

    private ReportData buildInitResult() {
        String type = String.valueOf(DeviceSdk.decodeString(
                "=QWZ0JXY0N3XlNXYlxWZy9VZsVHZv12Xu9Wa0NWZ0VGZfxWZk9WbxQWZ0JXY0N3XlNXYlxWZy9VZsVHZv12Xu9Wc0NWZ0VGZfxWZk9Wc"));
        Map<String, Object> bag = new HashMap<>();
        // The label is picked from the running flag at build time. release queues this report
        // before stopLiveness clears the flag.
        bag.put("label", DeviceSdk.decodeString(running
                ? "=cmbptmcvd3XkFWZyhGdxcmcptmcvd3XkFWZyhGd"
                : "n5WarJ3b39Fdv52XkFWZyhGdn5WcrJ3c39Fdv52XkFWZyhGd"));
        ReportData evt = new ReportData();
        evt.name = type;
        evt.params = bag;
        evt.immediate = false;
        return evt;
    }

    @Override
    public void release() {
        try {
            // start is taken before stopping and is passed to the TimedReportTask, so that
            // report's time span includes the stop and the join.
            long start = System.currentTimeMillis();
            TelemetryReporter.getInstance().track(new ResultSupplier(9, this));
            stopLiveness();
            DeviceSdk.recordReleaseTime(System.currentTimeMillis());
            TelemetryReporter.getInstance().track(new TimedReportTask(start, 2));
        } catch (Throwable t) {
            // Any throwable is reported and swallowed, so super.release still runs.
            reportError(t);
        }
        super.release();
    }

    public void setFrameSource(CaptureSource source)   { this.frameSource = source; }
    public void setResultListener(FrameFilter l) { this.resultListener = l;     }
    public boolean isRunning()                           { return running;              }

    public LivenessSession(Context ctx, LivenessSessionCallback controller) {
        super(ctx);
        this.controller = controller;
    }

    private void failStage(LivenessStage stage, FaceStatus err) {
        // The controller is notified and the error code recorded before running is cleared, and
        // the worker loop exits when it next checks the flag.
        controller.onStageFailed(stage, err);
        CaptureResults.setErrorCode(err);
        running = false;
    }

    public void startLiveness() {
        // Does nothing while a worker exists, so repeated calls never start a second thread.
        if (worker == null) {
            try {
                running = true;
                worker = new WorkerThread();
                worker.start();
                controller.onSessionStarted();
            } catch (Throwable t) {
                reportError(t);
            }
        }
    }

    public void stopLiveness() {
        try {
            if (worker != null) {
                // Joining blocks until the worker's loop notices the cleared flag and returns.
                // This method must not be called from the worker thread itself, because a thread
                // joining itself never returns.
                if (running) {
                    running = false;
                    worker.join();
                }
                worker = null;
            }
        } catch (Throwable t) {
            reportError(t);
        }
    }

    public class WorkerThread extends Thread {

        public WorkerThread() { super(DeviceSdk.decodeString("yV2ay92dfN3cl5WZ2lGbyV2cy92dfN3cl5WZ2lGc")); }

        @Override
        public void run() {
            LivenessSessionCallback controller =
                    LivenessSession.getController(LivenessSession.this);
            // INIT is reported once, before the first frame is read.
            controller.onLivenessStageChanged(LivenessStage.INIT);
            while (LivenessSession.readRunning(LivenessSession.this)) {
                try {
                    if (LivenessSession.getFrameSource(LivenessSession.this) == null) continue;
                    CaptureImage frame = LivenessSession.getFrameSource(LivenessSession.this).getImage();
                    // Each empty poll calls onNoFrame and retries immediately.
                    if (frame == null) {
                        LivenessSession.getController(LivenessSession.this).onNoFrame();
                        continue;
                    }
                    long now = System.currentTimeMillis();
                    // The analysis is attached to the frame together with the current time, and
                    // the stats read below come from that analysis.
                    frame.recordStats(DeviceSdk.analyzeFrame(
                            frame.rawPixels, frame.imageWidth, frame.imageHeight), now);
                    LivenessSession.getController(LivenessSession.this).onFrameProcessed(frame);
                    CaptureStats stats = frame.getStats();
                    // The stage before this frame is kept for the timeout check below, which runs
                    // after the callbacks.
                    LivenessStage stageBefore = stats.stage;
                    if (stageBefore != stats.nextStage) {
                        LivenessSession.getController(LivenessSession.this)
                                .onLivenessStageChanged(stats.nextStage);
                    }
                    if (stats.initStep != stats.finalStep) {
                        LivenessSession.getController(LivenessSession.this)
                                .onStateTransition(stats.initStep, stats.finalStep);
                    }
                    // The checks are ordered: motionPassed wins over mouthOpenPassed, which wins
                    // over eyeBlinkPassed. The first two clear running and break out of the loop
                    // as a pass or a failure. The third only reports an error, and the loop
                    // carries on.
                    if (stats.motionPassed) {
                        LivenessSession.setRunning(LivenessSession.this, false);
                        LivenessSession.getController(LivenessSession.this).onLivenessPassed();
                        break;
                    } else if (stats.mouthOpenPassed) {
                        LivenessSession.setRunning(LivenessSession.this, false);
                        // The failure path queues a DeferredTask of kind 0 for these stats, then
                        // fails the stage read from the frame with the stats' face status.
                        TelemetryReporter.getInstance().track(
                                new DeferredTask(stats, 0));
                        LivenessSession.failStageFor(LivenessSession.this,
                                frame.getStats().stage, stats.getFaceStatus());
                        break;
                    } else if (stats.eyeBlinkPassed) {
                        LivenessSession.getController(LivenessSession.this).onError(stats);
                    }
                    // The timeout check runs only when a FrameFilter is set, and it tests the
                    // stage as it was before this frame. failStage clears running, so the continue
                    // ends the loop.
                    if (LivenessSession.getResultListener(LivenessSession.this) != null
                            && LivenessSession.getResultListener(LivenessSession.this).isStageTimedOut(stageBefore)) {
                        LivenessSession.failStageFor(LivenessSession.this, stageBefore,
                                FaceStatus.TIMEOUT);
                        continue;
                    }
                } catch (Throwable t) {
                    // A throwable from one frame is reported, and the loop moves on to the next
                    // frame while running stays true.
                    reportError(t);
                }
            }
            // Runs once after the loop ends, whether by break or by the cleared flag.
            LivenessSession.getController(LivenessSession.this).onSessionStopped();
        }

        private static ReportData buildStageReport(CaptureStats result) {
            String type = String.valueOf(DeviceSdk.decodeString(
                    "=QWZ2lWZjVmcfVGZvN2XkVGbpFmZfxWZk9WbxQWZ2lWZjVmcfVGZvN2XkVGcpFmZfxWZk9Wc"));
            Map<String, Object> bag = new HashMap<>();
            // The report carries the numeric error code and the face status under code and label.
            bag.put("code", result.errorCode);
            bag.put("label", result.getFaceStatus());
            ReportData evt = new ReportData();
            evt.name   = type;
            evt.params = bag;
            evt.immediate = false;
            return evt;
        }

        public static ReportData createStageReport(CaptureStats result) {
            return buildStageReport(result);
        }
    }
}
