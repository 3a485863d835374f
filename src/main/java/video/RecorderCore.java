package video;

/** The recorder state the audio timestamp is written to. */
public class RecorderCore {
    public double audioTimestamp;
}
