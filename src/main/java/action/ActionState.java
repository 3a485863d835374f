package action;

/**
 * State of an {@link ActionQueue}, handed to each dispatched action index.
 */
public enum ActionState {
    IDLE,
    RUNNING
}
