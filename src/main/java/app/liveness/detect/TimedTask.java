package app.liveness.detect;

/**
 * Mode 0 sends a tick to a LivenessController; any other mode sends remaining time to a
 * FaceDetectPresenter, so target must match the mode.
 */
public final class TimedTask
implements Runnable {
    public final int mode;
    public final long time;
    public final Object target;

    public TimedTask(Object target, long time, int mode) {
        this.mode = mode;
        this.target = target;
        this.time = time;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                LivenessController.scheduleOpenOf((LivenessController)this.target, this.time);
                break;
            }
            default: {
                FaceDetectPresenter.callNotifyRemainingTime((FaceDetectPresenter)this.target, this.time);
            }
        }
    }
}
