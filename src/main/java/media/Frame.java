package media;

/**
 * One camera preview frame (NV21 bytes) and the time it arrived, queued for video encoding.
 */
public class Frame {
    public final long timestamp;
    public final byte[] data;

    public Frame(long timestamp, byte[] data) {
        this.timestamp = timestamp;
        this.data = data;
    }
}
