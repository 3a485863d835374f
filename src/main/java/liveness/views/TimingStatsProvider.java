/*
 * Builds a timing report that is not marked immediate, holding three elapsed-millisecond values
 * measured when buildReport runs. Two are measured from startTimeMillis and one from
 * stepStartTimeMillis.
 */
package liveness.views;

import a3d20260515.DeviceSdk;

import report.ReportData;
import report.Task;

import java.util.HashMap;

public final class TimingStatsProvider implements Task {

    public final long startTimeMillis;

    public final long stepStartTimeMillis;

    public TimingStatsProvider(long startTimeMillis, long stepStartTimeMillis) {
        this.startTimeMillis = startTimeMillis;
        this.stepStartTimeMillis = stepStartTimeMillis;
    }

    @Override
    public final ReportData buildReport() {
        String name = String.valueOf(DeviceSdk.decodeString("=QWZoNXaulmZf52bpR3YlRXZk9FcvR3cxQWZoNXculmZf52cpR3YlRXZk9FcvR3c"));
        HashMap params = new HashMap();
        // Each value reads the clock on its own, so the two start-based values can differ by a
        // millisecond; the cast to int overflows once about 24.8 days (2^31 ms) have passed.
        params.put(DeviceSdk.decodeString("0N3bj9FcvR3cfdXZpZ3XhJXZtF2Y0N3cj9FcvR3cfdXZpZ3XhJXZtF2Y"), Integer.valueOf((int) (System.currentTimeMillis() - this.startTimeMillis)));
        params.put(DeviceSdk.decodeString("=Q3cvN2XhJXZtF2YfV2cvx2YxQ3cvN2XhJXZtF2YfV2cvx2Y"), Integer.valueOf((int) (System.currentTimeMillis() - this.stepStartTimeMillis)));
        params.put(DeviceSdk.decodeString("==Adz92YfxWY09GdxxAdz92YfxWY09Gd"), Integer.valueOf((int) (System.currentTimeMillis() - this.startTimeMillis)));
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.immediate = false;
        return reportData;
    }
}
