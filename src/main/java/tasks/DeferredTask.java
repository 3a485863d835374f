package tasks;

import action.Action;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import app.liveness.detect.TelemetryReporter;

import java.util.HashMap;

import report.ReportData;
import report.Task;

/**
 * Camera outcome under an event name. As a report it names the chosen preview size (subject a
 * Camera.Size); as an action, run once a camera view (subject) is closed, it takes the view out of
 * its layout (owner) and records the event.
 */
public final class DeferredTask implements Task, Action {

    public final Object owner;

    public final Object subject;

    public final String name;

    public DeferredTask(Object owner, Object subject, String name) {
        this.owner = owner;
        this.subject = subject;
        this.name = name;
    }

    @Override
    public final ReportData buildReport() {
        Camera.Size size = (Camera.Size) this.subject;
        HashMap hashMap = new HashMap();
        hashMap.put("width", size.width);
        hashMap.put("height", size.height);
        ReportData reportData = new ReportData();
        reportData.name = this.name;
        reportData.params = hashMap;
        reportData.immediate = false;
        return reportData;
    }

    @Override
    public final void perform() {
        ((ViewGroup) this.owner).removeView((View) this.subject);
        TelemetryReporter.getInstance().track(this.name);
    }
}
