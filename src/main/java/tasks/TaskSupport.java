package tasks;

/** Task helpers. */
public final class TaskSupport {
    private TaskSupport() {
    }

    /** Cancels the task, if there is one. */
    public static void cancelTask(Task task) {
        if (task != null) {
            task.cancel();
        }
    }
}
