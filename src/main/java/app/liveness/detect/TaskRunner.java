/*
 * Defers one of several single-argument calls as a Runnable. The kind given at construction
 * selects the handler, and run casts the stored argument to the type that handler expects.
 */
package app.liveness.detect;

/**
 * {@link Runnable} that forwards its argument to one of several handler
 * methods, chosen by {@code kind}.
 */
public final class TaskRunner implements Runnable {

    public final int       kind;
    public final Object    argument;

    public TaskRunner(int kind, Object argument) {
        this.kind     = kind;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Kinds 0 to 4 are fixed, and any other value calls unregisterLifecycleOf. An argument of
        // the wrong type throws ClassCastException only when run executes, not at construction.
        switch (kind) {
            case 0:
                BackImageCollector.FrameThread.runFrameThread((BackImageCollector.FrameThread) argument);
                break;
            case 1:
                CameraOpenCallback.notifyCameraReady((CameraOpenCallback) argument);
                break;
            case 2:
                BackImageCollector.finishStage((BackImageCollector) argument);
                break;
            case 3:
                LivenessController.resolutionTooLowOf((LivenessController) argument);
                break;
            case 4:
                ((AssetExtractor) argument).startCopying();
                break;
            default:
                ReportTracker.unregisterLifecycleOf((ReportTracker) argument);
                break;
        }
    }
}
