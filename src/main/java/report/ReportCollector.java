package report;

/**
 * Collector of a preview view's reports; the view only holds a reference to it.
 */
public class ReportCollector {
}
