package app.dispatch;

import backhandling.BackCallback;

/** Keeps one back callback registered with an event dispatcher while it is active. */
public final class BackController {
    private final navigation.EventDispatcher dispatcher;
    private final BackCallback callback;
    private boolean released;

    public BackController(navigation.EventDispatcher dispatcher, BackCallback callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    public void setActive(boolean active) {
        if (active && !released) {
            dispatcher.register(callback);
        } else {
            dispatcher.unregister(callback);
        }
    }

    /** Unregisters the callback for good. */
    public void release() {
        released = true;
        dispatcher.unregister(callback);
    }
}
