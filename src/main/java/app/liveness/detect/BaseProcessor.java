/*
 * Base for processors holding an Android Context; reportError logs a throwable as a telemetry
 * warning and writes its stack to the capture log.
 */
package app.liveness.detect;

import aai.telemetry.TelemetryMonitor;

import android.content.Context;

class BaseProcessor {
    Context context;


    public BaseProcessor(Context context) {
        this.context = context;
    }


    public void release() {

    }

    public void reportError(Throwable throwable) {
        TelemetryReporter.getInstance().warning(throwable);
        CaptureLogger.write(TelemetryMonitor.getStack(throwable));
    }
}
