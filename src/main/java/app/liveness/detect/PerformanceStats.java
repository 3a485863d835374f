package app.liveness.detect;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-session timing: a frame-rate counter, an overall latency, and latency per detection step
 * keyed by step name.
 */
public class PerformanceStats {
    private imaging.TimeStats fpsCounter;
    private final Object lock = new Object();
    private imaging.TimeStats latencyStats;
    private final ConcurrentHashMap<String, imaging.TimeStats> statsByName;

    public PerformanceStats() {
        this.statsByName = new ConcurrentHashMap<>();
        this.latencyStats = new imaging.TimeStats();
        this.fpsCounter = new imaging.TimeStats();
    }

    public imaging.TimeStats getLatencyStats() {
        return this.latencyStats;
    }

    public imaging.TimeStats getFpsCounter() {
        return this.fpsCounter;
    }

    /** Records the frame's capture cost as latency, then counts the frame toward the frame rate. */
    public void recordFrame(int latency) {
        recordLatency(latency);
        imaging.TimeStats timeStats = this.fpsCounter;
        // Near overflow of the accumulated time only the frame count grows.
        if (timeStats.totalMillis > Long.MAX_VALUE - 10000L) {
            timeStats.count.incrementAndGet();
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        long lastTime = timeStats.lastTimestamp;
        // The first frame only sets the timestamp; rates need two frames.
        if (lastTime == 0) {
            timeStats.lastTimestamp = currentTimeMillis;
            return;
        }
        int elapsed = (int) (currentTimeMillis - lastTime);
        // Equal or backward clock readings are ignored and keep the old timestamp.
        if (elapsed <= 0) {
            return;
        }
        timeStats.lastTimestamp = currentTimeMillis;
        // Frames whose rate deviates too far from the running average are skipped.
        if (timeStats.fps != 0.0f && Math.abs((1000.0f / ((float) elapsed)) - timeStats.fps) >= timeStats.fps * 10.0f) {
            return;
        }
        timeStats.totalMillis += (long) elapsed;
        long count = timeStats.count.incrementAndGet();
        // Average rate over all accepted intervals, e.g. 100 ms over 3 frames gives 30 fps.
        timeStats.fps = 1000.0f / ((float) timeStats.totalMillis / count);
    }

    private void recordLatency(int latency) {
        // Only latency recording is locked; recordFrame updates its counter without a lock.
        synchronized (this.lock) {
            this.latencyStats.record(latency);
        }
    }

    public void recordStateLatency(DetectionStep step, int latency) {
        if (step == null) {
            return;
        }
        try {
            // Get, record and put run under the lock, so two threads on one new step share one
            // stats object and no record is lost.
            synchronized (this.lock) {
                imaging.TimeStats timeStats = this.statsByName.get(step.name());
                if (timeStats == null) {
                    timeStats = new imaging.TimeStats();
                }
                timeStats.record(latency);
                this.statsByName.put(step.name(), timeStats);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts the frame rate, the overall latency and the per-step latencies over from nothing.
     */
    public void resetStats() {
        synchronized (this.lock) {
            this.latencyStats = new imaging.TimeStats();
        }
        this.fpsCounter = new imaging.TimeStats();
        this.statsByName.clear();
    }

    public ConcurrentHashMap<String, imaging.TimeStats> getStatsMap() {
        return this.statsByName;
    }
}
