package encoder;

/** What an encoder's output is set up with. */
public final class OutputConfig {
}
