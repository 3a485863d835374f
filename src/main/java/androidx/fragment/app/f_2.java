package androidx.fragment.app;

/** A fragment transition effect and its animation state. */
public final class f_2 {
    public g_2 b;
}
