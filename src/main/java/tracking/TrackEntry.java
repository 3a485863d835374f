package tracking;

/**
 * One tracked setting: the work that applies it again.
 */
public final class TrackEntry {
    public final Runnable action;

    public TrackEntry(Runnable action) {
        this.action = action;
    }
}
