package storage;

/**
 * Kinds of stored telemetry: where their files are kept and the server path they are sent to.
 */
public enum EventDataType {
    MIXED_EVENT("mixed_event", ".evt", "/telemetry/mixed_event");

    public final String directory;
    public final String fileSuffix;
    public final String uploadPath;

    EventDataType(String directory, String fileSuffix, String uploadPath) {
        this.directory = directory;
        this.fileSuffix = fileSuffix;
        this.uploadPath = uploadPath;
    }
}
