/*
 * Lifecycle observer whose kind picks the reaction: kind 0 cancels pending input events on the
 * activity's decor view when it stops, kind 1 forwards every event to
 * HostActivity.onLifecycleEvent, and any other kind toggles a state registry's savingAllowed flag
 * on start and stop.
 */
package app.dispatch;

import android.view.View;
import android.view.Window;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

public final class LifecycleCallback implements LifecycleEventObserver {
    public final int kind;
    public final Object owner;

    public LifecycleCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(androidx.lifecycle.LifecycleOwner source, androidx.lifecycle.Lifecycle.Event event) {
        switch (kind) {
            case 0:
                if (event == Lifecycle.Event.ON_STOP) {
                    HostActivity activity = (HostActivity) owner;
                    Window peekWindow = activity.getWindow();
                    // A missing window ends the call with no effect.
                    if (peekWindow == null) {
                        return;
                    }
                    // peekDecorView returns null instead of creating the decor view, so a stop
                    // before any view exists also does nothing.
                    View peekDecorView = peekWindow.peekDecorView();
                    if (peekDecorView != null) {
                        peekDecorView.cancelPendingInputEvents();
                        return;
                    }
                }
                return;
            case 1:
                HostActivity.onLifecycleEvent((HostActivity) owner, source, event);
                return;
            default:
                saved.StateRegistry owner = (saved.StateRegistry) this.owner;
                intrinsics.Intrinsics.checkParameter(owner, "this$0");
                // savingAllowed is true only between start and stop; other events leave it
                // unchanged.
                if (event == Lifecycle.Event.ON_START) {
                    owner.savingAllowed = true;
                } else if (event == Lifecycle.Event.ON_STOP) {
                    owner.savingAllowed = false;
                }
                return;
        }
    }
}
