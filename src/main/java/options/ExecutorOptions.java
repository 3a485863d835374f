package options;

/** Options of an HTTP executor; the executor builds one with mode 1 and keeps no other state in it. */
public final class ExecutorOptions {
    public final int mode;

    public ExecutorOptions(int mode) {
        this.mode = mode;
    }
}
