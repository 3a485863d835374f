package app.dispatch;

/** Tells whether the activity has reported itself fully drawn; read under its lock. */
public final class FullyDrawnReporter {
    public final Object lock = new Object();
    public boolean done;
}
