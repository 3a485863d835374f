package app.liveness.detect;

import android.content.Context;
import android.hardware.Camera;

import java.util.HashMap;

import report.ReportData;

/**
 * Near-face calibration: started once the camera is open, it counts the preview frames and the
 * processed frames seen during the near-face steps, and reports them when a step ends.
 */
public class NearFaceCalibrator extends BaseProcessor {
    private final int cameraRotation;
    private volatile boolean started;
    private int previewFrames;
    private int nearFrames;
    private DetectionStep lastStep;
    private boolean lastStepCompleted;

    public NearFaceCalibrator(int cameraRotation, Context context) {
        super(context);
        this.cameraRotation = cameraRotation;
    }

    public void start() {
        started = true;
    }

    public void onPreviewFrame(byte[] data, Camera.Size size) {
        if (started && data != null) {
            previewFrames++;
        }
    }

    public void prepareFrame(CaptureImage image) {
    }

    public void onFrame(CaptureImage image) {
        CaptureStats stats = image.getStats();
        if (stats == null) {
            return;
        }
        lastStep = stats.initStep;
        if (lastStep == DetectionStep.NEAR_FACE_CALIBRATE || lastStep == DetectionStep.NEAR_FACE_CAPTURE) {
            nearFrames++;
        }
    }

    /** A step has ended; its counts are reported and start again from zero. */
    public void onFrameRecord(boolean stepCompleted) {
        lastStepCompleted = stepCompleted;
        TelemetryReporter.getInstance().track(new ResultSupplier(2, this));
    }

    public static ReportData createReport(NearFaceCalibrator calibrator) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("label", String.valueOf(calibrator.lastStep));
        params.put("camera_id", calibrator.cameraRotation);
        params.put("preview_frames", calibrator.previewFrames);
        params.put("near_frames", calibrator.nearFrames);
        params.put("enabled", calibrator.lastStepCompleted);
        calibrator.nearFrames = 0;
        ReportData data = new ReportData();
        data.name = "near_face_calibration";
        data.params = params;
        data.immediate = false;
        return data;
    }
}
