/*
 * Adapts a WorkHost to Runnable: each run calls the host's doWork, so the block can go to any
 * executor.
 */
package work;

/** One block of its host's work. */
public final class WorkBlock implements Runnable {
    public final WorkHost host;
    public final Object continuation;

    public WorkBlock(WorkHost host, Object continuation) {
        this.host = host;
        this.continuation = continuation;
    }

    @Override
    public void run() {
        host.doWork();
    }
}
