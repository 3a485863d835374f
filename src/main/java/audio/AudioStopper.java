package audio;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/** Stops an audio source once, on its executor. */
public abstract class AudioStopper {
    public final AtomicBoolean stopped = new AtomicBoolean();
    public final Executor executor;

    protected AudioStopper(Executor executor) {
        this.executor = executor;
    }

    public abstract void stopSource();
}
