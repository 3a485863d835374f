package video;

/** An event of a recording, handed to the output's event consumer. */
public class RecordingEvent {
}
