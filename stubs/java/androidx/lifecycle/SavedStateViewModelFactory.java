package androidx.lifecycle;

import android.app.Application;
import android.os.Bundle;

/**
 * Stand-in for androidx.lifecycle:lifecycle-viewmodel-savedstate SavedStateViewModelFactory: holds
 * what it was made with (the real one needs a SavedStateRegistryOwner, which the activity is not).
 */
public final class SavedStateViewModelFactory {
    public final Application application;
    public final Object owner;
    public final Bundle defaultArgs;

    public SavedStateViewModelFactory(Application application, Object owner, Bundle defaultArgs) {
        this.application = application;
        this.owner = owner;
        this.defaultArgs = defaultArgs;
    }
}
