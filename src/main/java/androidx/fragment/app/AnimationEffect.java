package androidx.fragment.app;

/** A fragment transition effect and its animation state. */
public final class AnimationEffect {
    public AnimationInfo animationInfo;
}
