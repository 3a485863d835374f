package app.dispatch;

/** Runs the fully-drawn report work for an activity. */
public interface ReportExecutor {
    void execute(Runnable runnable);
}
