package tracing;

/** Trace flags; the tracing code reads them before each section. */
public final class TraceState {
    public static int flags;

    private TraceState() {
    }
}
