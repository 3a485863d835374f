package recording;

/** An encoder in use by a recording; release frees it. */
public interface EncoderSession {
    void release();
}
