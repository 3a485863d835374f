package audio;

/**
 * An audio source with an ordinal state (1 started, 2 released among them) and an end-of-stream
 * flag.
 */
public abstract class AudioSource {
    public int state;
    public boolean endOfStream;

    public void setState(int state) {
        this.state = state;
    }

    public abstract void stopReading();

    public abstract void finish();
}
