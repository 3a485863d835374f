package app.liveness.detect;

import report.ReportData;
import report.Task;

/**
 * Mode selects the report: 0 open, 1 progress, 2 status, and any other value close.
 */
public final class ResultTask2
implements Task {
    public final int mode;
    public final LivenessController owner;

    public ResultTask2(LivenessController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final ReportData buildReport() {
        switch (this.mode) {
            case 0: {
                LivenessController owner = this.owner;
                return LivenessController.initReport(owner);
            }
            case 1: {
                LivenessController owner = this.owner;
                return LivenessController.uploadReport(owner);
            }
            case 2: {
                LivenessController owner = this.owner;
                return LivenessController.finishReport(owner);
            }
        }
        LivenessController owner = this.owner;
        return LivenessController.errorReport(owner);
    }
}
