package app.liveness.detect;

import java.io.Serializable;

import report.ReportData;
import report.Task;

/**
 * {@link Task} that builds a report from two ints and a payload, and also
 * serves as the completer resolver that queues a surface processor snapshot.
 */
public final class SnapshotTask implements Task, Q0.j_2 {

    /**
     * 0 builds a snapshot result from a String payload, 2 marks the surface processor form, and
     * any other value treats the payload as a byte array.
     */
    public final int           kind;
    public final int           firstInt;
    public final int           secondInt;
    public final Object        payload;

    public SnapshotTask(int width, int height, Serializable extra, int kind) {
        this.kind      = kind;
        this.firstInt  = width;
        this.secondInt = height;
        this.payload   = extra;
    }

    public SnapshotTask(w0.g_2 processor, int quality, int timeoutSec) {
        this.kind      = 2;
        this.payload   = processor;
        this.firstInt  = quality;
        this.secondInt = timeoutSec;
    }

    @Override
    public ReportData buildReport() {
        // The processor constructor sets kind 2, so buildReport on that form would cast a
        // processor to byte[] and throw.
        switch (kind) {
            case 0:
                return LivenessController.buildSnapshotResult(firstInt, secondInt,
                        (String) payload);
            default:
                return CaptureImage.createResult(firstInt, secondInt,
                        (byte[]) payload);
        }
    }

    /**
     * Only valid for the processor constructor; the payload must be that processor, and quality
     * and timeout are passed on to the snapshot.
     */
    @Override
    public Object w(Q0.i_2 completer) {
        w0.g_2   processor = (w0.g_2) payload;
        w0.a_2             snapshot  = new w0.a_2(
                firstInt, secondInt, completer);
        processor.b(
                new b1.j_2(
                        29,
                        processor,
                        snapshot),
                new w0.e_2(0, completer)
        );
        // This string is returned as the resolver's description rather than as a result value.
        return "DefaultSurfaceProcessor#snapshot";
    }
}
