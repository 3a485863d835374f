package video;

/** Callbacks of a recorder: the recorder they belong to and where errors go. */
public class RecorderCallbacks {
    public RecorderCore recorder;
    public ErrorConsumer errorConsumer;
}
