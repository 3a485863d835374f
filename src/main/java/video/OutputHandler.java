package video;

import java.util.function.Consumer;

/** Passes recording events on to its consumer. */
public class OutputHandler {
    public Consumer<RecordingEvent> eventConsumer;
}
