package app.liveness.detect;

import report.ReportData;
import report.Task;

/**
 * Tracker work chosen by {@code kind}: 0 builds the counters event, 1 reports a background move
 * when motion is detected, any other kind builds the init event.
 */
public final class TrackerTask implements Task, SensorMotionDetector.MotionListener {
    public final ReportTracker tracker;
    public final int kind;

    public TrackerTask(ReportTracker tracker, int kind) {
        this.tracker = tracker;
        this.kind = kind;
    }

    @Override
    public final ReportData buildReport() {
        if (kind == 0) {
            return ReportTracker.countersEventOf(tracker);
        }
        return ReportTracker.initEventOf(tracker);
    }

    @Override
    public final void onMotionDetected() {
        ReportTracker.reportBackgroundOf(tracker);
    }
}
