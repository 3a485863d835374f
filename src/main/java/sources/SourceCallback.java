package sources;

/** Called back by a camera source. */
public interface SourceCallback {
}
