package app.liveness.detect;

import report.ReportData;
import report.Task;

/**
 * Builds one of the controller's reports; mode selects it: 0 the init report, 1 the upload
 * report, 2 the finish report, and any other value the error report.
 */
public final class ControllerReportTask
implements Task {
    public final int mode;
    public final LivenessController owner;

    public ControllerReportTask(LivenessController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final ReportData buildReport() {
        switch (this.mode) {
            case 0: {
                return LivenessController.initReport(owner);
            }
            case 1: {
                return LivenessController.uploadReport(owner);
            }
            case 2: {
                return LivenessController.finishReport(owner);
            }
        }
        return LivenessController.errorReport(owner);
    }
}
