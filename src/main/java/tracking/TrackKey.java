package tracking;

/**
 * Identifies one tracked entry of a {@link TrackAction}.
 */
public final class TrackKey {
}
