package app.liveness.detect;

import report.ReportData;
import report.Task;

/**
 * {@link Task} that reports a saved image by name and size; mode 0 is a screenshot, 1 a set of
 * step images and any other value a single image.
 */
public final class BytesTask implements Task {
    public final String label;
    public final byte[] data;
    public final int mode;

    public BytesTask(String label, byte[] data, int mode) {
        this.label = label;
        this.data = data;
        this.mode = mode;
    }

    @Override
    public ReportData buildReport() {
        switch (mode) {
            case 0:
                return ImageSaver.snapshotPayload(label, data);
            case 1:
                return ImageSaver.imagePayload(label, data);
            default:
                return ImageSaver.labelPayload(label, data);
        }
    }
}
