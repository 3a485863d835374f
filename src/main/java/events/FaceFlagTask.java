package events;

import app.liveness.detect.FaceDetectPresenter;

/**
 * Runnable that hands the presenter's face-in-frame flag to its view on the main thread.
 */
public final class FaceFlagTask implements Runnable {
    public final FaceDetectPresenter owner;
    public final boolean flag;
    public final int kind;

    public FaceFlagTask(FaceDetectPresenter owner, boolean flag, int kind) {
        this.owner = owner;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void run() {
        FaceDetectPresenter.callSetFaceInFrame(owner, flag);
    }
}
