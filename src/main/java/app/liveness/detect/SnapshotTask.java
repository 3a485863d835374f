package app.liveness.detect;

import java.io.Serializable;

import report.ReportData;
import report.Task;

/**
 * {@link Task} that builds a report from two ints and a payload.
 */
public final class SnapshotTask implements Task {

    /**
     * 0 builds a snapshot result from a String payload, and any other value treats the payload as
     * a byte array.
     */
    public final int           kind;
    public final int           firstInt;
    public final int           secondInt;
    public final Object        payload;

    public SnapshotTask(int width, int height, Serializable extra, int kind) {
        this.kind      = kind;
        this.firstInt  = width;
        this.secondInt = height;
        this.payload   = extra;
    }

    @Override
    public ReportData buildReport() {
        switch (kind) {
            case 0:
                return LivenessController.errorCodeReport(firstInt, secondInt,
                        (String) payload);
            default:
                return CaptureImage.createResult(firstInt, secondInt,
                        (byte[]) payload);
        }
    }

}
