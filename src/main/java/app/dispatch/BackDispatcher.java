/*
 * Holds a fallback runnable and a lazily produced implementation; every method reaches the
 * implementation through getImpl, so nothing is built before the first back press or registration.
 */
package app.dispatch;

import android.window.OnBackInvokedDispatcher;

import lang.LazyValue;

public final class BackDispatcher {
    public final LazyValue impl;
    public final Runnable onBackPressed;

    public BackDispatcher(Runnable onBackPressed) {
        this.onBackPressed = onBackPressed;
        // The factory receives this dispatcher; getImpl casts whatever the LazyValue returns to
        // BackDispatcherImpl.
        this.impl = new LazyValue(new BackDispatcherImplFactory(0, this));
    }

    public BackDispatcherImpl getImpl() {
        return (BackDispatcherImpl) this.impl.getValue();
    }

    /** Hands a back press to the last enabled callback, or to onBackPressed when none is enabled. */
    public void onBackPressed() {
        getImpl().eventDispatcher.dispatchBack();
    }

    public void registerWith(OnBackInvokedDispatcher dispatcher) {
        // Adds two inputs over the same platform dispatcher, one at default and one at overlay
        // priority, passing 1 and 0 respectively as the second argument.
        getImpl().eventDispatcher.addInput(new navigation.BackInvokedInput(dispatcher, OnBackInvokedDispatcher.PRIORITY_DEFAULT), 1);
        getImpl().eventDispatcher.addInput(new navigation.BackInvokedInput(dispatcher, OnBackInvokedDispatcher.PRIORITY_OVERLAY), 0);
    }
}
