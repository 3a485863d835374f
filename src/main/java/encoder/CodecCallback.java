package encoder;

/** Receives the media codec's callbacks for an encoder. */
public final class CodecCallback {
    public final CodecEncoder encoder;
    public boolean isReset;

    public CodecCallback(CodecEncoder encoder) {
        this.encoder = encoder;
    }
}
