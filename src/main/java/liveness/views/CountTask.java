package liveness.views;

import app.liveness.detect.ImageSaver;
import app.liveness.detect.LivenessController;

import report.ReportData;
import report.Task;

/**
 * Report of a count: kind 2 the detection workers started, kind 3 the wait for the back camera
 * image in milliseconds.
 */
public final class CountTask implements Task {

    public final int count;

    public final int kind;

    public CountTask(int count, int kind) {
        this.count = count;
        this.kind = kind;
    }

    @Override
    public final ReportData buildReport() {
        if (this.kind == 3) {
            return ImageSaver.countPayload(this.count);
        }
        return LivenessController.labelCountReport(this.count);
    }
}
