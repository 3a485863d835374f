/*
 * Registers a listener for one device sensor and accumulates formatted float values into a single
 * separator-joined string, capped at a fixed number of samples. Callers feed values through
 * appendValue, using shouldSample to throttle by elapsed time, and read the joined text back with
 * getValues. Registration happens inside the constructor, so the sampling period has to be set
 * before it. release unregisters the listener and clears both the buffer and the throttle state.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SensorDataCollector implements SensorEventListener {
    public String label = DeviceSdk.decode("y92cuV2cy92cuV2c");
    protected SensorManager sensorManager;
    protected Sensor sensor = null;
    /**
     * English symbols keep the decimal separator the same whatever the device locale is, so the
     * joined text reads identically on every device.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat(DeviceSdk.decode("=MyIj4yIxMyIj4yI"), new DecimalFormatSymbols(Locale.ENGLISH));
    long startTime = 0;
    /**
     * Upper bound on the number of values appendValue accepts over the collector's whole lifetime.
     */
    int maxSamples = 512;
    private StringBuilder valueBuffer;
    private int sampleCount;
    protected int samplingPeriodUs = 100000; // us 越大速度越慢
    protected Long lastSampleTime = null;

    public SensorDataCollector(Context context, int sensorType, String label, long startTime) {
        registerSensor(context, sensorType, label);
        this.startTime = startTime;
    }

    public SensorDataCollector(Context context, int sensorType, String label, long startTime, int samplingPeriodUs) {
        // Assigned before registerSensor because registration passes samplingPeriodUs to the
        // sensor manager; assigning it afterwards would register with the 100000 default.
        this.samplingPeriodUs = samplingPeriodUs;
        registerSensor(context, sensorType, label);
        this.startTime = startTime;
    }

    public synchronized void appendValue(float value) {
        // Once sampleCount reaches maxSamples, new values are dropped. resetBuffer does not reset
        // sampleCount.
        if (sampleCount >= maxSamples) {
            return;
        }
        if (valueBuffer == null) {
            valueBuffer = new StringBuilder();
        }
        valueBuffer.append(decimalFormat.format(value)).append(DeviceSdk.decode("==ALxxAL"));
        sampleCount++;
    }

    public void resetBuffer() {
        valueBuffer = new StringBuilder();
    }

    public void registerSensor(Context context, int sensorType, String label) {
        this.label = label;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(sensorType);
        // If no default sensor exists or registerListener throws, sensor stays null. getSensorName
        // then returns its fixed placeholder, and release skips unregistering.
        if (sensor != null) {
            try {
                sensorManager.registerListener(this, sensor, samplingPeriodUs);
            } catch (Exception e) {
                sensor = null;
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public boolean shouldSample(long now) {
        // Converts the period from microseconds to milliseconds and accepts a sample once more
        // than 70% of it has passed. With the default 100000 us the gap must exceed 70 ms, so
        // calls at 0, 50 and 80 ms return true, false and true. The first call after construction
        // or release always samples.
        if (lastSampleTime == null || (now - lastSampleTime) > (0.7f * (samplingPeriodUs / 1e3))) {
            lastSampleTime = now;
            return true;
        }
        return false;
    }

    public String getSensorName() {
        if (sensor == null) {
            return DeviceSdk.decode("=UGbiFGbpFmdh5WdxUGciFGcpFmdh5Wd");
        }
        return sensor.toString();
    }

    public String getValues() {
        if (valueBuffer == null) {
            return DeviceSdk.decode("==AbsVnbxxAcsVnc");
        }
        String result = valueBuffer.toString();
        // Drops exactly one trailing character to remove the separator appendValue adds after
        // every value. A buffer emptied by resetBuffer yields an empty string.
        if (result.endsWith(DeviceSdk.decode("==ALxxAL"))) {
            return result.substring(0, result.length() - 1);
        }
        return result;
    }

    public void release() {
        try {
            if (sensor != null && sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        } catch (Exception e) {
        }
        resetBuffer();
        lastSampleTime = null;
    }
}
