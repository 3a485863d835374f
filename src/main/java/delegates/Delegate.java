package delegates;

/** Acts for another object through its handler. */
public final class Delegate {
    public Object handler;
}
