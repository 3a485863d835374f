package encoder;

/** One output buffer of an encoder. */
public interface EncodedBuffer {
}
