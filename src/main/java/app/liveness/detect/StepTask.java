package app.liveness.detect;

import action.Action;

import report.ReportData;
import report.Task;

/**
 * perform always starts tracking, whatever the mode. In buildReport, mode 2 and any value outside
 * 0, 1 and 3 produce the summary.
 */
public final class StepTask
implements Task,
Action {
    public final int mode;

    public StepTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final void perform() {
        FaceDetectPresenter.callTrackDetectionStart();
    }

    @Override
    public final ReportData buildReport() {
        switch (this.mode) {
            case 0: {
                return LivenessCheckThread.newStartEvent();
            }
            case 1: {
                return VideoRecorder.getDeviceInfo();
            }
            case 3: {
                return ReportTracker.emptyEvent();
            }
        }
        return ReportTracker.configEvent();
    }
}
