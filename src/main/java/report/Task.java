package report;

/**
 * Builds one telemetry event when the monitor's worker thread gets to it.
 */
public interface Task {
    ReportData buildReport();
}
