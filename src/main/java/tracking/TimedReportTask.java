package tracking;

import app.liveness.detect.LivenessController;
import app.liveness.detect.LivenessSession;
import report.ReportData;
import report.Task;

/**
 * {@link Task} that reports the time since {@code startMs}: kind 1 as the controller's elapsed
 * event, any other kind as the session's release cost.
 */
public final class TimedReportTask implements Task {
    public final long startMs;
    public final int kind;

    public TimedReportTask(long startMs, int kind) {
        this.startMs = startMs;
        this.kind = kind;
    }

    @Override
    public final ReportData buildReport() {
        if (kind == 1) {
            return LivenessController.elapsedReport(startMs);
        }
        return LivenessSession.costResult(startMs);
    }
}
