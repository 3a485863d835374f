/*
 * Report task over a Pair. Mode 0 gives a message event, 1 a pretty JSON event, 2 an
 * ImageSaverWriter payload, and any other mode an error payload. Each builder receives the Pair
 * unchanged.
 */
package app.liveness.detect;

import android.util.Pair;

import report.ReportData;
import report.Task;

public final class PairResultTask
implements Task {
    public final Pair pair;
    public final int mode;

    public PairResultTask(Pair pair, int mode) {
        this.mode = mode;
        this.pair = pair;
    }

    @Override
    public final ReportData buildReport() {
        switch (this.mode) {
            case 0: {
                return LivenessCheckThread.newMessageEvent(pair);
            }
            case 1: {
                return LivenessCheckThread.newPrettyJsonEvent(pair);
            }
            case 2: {
                return ImageSaverWriter.pairPayload(pair);
            }
        }
        return ImageSaver.errorPayload(pair);
    }
}
