/*
 * Builds one of two back-handling objects for its host activity. Kind 0 creates a BackCallback and
 * registers it with the activity's back event dispatcher before returning it. Any other kind
 * returns a BackDispatcher that wraps a kind-1 DispatchRunnable, which runs the activity's back
 * fallback.
 */
package app.dispatch;

import backhandling.BackCallback;

import functions.Producer;

/** Creates objects for its host activity on first use, chosen by kind. */
public final class LazyFactory implements Producer {
    public final int kind;
    public final HostActivity owner;

    public LazyFactory(HostActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object produce() {
        int kind = this.kind;
        switch (kind) {
            case 0:
                BackCallback callback = new BackCallback();
                owner.getOnBackPressedDispatcher().getImpl().eventDispatcher.register(callback);
                return callback;
            default:
                return new BackDispatcher(new DispatchRunnable(1, owner));
        }
    }
}
