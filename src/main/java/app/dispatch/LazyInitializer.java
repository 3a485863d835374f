/*
 * Producer whose kind selects what it builds for the host activity: a full-draw report, a
 * fully-drawn reporter, a navigation input attached to the activity's dispatcher, a saved-state
 * view-model factory, or a back dispatcher. Kinds 0 to 3 are matched exactly and any other kind
 * yields the back dispatcher.
 */
package app.dispatch;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.SavedStateViewModelFactory;

import functions.Producer;

/**
 * Lazily produced values for the activity, selected by kind.
 */
public final class LazyInitializer implements Producer {
    public final int kind;
    public final HostActivity activity;

    public LazyInitializer(HostActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object produce() {
        switch (kind) {
            case 0:
                activity.reportFullyDrawn();
                // Kind 0 runs only for its side effect and returns the shared unit instance.
                return lang.UnitValue.INSTANCE;
            case 1:
                return HostActivity.createFullyDrawnReporter(activity);
            case 2: {
                navigation.EventInput callback = new navigation.EventInput();
                activity.getNavigationEventDispatcher().attachInput(callback);
                return callback;
            }
            case 3:
                return new SavedStateViewModelFactory(activity.getApplication(), activity,
                        activity.getIntent() != null ? activity.getIntent().getExtras() : null);
            default: {
                // The fallback is ActivityTask mode 0, which calls the activity's back fallback.
                BackDispatcher dispatcher = new BackDispatcher(new ActivityTask(activity, 0));
                // Below API 33 no observer is added, so the dispatcher is never registered with
                // the platform back dispatcher.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Lifecycle observers must be added on the main thread
                    if (!intrinsics.Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                        // Off the main thread, TaskRunnable kind 0 adds the same LifecycleTask
                        // observer once the main looper runs it.
                        new Handler(Looper.getMainLooper()).post(new TaskRunnable(0, activity, dispatcher));
                    } else {
                        activity.getLifecycle().addObserver(new LifecycleTask(0, dispatcher, activity));
                    }
                }
                return dispatcher;
            }
        }
    }
}
