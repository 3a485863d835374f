/*
 * Report task over two strings and a flag. Mode 0 builds a result event through
 * LivenessCheckThread, and any other mode builds an init report through FaceDetectPresenter, both
 * receiving first, second and flag unchanged.
 */
package app.liveness.detect;

import report.ReportData;
import report.Task;

public final class UrlTask
implements Task {
    public final int mode;
    public final boolean flag;
    public final String first;
    public final String second;

    public UrlTask(int mode, String first, String second, boolean flag) {
        this.mode = mode;
        this.flag = flag;
        this.first = first;
        this.second = second;
    }

    @Override
    public final ReportData buildReport() {
        switch (this.mode) {
            case 0: {
                return LivenessCheckThread.newResultEvent(first, second, flag);
            }
            default: {
                return FaceDetectPresenter.createInitReport(first, second, flag);
            }
        }
    }
}
