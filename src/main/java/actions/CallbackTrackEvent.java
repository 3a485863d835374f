package actions;

import java.util.HashMap;

import liveness.views.LivenessViewCallback;
import liveness.views.MaxAreaCameraView;

import report.ReportData;
import report.Task;

/**
 * Report of a frame from the auxiliary camera: how many frames its view has had so far.
 */
public final class CallbackTrackEvent implements Task {

    public final int kind;

    public final LivenessViewCallback source;

    public CallbackTrackEvent(int kind, LivenessViewCallback source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final ReportData buildReport() {
        HashMap params = new HashMap();
        params.put("count", ((MaxAreaCameraView) this.source.view).frameCount);
        ReportData reportData = new ReportData();
        reportData.name = "back_camera_frame";
        reportData.params = params;
        reportData.immediate = false;
        return reportData;
    }
}
