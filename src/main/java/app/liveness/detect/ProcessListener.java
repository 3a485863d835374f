/*
 * Callback for a result report with a millisecond duration, plus a finish signal.
 */
package app.liveness.detect;

public interface ProcessListener {

    void onReport(boolean succeeded, String message, int durationMs);

    void onFinished2();
}
