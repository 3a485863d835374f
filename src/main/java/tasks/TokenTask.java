/*
 * Runnable that stores its token as the callbacks' currently recreating token; kind is stored, but
 * run does not read it.
 */
package tasks;

import compat.RecreationCallbacks;

/** Tells the recreation callbacks which activity token is being relaunched. */
public final class TokenTask implements Runnable {
    public final int kind;
    public final RecreationCallbacks callbacks;
    public final Object token;

    public TokenTask(int kind, RecreationCallbacks callbacks, Object token) {
        this.kind = kind;
        this.callbacks = callbacks;
        this.token = token;
    }

    @Override
    public void run() {
        callbacks.currentlyRecreatingToken = token;
    }
}
