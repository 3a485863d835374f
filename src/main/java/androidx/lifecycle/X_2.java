package androidx.lifecycle;

/** The store kept across a configuration change. */
public final class X_2 {
}
