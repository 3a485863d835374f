/*
 * Wraps a target processor, an argument and an integer kind so that one Runnable type can carry
 * several deferred calls. When run executes, it casts the target and the argument to the types
 * that the kind expects and passes both to the matching static handler.
 */
package app.liveness.detect;

import org.json.JSONObject;

import detection.LivenessStage;
import liveness.views.CameraPreviewView;

/**
 * {@link Runnable} that forwards its target and argument to one of
 * several handler methods, chosen by {@code kind}.
 */
public final class DispatchRunnable implements Runnable {

    public final int              kind;
    public final BaseProcessor    target;
    public final Object           argument;

    public DispatchRunnable(BaseProcessor target, Object argument, int kind) {
        this.kind     = kind;
        this.target   = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Kinds 0 to 3 each select one handler, and any other value (a negative one included) runs
        // the screenshot handler. The caller must pair each kind with a target and argument of the
        // matching types, or the casts throw ClassCastException when the task runs.
        switch (kind) {
            case 0:
                BackImageCollector.startCollect((BackImageCollector) target, (ImageStage) argument);
                break;
            case 1:
                FaceDetectPresenter.callUploadFaceData((FaceDetectPresenter) target,
                        (CameraPreviewView) argument);
                break;
            case 2:
                FaceDetectPresenter.callNotifyStageChanged((FaceDetectPresenter) target, (LivenessStage) argument);
                break;
            case 3:
                ImageSaver.runUpload((ImageSaver) target, (JSONObject) argument);
                break;
            default:
                ImageSaver.runScreenshot((ImageSaver) target,
                        (DetectionStep) argument);
                break;
        }
    }
}
