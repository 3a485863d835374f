package androidx.lifecycle;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Saved values by key, written into a bundle when the owner's state is saved. */
public final class SavedStateHandle {
    public final Map<String, Object> values = new LinkedHashMap<>();

    /** The keys and values as two lists in the same order. */
    public static Bundle saveState(SavedStateHandle handle) {
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> entry : handle.values.entrySet()) {
            keys.add(entry.getKey());
            values.add(entry.getValue());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("keys", keys);
        bundle.putSerializable("values", values);
        return bundle;
    }
}
