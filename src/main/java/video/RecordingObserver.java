package video;

/** Observes the state of a recording. */
public interface RecordingObserver {
}
