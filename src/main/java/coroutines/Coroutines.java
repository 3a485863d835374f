package coroutines;

import java.util.concurrent.Future;

import work.WorkBlock;

/** Cancels work scopes and runs blocks of work to their end. */
public final class Coroutines {
    private Coroutines() {
    }

    /** Cancels the scope's running work, if it is a future. */
    public static void cancel(Object scope) {
        if (scope instanceof Future) {
            ((Future) scope).cancel(true);
        }
    }

    /** Runs the block on the calling thread and returns when it is done. */
    public static void runBlocking(WorkBlock block) {
        block.run();
    }
}
