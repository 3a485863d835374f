package events;

/** Holds the listener its events go to. */
public final class EventSource {
    public Object listener;
}
