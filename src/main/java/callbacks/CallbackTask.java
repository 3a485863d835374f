/*
 * Runnable that, when run, unregisters the given activity lifecycle callbacks from the given
 * application, so they stop hearing activity events.
 */
package callbacks;

import android.app.Application;

import compat.RecreationCallbacks;

/** Unregisters recreation callbacks from the application once the relaunch is done. */
public final class CallbackTask implements Runnable {
    public final int kind;
    public final Application application;
    public final RecreationCallbacks callbacks;

    public CallbackTask(int kind, Application application, RecreationCallbacks callbacks) {
        this.kind = kind;
        this.application = application;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        // Unregistering callbacks that are not registered has no effect, so a second run changes
        // nothing.
        application.unregisterActivityLifecycleCallbacks(callbacks);
    }
}
