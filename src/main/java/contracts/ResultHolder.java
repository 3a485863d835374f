package contracts;

/** A result that is ready without starting an activity. */
public final class ResultHolder {
    public Object value;
}
