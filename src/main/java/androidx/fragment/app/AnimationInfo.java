package androidx.fragment.app;

/** Animation state of a fragment effect. */
public final class AnimationInfo {
}
