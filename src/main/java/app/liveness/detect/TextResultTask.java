package app.liveness.detect;

import report.ReportData;
import report.Task;

/**
 * {@link Task} that builds a report from a single text value through one
 * of several handler methods, chosen by {@code kind}.
 */
public final class TextResultTask implements Task {

    public final int     kind;
    public final String  text;

    public TextResultTask(String text, int kind) {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public final ReportData buildReport() {
        // Kind 0 and 1 are explicit; every other value builds the text result through
        // LivenessController.
        switch (kind) {
            case 0:
                return UploadEvents.TrackingImageUploadTask.getStartEvent(text);
            case 1:
                return LivenessCheckThread.newByteCountEvent(text);
            default:
                return LivenessController.labelOnlyReport(text);
        }
    }
}
