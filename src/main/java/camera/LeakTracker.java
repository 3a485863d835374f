/*
 * Hooks to mark a resource open or closed and to warn if it is still open.
 */
package camera;

public interface LeakTracker {
    void warnIfOpen();

    void open(String closer);

    void close();
}
