package app.liveness.detect;

/**
 * Mode selects the presenter step: 0 finishes the upload, 1 starts detector init, 2 starts the
 * action, and any other value sends the face guide.
 */
public final class OwnerTask
implements Runnable {
    public final FaceDetectPresenter owner;
    public final int mode;

    public OwnerTask(FaceDetectPresenter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                FaceDetectPresenter.callNotifyUploadComplete(owner);
                break;
            }
            case 1: {
                FaceDetectPresenter.callNotifyDetectorInitStarted(owner);
                break;
            }
            case 2: {
                FaceDetectPresenter.callNotifyDetectionStart(owner);
                break;
            }
            default: {
                FaceDetectPresenter.callNotifyFaceGuide(owner);
            }
        }
    }
}
