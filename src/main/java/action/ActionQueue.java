package action;

/**
 * Queue of action indexes; dispatch records the last index run and moves the queue to RUNNING.
 */
public class ActionQueue {
    public ActionState state = ActionState.IDLE;
    public int lastIndex = -1;

    public void dispatch(int index, ActionState state) {
        this.lastIndex = index;
        this.state = ActionState.RUNNING;
    }
}
