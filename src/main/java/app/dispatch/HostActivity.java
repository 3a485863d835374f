package app.dispatch;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

import lang.LazyValue;

/**
 * Base activity that owns a lifecycle and a back dispatcher. Observers added to its lifecycle
 * follow the activity's own callbacks; a back press goes to the enabled back callback or, when
 * none is enabled, to the plain activity back handling.
 */
public class HostActivity extends Activity implements BackPressedOwner {
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private final LazyValue onBackPressedDispatcher = new LazyValue(new LazyInitializer(this, 4));
    private final LazyValue fullyDrawnReporter = new LazyValue(new LazyInitializer(this, 1));

    public HostActivity() {
        getLifecycle().addObserver(new LifecycleCallback(0, this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends this activity's lifecycle events to its registry.
        ReportFragment.injectIfNeededIn(this);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public BackDispatcher getOnBackPressedDispatcher() {
        return (BackDispatcher) onBackPressedDispatcher.getValue();
    }

    public navigation.EventDispatcher getNavigationEventDispatcher() {
        return getOnBackPressedDispatcher().getImpl().eventDispatcher;
    }

    public FullyDrawnReporter getFullyDrawnReporter() {
        return (FullyDrawnReporter) fullyDrawnReporter.getValue();
    }

    public void invalidateMenu() {
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /** The back handling used when no back callback is enabled. */
    public static void runBackFallback(HostActivity activity) {
        activity.superOnBackPressed();
    }

    private void superOnBackPressed() {
        super.onBackPressed();
    }

    public static FullyDrawnReporter createFullyDrawnReporter(HostActivity activity) {
        return new FullyDrawnReporter();
    }

    /** This activity keeps no view-model store or context listeners, so no event has anything to clear. */
    public static void onLifecycleEvent(HostActivity activity, LifecycleOwner source, Lifecycle.Event event) {
    }

    /** This activity registers no activity results, so its saved state is empty. */
    public static Bundle createSavedState(HostActivity activity) {
        return new Bundle();
    }
}
