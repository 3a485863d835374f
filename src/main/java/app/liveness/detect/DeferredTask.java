package app.liveness.detect;

import report.ReportData;
import report.Task;

/**
 * {@link Task} that builds a stage event from a capture result when the telemetry thread runs it:
 * kind 0 the session's failed-stage event, kind 1 the tracker's stage event.
 */
public final class DeferredTask implements Task {
    public final CaptureStats result;
    public final int kind;

    public DeferredTask(CaptureStats result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final ReportData buildReport() {
        if (kind == 0) {
            return LivenessSession.WorkerThread.createStageReport(result);
        }
        return ReportTracker.stageEventOf(result);
    }
}
