package codec;

/** A piece of codec work run by the dispatcher. */
public interface CodecTask {
    void execute();
}
