package app.liveness.detect;

/**
 * Mutable holder for one captured frame and its retry state.
 */
public class FrameRecord {
    public boolean enabled;
    public CaptureImage frame;
    public boolean failed;
    public int attempts;
    public DetectionStep meta;
}
