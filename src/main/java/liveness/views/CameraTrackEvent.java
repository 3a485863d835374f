/*
 * Builds a non-immediate camera report carrying the camera id. Its name depends on kind: 1 gives
 * "camera_open", and any other value gives "camera_restart".
 */
package liveness.views;

import java.util.HashMap;

import report.ReportData;
import report.Task;

/**
 * Report of a camera being opened (kind 1) or restarted (kind 0).
 */
public final class CameraTrackEvent implements Task {

    public final int cameraId;

    public final int kind;

    public CameraTrackEvent(int cameraId, int kind) {
        this.cameraId = cameraId;
        this.kind = kind;
    }

    @Override
    public final ReportData buildReport() {
        HashMap params = new HashMap();
        params.put("camera_id", this.cameraId);
        ReportData reportData = new ReportData();
        // For example, kind 0 and kind 2 both give "camera_restart", since only 1 is tested.
        reportData.name = this.kind == 1 ? "camera_open" : "camera_restart";
        reportData.params = params;
        reportData.immediate = false;
        return reportData;
    }
}
