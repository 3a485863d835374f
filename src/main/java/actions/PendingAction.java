package actions;

/** An action kept to be run later. */
public interface PendingAction {
    void invoke();
}
