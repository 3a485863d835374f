/*
 * Receives FrameProcessor's events: queued raw frames, ready images, dropped-oldest overflows,
 * idle polls, empty input, worker startup.
 */
package app.liveness.detect;

public interface FrameCallback {
    void onFrameReady(CaptureImage frame);
    void onFrameQueued(byte[] data);
    void onWorkersStarted(int count);
    void onQueueFull();
    void onIdle();
    void onInvalidFrame();
    void onWorkerQueueFull();
}
