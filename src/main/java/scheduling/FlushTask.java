package scheduling;

import aai.telemetry.TelemetryMonitor;

/**
 * The periodic flush of a telemetry session: starts an upload unless one is running.
 */
public final class FlushTask implements Runnable {
    public final int kind;
    public final TelemetryMonitor monitor;

    public FlushTask(int kind, TelemetryMonitor monitor) {
        this.kind = kind;
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.uploadIfNeeded(false);
    }
}
