package imaging;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps a running frame rate from reported intervals: fps is 1000 divided by the mean interval,
 * and getAverage turns it back into milliseconds per frame.
 */
public final class TimeStats {
    public long lastTimestamp;
    public final AtomicLong count = new AtomicLong(0);
    public long totalMillis;
    public float fps;

    public final float getAverage() {
        float current = fps;
        if (current == 0f) {
            return 0f;
        }
        return 1000f / current;
    }

    public final void record(int intervalMs) {
        // Near long overflow, only the count grows and the average stays fixed.
        if (totalMillis > Long.MAX_VALUE - 10000L) {
            count.incrementAndGet();
            return;
        }
        if (intervalMs >= 0) {
            float currentFps = fps;
            // Rejects outliers: at 30 fps a 1 ms interval gives 1000, off by 970, which is not
            // below 300, so it is skipped.
            if (currentFps == 0f || Math.abs((1000f / intervalMs) - currentFps) < currentFps * 10f) {
                totalMillis += intervalMs;
                long frames = count.incrementAndGet();
                fps = 1000f / ((float) totalMillis / (float) frames);
            }
        }
    }
}
