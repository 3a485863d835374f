package tracking;

import java.util.HashMap;
import java.util.Map;

/**
 * The tracked entries by key; entries are read and applied under {@code lock}.
 */
public final class TrackAction {
    public final Object lock = new Object();
    public final Map<TrackKey, TrackEntry> entries = new HashMap<>();

    public void apply(TrackEntry entry) {
        entry.action.run();
    }
}
