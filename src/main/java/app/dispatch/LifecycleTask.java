/*
 * Lifecycle observer with two behaviours picked by kind: kind 0 registers a BackDispatcher with
 * the activity's platform back dispatcher on create, and any other kind removes a menu source from
 * its controller on destroy.
 */
package app.dispatch;

import android.window.OnBackInvokedDispatcher;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleTask implements LifecycleEventObserver {
    public final int kind;
    public final Object first;
    public final Object second;

    public LifecycleTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (kind) {
            case 0:
                // Only create triggers registration, so later events leave the dispatcher as it
                // is.
                if (event == Lifecycle.Event.ON_CREATE) {
                    OnBackInvokedDispatcher dispatcher = ((HostActivity) second).getOnBackInvokedDispatcher();
                    intrinsics.Intrinsics.checkExpression(dispatcher, "getOnBackInvokedDispatcher(...)");
                    ((BackDispatcher) first).registerWith(dispatcher);
                }
                return;
            default:
                // Any other event only null-checks the controller through getClass.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    ((menus.MenuController) first).removeSource((menus.MenuSource) second);
                } else {
                    ((menus.MenuController) first).getClass();
                }
        }
    }
}
