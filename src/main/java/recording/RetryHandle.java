package recording;

/** Holds the video setup that a retry restarts. */
public class RetryHandle {
    public VideoSetup setup;
}
