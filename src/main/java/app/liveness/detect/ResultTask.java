/*
 * Holds the inputs of an upload-finished report. The constructor that is used fixes kind: 0 for a
 * video upload with a byte-array payload, 1 for a tracking image upload with a String payload.
 * buildReport hands these to the matching UploadEvents finish builder.
 */
package app.liveness.detect;

import aai.liveness.http.entity.ResultEntity;

import android.util.Pair;

import java.io.Serializable;

import report.ReportData;
import report.Task;

/**
 * {@link Task} that builds an upload-finished report for either a video
 * upload (byte payload) or a tracking image upload (text payload).
 */
public final class ResultTask implements Task {

    public final int          kind;
    public final ResultEntity entity;
    public final Pair         pair;
    /**
     * Typed as Serializable so that one field can hold either a byte[] or a String. Each
     * constructor sets kind to match the payload's runtime type, so the cast in buildReport
     * succeeds.
     */
    public final Serializable payload;

    public ResultTask(ResultEntity entity, Pair pair, byte[] data) {
        this.kind    = 0;
        this.entity  = entity;
        this.pair    = pair;
        this.payload = data;
    }

    public ResultTask(ResultEntity entity, String images, Pair pair) {
        this.kind    = 1;
        this.entity  = entity;
        this.pair    = pair;
        this.payload = images;
    }

    @Override
    public final ReportData buildReport() {
        switch (kind) {
            case 0:
                return UploadEvents.VideoUploadTask.getFinishEvent(
                        entity, pair, (byte[]) payload);
            default:
                return UploadEvents.TrackingImageUploadTask.getFinishEvent(
                        entity, (String) payload, pair);
        }
    }
}
