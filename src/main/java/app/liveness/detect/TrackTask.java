/*
 * Builds report data lazily from a stored source and flag. Kinds 0 and 1 hand a JSONObject to
 * CameraFrameSender's object-result or frame-result factory, and any other kind hands a
 * BackImageCollector to its createReport.
 */
package app.liveness.detect;

import report.ReportData;
import report.Task;

import org.json.JSONObject;

public final class TrackTask implements Task {
    public final int kind;
    public final Object source;
    public final boolean flag;

    public TrackTask(Object source, boolean flag, int kind) {
        this.kind = kind;
        this.source = source;
        this.flag = flag;
    }

    /**
     * Shorthand for kind 1, so the JSON goes through createFrameResult.
     */
    public TrackTask(JSONObject result, boolean verbose) {
        this(result, verbose, 1);
    }

    @Override
    public final ReportData buildReport() {
        switch (this.kind) {
            case 0:
                return CameraFrameSender.createObjectResult((JSONObject) this.source, flag);
            case 1:
                return CameraFrameSender.createFrameResult((JSONObject) this.source, flag);
            // Any kind outside 0 and 1 needs a BackImageCollector source; a JSONObject here fails
            // the cast.
            default:
                return BackImageCollector.createReport((BackImageCollector) this.source, flag);
        }
    }
}
