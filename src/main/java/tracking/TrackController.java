package tracking;

import java.util.HashSet;

/**
 * Holds what re-applying tracked entries needs: the session it runs for, the action holding the
 * entries, and an optional selection of keys.
 */
public final class TrackController {
    public Object session;
    public TrackAction action;
    public HashSet<TrackKey> selectedKeys;

    /**
     * Makes sure there is an action to apply entries from.
     */
    public void prepare() {
        if (action == null) {
            action = new TrackAction();
        }
    }
}
