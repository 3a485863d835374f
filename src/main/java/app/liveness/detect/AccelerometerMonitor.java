/*
 * Tracks the Y component of the gravity sensor to tell whether the device is held upright. Each
 * reading updates the latest and peak Y values, and isSteady compares the latest value with 7.0.
 * startSampling starts the rest-window clock; until it runs, startMillis is 0, so the window
 * already counts as elapsed.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class AccelerometerMonitor extends SensorMotionDetector {
    private static final long REST_WINDOW_MS = 5000;
    private static final float STEADY_Y_THRESHOLD = 7.0f;
    private float axisY;
    private float peakAxisY;
    private boolean settled;
    private long startMillis;

    public AccelerometerMonitor(Context context, long startTime) {
        super(context, Sensor.TYPE_GRAVITY, DeviceSdk.decodeString("==Qe0lmdhJ3ZxxQe0lmdhJ3Z"), startTime);
    }

    /**
     * Returns true when there is no sensor or once settled. If 5 s have passed since startSampling
     * and the peak Y never rose above 0.01 (for example, no events arrived), settled is set so
     * that later calls pass, but this call still returns the threshold test.
     */
    public boolean isSteady() {
        if (this.sensor == null || this.settled) {
            return true;
        }
        // no meaningful reading within the rest window: stop enforcing the check
        if (System.currentTimeMillis() - this.startMillis > REST_WINDOW_MS && this.peakAxisY <= 0.01d) {
            this.settled = true;
        }
        return this.axisY >= STEADY_Y_THRESHOLD;
    }

    @Override // app.liveness.detect.SensorMotionDetector
    public void startSampling() {
        this.sampling = true;
        resetBuffer();
        this.startMillis = System.currentTimeMillis();
    }

    @Override // app.liveness.detect.SensorMotionDetector, android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent sensorEvent) {
        super.onSensorChanged(sensorEvent);
        float value = sensorEvent.values[1];
        this.axisY = value;
        if (value > this.peakAxisY) {
            this.peakAxisY = value;
        }
    }
}
