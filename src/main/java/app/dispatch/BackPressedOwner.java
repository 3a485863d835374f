package app.dispatch;

/**
 * Owner of a BackDispatcher that provides lifecycle-aware back press handling.
 */
public interface BackPressedOwner extends androidx.lifecycle.LifecycleOwner {
    /**
     * Returns the back dispatcher for this owner.
     */
    BackDispatcher getOnBackPressedDispatcher();
}
