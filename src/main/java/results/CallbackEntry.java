package results;

/** The callback registered for one result key. */
public final class CallbackEntry {
    public ResultCallback callback;
}
