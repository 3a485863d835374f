package camera;

import data.StateSnapshot;

/** Receives state snapshots. */
public interface DataObserver {
    void deliver(StateSnapshot snapshot);
}
