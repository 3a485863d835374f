package holders;

/**
 * Holds a view for a callback that needs it later; kind tells what the holder was made for.
 */
public final class ViewRef {

    public final int kind;

    public final Object target;

    public ViewRef(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
