/*
 * Carries an int index, a payload and a target, and run() picks the delivery by kind. Kind 0 maps
 * a request code to a key in a HostResultRegistry. It hands the result to that key's callback only
 * if the key was launched, and stores it for later when no callback exists. Kind 1 reports an
 * IntentSender failure as a result intent carrying the exception. Kind 2 forwards index and
 * payload to an event source's listener, and any other kind reports a scroll percentage with a
 * bundle.
 */
package app.dispatch;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import contracts.ResultHolder;

import events.EventListener;
import events.EventSource;

import results.CallbackEntry;
import results.ResultCallback;

import scroll.ScrollListener;

import java.io.Serializable;

/** Delivers an index and a payload to its target, chosen by kind. */
public final class ResultRunnable implements Runnable {
    /**
     * Used as the registry request code in kinds 0 and 1 and passed straight to the listener
     * otherwise.
     */
    public final int index;
    public final int kind;
    public final Object payload;
    public final Object target;

    public ResultRunnable(int index, int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0: {
                HostResultRegistry registry = (HostResultRegistry) target;
                int index = this.index;
                Object result = ((ResultHolder) payload).value;
                String key = (String) registry.keysByCode.get(index);
                // A request code with no registered key drops the result silently.
                if (key == null) {
                    return;
                }
                CallbackEntry entry = (CallbackEntry) registry.callbacksByKey.get(key);
                if ((entry != null ? entry.callback : null) == null) {
                    // No callback registered yet: keep the result until one is.
                    registry.parsedResults.remove(key);
                    registry.storedResults.put(key, result);
                    return;
                }
                ResultCallback callback = entry.callback;
                // The result is delivered only while the key is still in launchedKeys. Removing
                // the key means a second result for the same launch is dropped.
                if (registry.launchedKeys.remove(key)) {
                    callback.onResult(result);
                    return;
                }
                return;
            }
            case 1: {
                ((HostResultRegistry) target).dispatchResult(this.index, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException) payload));
                return;
            }
            case 2: ((EventListener) ((EventSource) target).listener).onEvent(this.index, (Serializable) payload);
                return;
            // Every kind other than 0, 1 and 2 lands here, so the target must be a ScrollListener
            // and the payload a Bundle.
            default: ((ScrollListener) target).onGreatestScrollPercentageIncreased(this.index, (Bundle) payload);
                return;
        }
    }
}
