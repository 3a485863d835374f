package tasks;

/** Work that can be cancelled. */
public interface Task {
    void cancel();
}
