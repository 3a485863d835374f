/*
 * Sends text messages to telemetry as PairTask entries, and each public method tags its message
 * with a different label from DeviceSdk.decode. Messages pass through String.valueOf, so a null
 * message becomes "null". createPayload builds the matching ReportData, with label and message as
 * its parameters.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;
import report.ReportData;

import aai.telemetry.TelemetryMonitor;

import java.util.HashMap;

public class CaptureLogger {

    public static void record(Object message) {
        trackMessage(
                DeviceSdk.decode("=I3byJXRxI3cyJXR"),
                String.valueOf(message));
    }

    public static void report(Object message) {
        trackMessage(
                DeviceSdk.decode("==wbm5WSxxwcm5WS"),
                String.valueOf(message));
    }

    public static void write(Object message) {
        trackMessage(
                DeviceSdk.decode("==wZulmbyF2VxxwZulmcyF2V"),
                String.valueOf(message));
    }

    public static void note(Object message) {
        trackMessage(
                DeviceSdk.decode("=cWdiVGRxcWdiVGR"),
                String.valueOf(message));
    }

    private static void trackMessage(String label, String message) {
        TelemetryReporter.getInstance().track(new PairTask(0, label, message));
    }

    /**
     * Sends the throwable's stack text through write, so it carries write's label.
     */
    public static void logError(Throwable throwable) {
        write(TelemetryMonitor.getStack(throwable));
    }

    public static ReportData createPayload(String label, String message) {
        return buildPayload(label, message);
    }

    private static ReportData buildPayload(String label, String message) {
        String type =
                String.valueOf(
                        DeviceSdk.decode("=c2bs9VZs92cu92Yxc2cs9VZs92cu92Y"));
        HashMap<String, Object> data = new HashMap<>();
        data.put("label", label);
        data.put("message", message);
        ReportData result = new ReportData();
        result.name = type;
        result.params = data;
        result.immediate = false;
        return result;
    }
}
