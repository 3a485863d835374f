/*
 * Runnable that reruns a video setup with the configs it was made with; run writes the retry count
 * into the setup before calling setupVideo, so that call already sees the new count.
 */
package recording;

/** Runs a video setup again with the given configs and retry count. */
public final class SetupVideoTask implements Runnable {
    public final VideoSetup setup;
    public final Object videoConfig;
    public final Object audioConfig;
    public final int retryCount;

    public SetupVideoTask(VideoSetup setup, Object videoConfig, Object audioConfig, int retryCount) {
        this.setup = setup;
        this.videoConfig = videoConfig;
        this.audioConfig = audioConfig;
        this.retryCount = retryCount;
    }

    @Override
    public void run() {
        setup.retryCount = retryCount;
        setup.setupVideo(videoConfig, audioConfig);
    }
}
