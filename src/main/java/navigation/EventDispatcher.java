package navigation;

import backhandling.BackCallback;

import java.util.ArrayList;

/**
 * Takes back events from its inputs and hands each to the last registered callback that is
 * enabled; when none is enabled the fallback runs.
 */
public final class EventDispatcher {
    private final Runnable fallback;
    private final ArrayList<BackCallback> callbacks = new ArrayList<>();

    public EventDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    /** The platform input sends its back events here; the order value is not used. */
    public void addInput(BackInvokedInput input, int order) {
        input.attach(this);
    }

    public void attachInput(EventInput input) {
        input.dispatcher = this;
    }

    public void register(BackCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(BackCallback callback) {
        callbacks.remove(callback);
    }

    public void dispatchBack() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            BackCallback callback = callbacks.get(i);
            if (callback.enabled) {
                callback.handleOnBackPressed();
                return;
            }
        }
        if (fallback != null) {
            fallback.run();
        }
    }
}
