package audio;

import java.util.concurrent.atomic.AtomicBoolean;

import encoder.BufferProvider;

/** An audio source that passes its buffers through to a buffer provider. */
public abstract class AudioInput {
    public Object currentState;
    public BufferProvider bufferProvider;
    public double latestTimestamp;
    public final BufferState bufferState = new BufferState();
    public final AudioStopper stopper;

    protected AudioInput(AudioStopper stopper) {
        this.stopper = stopper;
    }

    public abstract void setBufferProvider(BufferProvider provider);

    public abstract void clearPending();

    public abstract void updateState(int state);

    /** Whether the buffers have been released. */
    public static final class BufferState {
        public final AtomicBoolean released = new AtomicBoolean();
    }
}
