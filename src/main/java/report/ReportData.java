package report;

import java.util.Map;

/**
 * One telemetry event: its name, its attributes, and whether it asks for an upload right after it
 * is stored.
 */
public class ReportData {
    public String name;
    public Map params;
    public boolean immediate;
    /** Marks an event that carries a token under "label". */
    public boolean sensitive;
}
