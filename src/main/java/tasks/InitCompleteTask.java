package tasks;

import app.liveness.detect.FaceDetectPresenter;

/**
 * Runnable that tells the presenter's view, on the main thread, how detector init ended.
 */
public final class InitCompleteTask implements Runnable {
    public final FaceDetectPresenter owner;
    public final boolean success;
    public final String code;
    public final String message;

    public InitCompleteTask(FaceDetectPresenter owner, boolean success, String code, String message) {
        this.owner = owner;
        this.success = success;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        FaceDetectPresenter.callNotifyInitComplete(owner, success, code, message);
    }
}
