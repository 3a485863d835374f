/*
 * Ties a back controller to a lifecycle: start turns the controller on, stop turns it off, and
 * destroy releases it and unregisters this observer from the lifecycle passed in.
 */
package app.dispatch;

/**
 * Lifecycle-aware observer that activates/deactivates the back controller
 * based on the host's started state and detaches itself on destroy.
 */
public final class BackCallbackObserver implements androidx.lifecycle.LifecycleEventObserver, AutoCloseable {
    public final BackController controller;
    public final androidx.lifecycle.Lifecycle registry;

    public BackCallbackObserver(BackController controller, BackDispatcher dispatcher,
                                androidx.lifecycle.Lifecycle registry) {
        this.controller = controller;
        this.registry = registry;
    }

    @Override
    public void onStateChanged(androidx.lifecycle.LifecycleOwner source, androidx.lifecycle.Lifecycle.Event event) {
        if (event == androidx.lifecycle.Lifecycle.Event.ON_START) {
            controller.setActive(true);
        } else if (event == androidx.lifecycle.Lifecycle.Event.ON_STOP) {
            controller.setActive(false);
        }
        // Destroy is checked on its own; after releasing the controller the observer removes
        // itself, so it gets no further events from this lifecycle.
        if (event == androidx.lifecycle.Lifecycle.Event.ON_DESTROY) {
            controller.release();
            registry.removeObserver(this);
        }
    }

    @Override
    public void close() {
        // Detaches only, leaving the controller's active state as it is and not releasing it,
        // unlike the destroy path.
        registry.removeObserver(this);
    }
}
