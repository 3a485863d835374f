package video;

/** Takes an error raised while recording. */
public interface ErrorConsumer {
    void accept(Throwable error);
}
