package app.liveness.detect;

/**
 * Receives liveness progress reports and the completion signal.
 */
public interface ProcessListener {

    void onReport(boolean smile, String message, int score);

    void onFinished2();
}
