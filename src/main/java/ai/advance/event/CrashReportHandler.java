/*
 * Turns an uncaught exception's stack trace into text and uploads it through the held telemetry
 * monitor, for the first crash only. It then passes the exception on to the stored default
 * handler, if there is one.
 */
package ai.advance.event;

import java.io.PrintWriter;
import java.io.StringWriter;

import aai.telemetry.MonitorHolder;
import aai.telemetry.TelemetryMonitor;

public final class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    public final MonitorHolder monitorHolder;

    public CrashReportHandler(MonitorHolder monitorHolder) {
        this.monitorHolder = monitorHolder;
    }


    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        String stackTrace = stringWriter.toString();
        printWriter.close();
        try {
            // report only the first crash
            if (!TelemetryMonitor.isCrashReported()) {
                // The flag is set before the upload, so a crash during the upload is not reported
                // a second time.
                TelemetryMonitor.setCrashReported(true);
                TelemetryMonitor monitor = monitorHolder.monitor;
                TelemetryMonitor.trackCrashAndUpload(monitor, stackTrace, monitor.getCurrentSession());
            }
        } catch (Exception ignore) {
        }
        // Chaining runs even when reporting failed, so the usual crash handling still follows.
        Thread.UncaughtExceptionHandler defaultHandler = monitorHolder.defaultHandler;
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
