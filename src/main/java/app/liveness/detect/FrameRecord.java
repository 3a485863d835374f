package app.liveness.detect;

/**
 * What ImageSaver reports for a detection step's frame: whether the step completed, its best frame,
 * whether the last frame was kept as the best, how often the best was replaced, and the step.
 */
public class FrameRecord {
    public boolean stepCompleted;
    public CaptureImage frame;
    public boolean frameKept;
    public int replaceCount;
    public DetectionStep step;
}
