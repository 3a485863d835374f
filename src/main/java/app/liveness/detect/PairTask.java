/*
 * Report task over two strings. Mode 0 builds a capture-log payload, and any other mode builds a
 * code-stage payload from ImageSaver, both given first and second in that order.
 */
package app.liveness.detect;

import report.ReportData;
import report.Task;

public final class PairTask
implements Task {
    public final int mode;
    public final String first;
    public final String second;

    public PairTask(int mode, String first, String second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final ReportData buildReport() {
        switch (this.mode) {
            case 0: {
                return CaptureLogger.createPayload(first, second);
            }
            default: {
                return ImageSaver.codeStagePayload(first, second);
            }
        }
    }
}
