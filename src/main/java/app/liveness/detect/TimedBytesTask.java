package app.liveness.detect;

import report.ReportData;
import report.Task;

/**
 * {@link Task} that reports how long encoding the upload data took; mode 0 is the failed-data
 * upload of {@link ImageSaverWriter}, any other value the face data upload of {@link ImageSaver}.
 */
public final class TimedBytesTask implements Task {
    public final byte[] data;
    public final long startMs;
    public final int mode;

    public TimedBytesTask(byte[] data, long startMs, int mode) {
        this.data = data;
        this.startMs = startMs;
        this.mode = mode;
    }

    @Override
    public ReportData buildReport() {
        if (mode == 0) {
            return ImageSaverWriter.timedPayload(startMs, data);
        }
        return ImageSaver.timingPayload(startMs, data);
    }
}
