package app.liveness.detect;

import report.ReportData;
import report.Task;

/**
 * {@link Task} that builds a report from a count, a label and a flag
 * through one of several handler methods, chosen by {@code kind}.
 */
public final class ValueResultTask implements Task {

    public final int     kind;
    public final boolean flag;
    public final String  text;
    public final int     count;

    public ValueResultTask(int value, String label, boolean enabled) {
        this.kind  = 2;
        this.count = value;
        this.flag  = enabled;
        this.text  = label;
    }

    public ValueResultTask(int value, int kind, String label, boolean enabled) {
        this.kind  = kind;
        this.count = value;
        this.flag  = enabled;
        this.text  = label;
    }

    @Override
    public final ReportData buildReport() {
        switch (kind) {
            case 0:
                return LivenessController.costReport(count, text, flag);
            case 1:
                return LivenessController.dvInitReport(count, text, flag);
            case 2:
                return SessionController.createAuthFinishedEvent(count, text, flag);
            default:
                return SessionController.createUploadFinishedEvent(count, text, flag);
        }
    }
}
