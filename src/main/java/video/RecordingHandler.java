package video;

/** Handles the stream specs of a recording. */
public class RecordingHandler {
}
