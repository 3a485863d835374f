package app.liveness.detect;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.SystemClock;

public class SensorListener
extends SensorDataCollector {
    public SensorListener(Context context, int sensorType, String label, long startTime) {
        super(context, sensorType, label, startTime);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int length = event.values.length;
        // Events without values are dropped, so no time is written without its reading.
        if (length < 1) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The event timestamp is in elapsed-realtime nanoseconds. Its offset from now is converted
        // to ms and added to wall time, giving ms since startTime.
        long realTimeMillis = (event.timestamp - SystemClock.elapsedRealtimeNanos()) / 1_000_000L;
        float timestamp = (float)(realTimeMillis + currentTimeMillis - this.startTime);
        // Each event appends two values, time and then the first reading, so consumers must read
        // them in pairs.
        this.appendValue(timestamp);
        float val = event.values[0];
        this.appendValue(val);
    }
}
