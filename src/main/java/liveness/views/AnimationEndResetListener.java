/*
 * Clears the overlay's animating flag when an animator set ends, which lets
 * LivenessViewCallback.onDetectionStateChanged start the next capture animation instead of
 * skipping it.
 */
package liveness.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationEndResetListener extends AnimatorListenerAdapter {

    public final FaceOverlayView overlayView;

    public AnimationEndResetListener(FaceOverlayView faceOverlayView) {
        this.overlayView = faceOverlayView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        this.overlayView.animating = false;
    }
}
