package app.dispatch;

import androidx.lifecycle.X_2;

/**
 * Mutable state holder.
 */
public final class StateHolder {
    /**
     * Both fields start null and are written without synchronization.
     */
    public X_2 store;
    public Object value;
}
