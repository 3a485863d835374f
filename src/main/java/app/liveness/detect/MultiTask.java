/*
 * Deferred report task that stores a kind number and two untyped values; buildReport later casts
 * the values to the types one static event builder takes and calls that builder. The kind picks
 * the builder, so the constructor's arguments must match it, or buildReport throws
 * ClassCastException.
 */
package app.liveness.detect;

import android.app.Activity;

import detection.ErrorCode;
import http.request.HttpResult;
import org.json.JSONObject;
import report.ReportData;
import report.Task;

/**
 * {@link Task} that builds its event from two values through one of several builders, chosen by
 * {@code kind}; the values must have the types that builder takes.
 */
public final class MultiTask implements Task {
    public final int kind;
    public final Object first;
    public final Object second;

    public MultiTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final ReportData buildReport() {
        // For example, kind 7 needs a String and then an Activity and calls labelEventOf, while
        // kind 8 needs two ErrorCode values and calls codeEventOf.
        switch (kind) {
            case 1:
                return LivenessController.labelReport((LivenessController) first, (String) second);
            case 2:
                return LivenessController.exceptionReport((LivenessController) first, (Exception) second);
            case 3:
                return SessionController.createDetectionResultEvent((SessionController) first, (FrameRecord) second);
            case 4:
                return SessionController.createStageEvent((SessionController) first, (CaptureStats) second);
            case 5:
                return NetworkRequest.createCallback((HttpResult) first, (String) second);
            case 6:
                return ReportTracker.jsonEventOf((ReportTracker) first, (String) second);
            case 7:
                return ReportTracker.labelEventOf((String) first, (Activity) second);
            case 8:
                return ReportTracker.codeEventOf((ErrorCode) first, (ErrorCode) second);
            case 9:
                return ReportTracker.perfEventOf((ReportTracker) first, (JSONObject) second);
            case 10:
                return ReportTracker.messageEventOf((String) first, (DetectionStep) second);
            // Every kind outside 1 to 10, including 0 and negative values, builds the stage-value
            // event from a CaptureStats and a Float.
            default:
                return ReportTracker.stageValueEventOf((CaptureStats) first, (Float) second);
        }
    }
}
