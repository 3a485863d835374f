package executors;

import java.util.concurrent.Executor;

/** An executor for one component's tasks. */
public interface TaskExecutor extends Executor {
}
