package action;

/**
 * A deferred step that its holder runs once, when its moment comes.
 */
public interface Action {
    void perform();
}
