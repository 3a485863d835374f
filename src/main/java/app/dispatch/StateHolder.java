package app.dispatch;

import androidx.lifecycle.ViewModelStore;

/**
 * Mutable state holder: the view-model store kept across a configuration change, and a value.
 */
public final class StateHolder {
    /**
     * Both fields start null and are written without synchronization.
     */
    public ViewModelStore store;
    public Object value;
}
