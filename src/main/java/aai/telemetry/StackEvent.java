/*
 * Builds a non-immediate ReportData from a stack trace or a bare event name, choosing the name and
 * attributes by kind.
 */
package aai.telemetry;

import java.util.HashMap;

import report.ReportData;
import report.Task;

public final class StackEvent implements Task {
    public final int kind;
    public final String stack;

    public StackEvent(String stack, int kind) {
        this.kind = kind;
        this.stack = stack;
    }

    @Override
    public final ReportData buildReport() {
        // kind 0 comes from trackCrashAndUpload and becomes sdk_crashed at level Crash, kind 1
        // comes from warning and becomes exception_handled at level Warning, and any other kind,
        // such as 2 from track(String), uses stack as the event name with no attributes.
        switch (this.kind) {
            case 0: {
                ReportData eventData = new ReportData();
                HashMap attrs = new HashMap();
                attrs.put("level", "Crash");
                // stack may be null, because getStack returns null when printing the trace fails;
                // HashMap accepts a null value.
                attrs.put("stack", this.stack);
                eventData.name = "sdk_crashed";
                eventData.params = attrs;
                eventData.immediate = false;
                return eventData;
            }
            case 1: {
                ReportData eventData = new ReportData();
                HashMap attrs = new HashMap();
                attrs.put("level", "Warning");
                attrs.put("stack", this.stack);
                eventData.name = "exception_handled";
                eventData.params = attrs;
                eventData.immediate = false;
                return eventData;
            }
            default: {
                ReportData eventData = new ReportData();
                // A null name becomes the text "null" here rather than failing.
                String eventName = String.valueOf(this.stack);
                HashMap attrs = new HashMap();
                eventData.name = eventName;
                eventData.params = attrs;
                eventData.immediate = false;
                return eventData;
            }
        }
    }
}
