package report;

import java.util.HashMap;
import java.util.Map;

/**
 * One telemetry session: its id, its start times, the attributes added to every event, and the
 * first time each page was shown.
 */
public class ReportConfig {
    public final String id;
    public Long startTime;
    public Long detectionStartTime;
    public final Object attributesLock = new Object();
    public Map attributes = new HashMap();
    public final Object firstShownLock = new Object();
    public Map firstShownTimes = new HashMap();

    public ReportConfig(String id) {
        this.id = id;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Adds an attribute that every later event of this session carries.
     */
    public void put(String key, Object value) {
        synchronized (attributesLock) {
            attributes.put(key, value);
        }
    }

    /**
     * Returns a separate session with the same id, times and entries; null for null.
     */
    public static ReportConfig copy(ReportConfig config) {
        if (config == null) {
            return null;
        }
        ReportConfig copy = new ReportConfig(config.id);
        copy.startTime = config.startTime;
        copy.detectionStartTime = config.detectionStartTime;
        synchronized (config.attributesLock) {
            copy.attributes.putAll(config.attributes);
        }
        synchronized (config.firstShownLock) {
            copy.firstShownTimes.putAll(config.firstShownTimes);
        }
        return copy;
    }
}
