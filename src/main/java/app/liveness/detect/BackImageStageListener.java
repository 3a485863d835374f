package app.liveness.detect;

/**
 * Told when a back image stage of the BackImageCollector is done, with how long its wait took.
 */
public interface BackImageStageListener {
    /**
     * @param waitMillis how long the stage waited for a back camera image (0 when it is disabled)
     */
    void onBackImageStageDone(int waitMillis);
}
