package common;

/** A connection that can be shut down. */
public interface Connection {
    void shutdown();
}
