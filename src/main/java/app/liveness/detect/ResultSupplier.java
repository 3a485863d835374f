package app.liveness.detect;

import aai.security.AliFGTokenResult;
import aai.security.DVTokenResult;

import android.content.Context;

import detection.FaceStatus;
import report.ReportData;
import report.Task;

/**
 * {@link Task} that builds its report through one of several handler
 * methods, chosen by {@code kind}.
 */
public final class ResultSupplier implements Task {

    public final int        kind;
    public final Object     argument;

    public ResultSupplier(int kind, Object argument) {
        this.kind     = kind;
        this.argument = argument;
    }

    /**
     * The argument is cast only here, so a mismatched kind and argument fail when the report is
     * built, not when the task is created.
     */
    @Override
    public final ReportData buildReport() {
        // Kinds 0 to 9 map to fixed builders; every other value goes to createFlowFinishedEvent, so
        // callers must pass a SessionController argument for it.
        switch (kind) {
            case 0:
                return BackImageCollector.FrameThread.toReport((BackImageCollector.FrameThread) argument);
            case 1:
                return UploadEvents.VideoUploadTask.getStartEvent((byte[]) argument);
            case 2:
                return NearFaceCalibrator.createReport((NearFaceCalibrator) argument);
            case 3:
                return UploadEvents.getEvent((Context) argument);
            case 4:
                return LivenessController.statusReport((FaceStatus) argument);
            case 5:
                return LivenessController.dvTokenReport((DVTokenResult) argument);
            case 6:
                return LivenessController.aliTokenReport((AliFGTokenResult) argument);
            case 7:
                return CameraFrameSender.createLabelResult((CameraFrameSender) argument);
            case 8:
                return CameraFrameSender.createExceptionResult((Exception) argument);
            case 9:
                return LivenessSession.initResultOf((LivenessSession) argument);
            default:
                return SessionController.createFlowFinishedEvent((SessionController) argument);
        }
    }
}
