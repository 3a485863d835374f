package scheduling;

/** Marks the thread that is running one of its runnables. */
public final class SequencedTask {
    public final ThreadLocal<Boolean> scheduled = new ThreadLocal<>();
}
