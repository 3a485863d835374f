package app.liveness.detect;

import tracker.ReportData;
import tracker.Task;

/**
 * Mode selects the report: 0 open, 1 progress, 2 status, and any other value close.
 */
public final class ResultTask2
implements Task {
    public final int mode;
    public final TaskOutcome owner;

    public ResultTask2(TaskOutcome owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final ReportData createResult() {
        switch (this.mode) {
            case 0: {
                TaskOutcome owner = this.owner;
                return TaskOutcome.openReport(owner);
            }
            case 1: {
                TaskOutcome owner = this.owner;
                return TaskOutcome.progressReport(owner);
            }
            case 2: {
                TaskOutcome owner = this.owner;
                return TaskOutcome.statusReport(owner);
            }
        }
        TaskOutcome owner = this.owner;
        return TaskOutcome.closeReport(owner);
    }
}
