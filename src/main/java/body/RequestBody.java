package body;

/** The body of a request; length() is what the executor records as the content length. */
public abstract class RequestBody {
    public abstract int length();
}
