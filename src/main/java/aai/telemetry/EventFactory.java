/*
 * Packages an event name and an attribute map as a Task whose buildReport yields a non-immediate
 * ReportData.
 */
package aai.telemetry;

import java.util.HashMap;
import java.util.Map;

import report.ReportData;
import report.Task;

public final class EventFactory implements Task {
    public final int kind;
    public final String name;
    /**
     * Held by reference, not copied, so buildReport copies whatever the map holds at the moment it
     * runs.
     */
    public final Map value;

    public EventFactory(String name, Map value, int kind) {
        this.kind = kind;
        this.name = name;
        this.value = value;
    }

    @Override
    public final ReportData buildReport() {
        // kind is 0 from track(name, attributes) and 1 from the overload that takes a session;
        // both branches build the same report.
        switch (this.kind) {
            case 0: {
                ReportData eventData = new ReportData();
                String eventName = String.valueOf(this.name);
                HashMap attrs = new HashMap();
                // value must be non-null, since putAll of a null map throws NullPointerException.
                attrs.putAll(this.value);
                eventData.name = eventName;
                eventData.params = attrs;
                eventData.immediate = false;
                return eventData;
            }
            default: {
                ReportData eventData = new ReportData();
                String eventName = String.valueOf(this.name);
                HashMap attrs = new HashMap();
                attrs.putAll(this.value);
                eventData.name = eventName;
                eventData.params = attrs;
                eventData.immediate = false;
                return eventData;
            }
        }
    }
}
