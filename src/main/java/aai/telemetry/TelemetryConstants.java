/*
 * Exposes defaultValue, fixed at 0, which trackSync reads as its seed.
 */
package aai.telemetry;

public abstract class TelemetryConstants extends AAITelemetryJNI {
    public static final int defaultValue;

    static {
        defaultValue = 0;
    }
}
