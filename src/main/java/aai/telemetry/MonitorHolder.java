/*
 * Extends ExceptionHandlerHolder with the TelemetryMonitor that enableCrashCapture hands to
 * CrashReportHandler.
 */
package aai.telemetry;

import ai.advance.event.ExceptionHandlerHolder;

public final class MonitorHolder extends ExceptionHandlerHolder {
    public final TelemetryMonitor monitor;

    public MonitorHolder(TelemetryMonitor monitor) {
        this.monitor = monitor;
    }
}
