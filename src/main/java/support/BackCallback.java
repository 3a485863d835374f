package support;

import android.window.OnBackInvokedCallback;

/** Platform back callback that hands each back press to an event dispatcher. */
public final class BackCallback implements OnBackInvokedCallback {
    private final navigation.EventDispatcher dispatcher;

    public BackCallback(navigation.EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onBackInvoked() {
        dispatcher.dispatchBack();
    }
}
