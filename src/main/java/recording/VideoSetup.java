package recording;

/** One attempt to set up video for a recorder; a cancelled setup is not retried. */
public abstract class VideoSetup {
    public boolean cancelled;
    public int retryCount;
    public VideoRecorder recorder;
    public Object videoConfig;
    public Object audioConfig;

    public abstract void setupVideo(Object videoConfig, Object audioConfig);
}
