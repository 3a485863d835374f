/*
 * Bundle provider that saves state from one of two owners: kind 0 builds the host activity's saved
 * state, and any other kind saves a SavedStateHandle. The owner's type must match the kind or the
 * cast fails.
 */
package app.dispatch;

import android.os.Bundle;

import androidx.lifecycle.SavedStateHandle;

import saved.BundleProvider;

public final class SavedStateProvider implements BundleProvider {
    public final int kind;
    public final Object owner;

    public SavedStateProvider(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Bundle saveState() {
        switch (kind) {
            case 0:
                return HostActivity.createSavedState((HostActivity) owner);
            default:
                return SavedStateHandle.saveState((SavedStateHandle) owner);
        }
    }
}
