/*
 * Hands one stored event file to its telemetry owner's uploadFile on whichever thread runs the
 * task.
 */
package dispatch;

import java.io.File;

import aai.telemetry.TelemetryBase;

/**
 * Uploads one stored event file off the calling thread.
 */
public final class ThreadTask implements Runnable {
    public final int kind;
    public final TelemetryBase owner;
    public final File file;

    public ThreadTask(int kind, TelemetryBase owner, File file) {
        this.kind = kind;
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void run() {
        // run adds no error handling or retry of its own; any of that is left to uploadFile.
        owner.uploadFile(file);
    }
}
