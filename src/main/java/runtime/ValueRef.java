package runtime;

/** A variable shared between a method and the tasks it creates. */
public final class ValueRef {
    public Object value;
}
