package app.liveness.detect;

import java.io.Serializable;

import report.ReportData;
import report.Task;

/**
 * {@link Task} that reports an image resolution (width and height) with a payload.
 */
public final class SnapshotTask implements Task {

    /**
     * 0 builds a snapshot result from a String payload, and any other value treats the payload as
     * a byte array.
     */
    public final int           kind;
    public final int           width;
    public final int           height;
    public final Object        payload;

    public SnapshotTask(int width, int height, Serializable extra, int kind) {
        this.kind      = kind;
        this.width     = width;
        this.height    = height;
        this.payload   = extra;
    }

    @Override
    public ReportData buildReport() {
        switch (kind) {
            case 0:
                return LivenessController.resolutionTooLowReport(width, height,
                        (String) payload);
            default:
                return CaptureImage.createResult(width, height,
                        (byte[]) payload);
        }
    }

}
