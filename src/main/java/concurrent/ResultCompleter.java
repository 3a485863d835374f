package concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Completes a pending result once, with a value or an error, and then runs the listeners added
 * to it, each on its own executor.
 */
public class ResultCompleter {
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean done;
    public Object value;
    public Throwable error;

    public void set(Object result) {
        complete(result, null);
    }

    public void setException(Throwable throwable) {
        complete(null, throwable);
    }

    /** A listener added after completion runs at once. */
    public void addListener(Runnable listener, Executor executor) {
        synchronized (listeners) {
            if (!done) {
                listeners.add(() -> executor.execute(listener));
                return;
            }
        }
        executor.execute(listener);
    }

    private void complete(Object result, Throwable throwable) {
        List<Runnable> pending;
        synchronized (listeners) {
            // Only the first completion counts.
            if (done) {
                return;
            }
            done = true;
            value = result;
            error = throwable;
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : pending) {
            listener.run();
        }
    }
}
