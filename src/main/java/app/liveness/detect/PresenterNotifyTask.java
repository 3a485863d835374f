/*
 * Defers one of three FaceDetectPresenter notifications so it can be posted as a Runnable. The
 * kind field picks the callback, and payload and key are cast to that callback's argument types
 * only when run executes.
 */
package app.liveness.detect;

import detection.ErrorCode;
import detection.FaceStatus;
import detection.LivenessStage;

public final class PresenterNotifyTask implements Runnable {
    public final int kind;
    public final FaceDetectPresenter owner;
    public final Object payload;
    public final Enum key;

    public PresenterNotifyTask(FaceDetectPresenter owner, Object payload, Enum key, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                FaceDetectPresenter.callNotifyStateChanged(this.owner, (DetectionStep) this.payload, (DetectionStep) this.key);
                return;
            case 1:
                FaceDetectPresenter.callNotifyFailure(this.owner, (FaceStatus) this.payload, (LivenessStage) this.key);
                return;
            // Every kind other than 0 and 1 lands here, so payload must be a CaptureImage and key
            // an ErrorCode, or the casts throw ClassCastException at run time rather than at
            // construction.
            default:
                FaceDetectPresenter.callNotifyFrameStateChanged(this.owner, (CaptureImage) this.payload, (ErrorCode) this.key);
                return;
        }
    }
}
