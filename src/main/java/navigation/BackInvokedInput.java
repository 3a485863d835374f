/*
 * Bridges the platform back dispatcher to an EventDispatcher: attach wraps the target in a
 * callback and registers it on the dispatcher given at construction.
 */
package navigation;

import android.window.OnBackInvokedDispatcher;

import app.dispatch.BackApiHelper;

import support.BackCallback;

/** Registers a platform back callback, at the given priority, that feeds an event dispatcher. */
public final class BackInvokedInput {
    public final OnBackInvokedDispatcher dispatcher;
    public final int priority;

    public BackInvokedInput(OnBackInvokedDispatcher dispatcher, int priority) {
        this.dispatcher = dispatcher;
        this.priority = priority;
    }

    public void attach(EventDispatcher target) {
        BackCallback callback = new BackCallback(target);
        // Only the overlay priority goes through the priority-taking helper; every other stored
        // priority uses plain registration.
        if (priority == OnBackInvokedDispatcher.PRIORITY_OVERLAY) {
            BackApiHelper.registerCallbackWithPriority(dispatcher, callback);
        } else {
            BackApiHelper.registerCallback(dispatcher, callback);
        }
    }
}
