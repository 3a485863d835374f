package binding;

/** A target bound to the object that acts for it. */
public final class BoundTarget {
    public Object delegate;
}
