package support;

/** Runs commands one after another; complete() is called when each has ended. */
public interface SequentialRunner {
    void complete();
}
