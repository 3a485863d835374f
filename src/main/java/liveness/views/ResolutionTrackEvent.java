/*
 * Builds a non-immediate report of the minimum width and height checked against a camera's
 * supported sizes, with the sizes converted to JSON by CameraPreviewView.
 */
package liveness.views;

import android.hardware.Camera;

import java.util.HashMap;
import java.util.List;

import report.ReportData;
import report.Task;

/**
 * Report of the configured minimum resolution against the camera's sizes: kind 0 when the check
 * starts, kind 1 when no size meets it.
 */
public final class ResolutionTrackEvent implements Task {

    public final int minWidth;

    public final int minHeight;

    public final List<Camera.Size> sizes;

    public final int kind;

    public ResolutionTrackEvent(int minWidth, int minHeight, List<Camera.Size> sizes, int kind) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.sizes = sizes;
        this.kind = kind;
    }

    @Override
    public final ReportData buildReport() {
        HashMap params = new HashMap();
        params.put("min_width", this.minWidth);
        params.put("min_height", this.minHeight);
        // The stored list is converted here, when the report is built, so changes made to that
        // list after construction appear in the report.
        params.put("sizes", CameraPreviewView.sizesToJson(this.sizes));
        ReportData reportData = new ReportData();
        // Only kind 1 gives "resolution_too_low"; 0 and any other value give "resolution_check".
        reportData.name = this.kind == 1 ? "resolution_too_low" : "resolution_check";
        reportData.params = params;
        reportData.immediate = false;
        return reportData;
    }
}
