/*
 * Extends SensorDataCollector to handle three-axis sensor events. For the collector whose label
 * matches a decoded name, any axis whose absolute value exceeds its DeviceSdk threshold notifies
 * the motion listener. Separately, while sampling is on, each event accepted by shouldSample is
 * appended as four values.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.SystemClock;

/**
 * Sensor collector that notifies a {@link MotionListener} when a reading
 * exceeds the device thresholds, and records timestamped samples while
 * sampling is on.
 */
public class SensorMotionDetector extends SensorDataCollector {

    public interface MotionListener { void onMotionDetected(); }

    private MotionListener motionListener;
    boolean                sampling = false;

    public SensorMotionDetector(Context context, int sensorType, String label, long startTime) {
        super(context, sensorType, label, startTime);
        this.maxSamples = 2048;
    }

    public void stopSampling()                       { this.sampling = false;  }
    public void setMotionListener(MotionListener l)  { this.motionListener = l; }
    public void startSampling()                      { this.sampling = true; resetBuffer(); }

    @Override
    public void onSensorChanged(SensorEvent evt) {
        // Events with fewer than three values, or with no thresholds from DeviceSdk, are dropped
        // entirely, and they are not sampled either.
        if (evt.values.length < 3) return;
        float[] thresholds = DeviceSdk.getMotionThresholds();
        if (thresholds == null) return;

        if (DeviceSdk.decodeString("u9Wa0FmclxWZjNWYu9Wc0FmclxWZjNWY")
                .equals(label)) {
            // Axes are compared one by one against thresholds of the same index. For example, x =
            // -0.9 against thresholds[0] = 0.5 triggers, because 0.9 > 0.5, whatever y and z are.
            if (motionListener != null
                    && (   Math.abs(evt.values[0]) > thresholds[0]
                    || Math.abs(evt.values[1]) > thresholds[1]
                    || Math.abs(evt.values[2]) > thresholds[2])) {
                motionListener.onMotionDetected();
            }
        }

        if (sampling) {
            long wallNow  = System.currentTimeMillis();
            // Convert the event's boot-relative nanosecond timestamp to wall-clock milliseconds.
            long eventMillis = (evt.timestamp - SystemClock.elapsedRealtimeNanos()) / 1_000_000 + wallNow;
            // For example, an event stamped 20,000,000 ns before elapsedRealtimeNanos maps to
            // wallNow minus 20 ms.
            if (shouldSample(eventMillis)) {
                // Each record is the time in ms since startTime followed by x, y and z.
                appendValue(eventMillis - startTime);
                appendValue(evt.values[0]);
                appendValue(evt.values[1]);
                appendValue(evt.values[2]);
            }
        }
    }
}
