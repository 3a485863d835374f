/*
 * Runnable for two kinds of telemetry work: kind 9 hands a session config and latch to
 * sendInitEvent, and every other kind has the monitor store a task's event for a session with
 * trackSync.
 */
package tasks;

import java.util.concurrent.CountDownLatch;

import aai.telemetry.SessionConfig;
import aai.telemetry.TelemetryBase;
import aai.telemetry.TelemetryMonitor;
import report.ReportConfig;
import report.Task;

/**
 * Telemetry work run on the monitor's executors: kind 9 sends the session init, kind 8 stores one
 * event.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final TelemetryMonitor monitor;
    /**
     * Set by whichever constructor is used; run casts them by kind, so kind 9 needs the
     * SessionConfig constructor and any other kind the Task one.
     */
    public final Object first;
    public final Object second;

    public BackgroundTask(TelemetryMonitor monitor, SessionConfig config, CountDownLatch latch, int kind) {
        this.kind = kind;
        this.monitor = monitor;
        this.first = config;
        this.second = latch;
    }

    public BackgroundTask(TelemetryMonitor monitor, Task task, ReportConfig session, int kind) {
        this.kind = kind;
        this.monitor = monitor;
        this.first = task;
        this.second = session;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9:
                TelemetryBase.sendInitEvent(monitor, (SessionConfig) first, (CountDownLatch) second);
                return;
            default:
                monitor.trackSync((Task) first, (ReportConfig) second);
        }
    }
}
