/*
 * Builds the non-immediate "camera_event" report whose only parameter is the event code.
 */
package events;

import java.util.HashMap;

import report.ReportData;
import report.Task;

/**
 * Report of a camera event by its code.
 */
public final class CodeEvent implements Task {

    public final int code;

    public CodeEvent(int code) {
        this.code = code;
    }

    @Override
    public final ReportData buildReport() {
        HashMap hashMap = new HashMap();
        // The int is autoboxed, so the map holds an Integer under "code".
        hashMap.put("code", this.code);
        ReportData reportData = new ReportData();
        reportData.name = "camera_event";
        reportData.params = hashMap;
        reportData.immediate = false;
        return reportData;
    }
}
