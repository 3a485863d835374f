package navigation;

/** An input the activity attaches to its event dispatcher. */
public final class EventInput {
    public EventDispatcher dispatcher;
}
