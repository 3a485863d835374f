package recording;

import java.util.concurrent.Executor;

import concurrent.ResultCompleter;

/** The recorder a video setup belongs to: its executor and the result it is waiting on. */
public abstract class VideoRecorder {
    public Executor executor;

    public abstract ResultCompleter getPendingFuture();
}
