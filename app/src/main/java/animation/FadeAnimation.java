/*
 * Builds fade-in animators. Each createAnimator call makes a new ObjectAnimator that moves a
 * view's alpha from startAlpha up to 1 over durationMs, with linear timing.
 */
package animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FadeAnimation implements AnimationFactory {
    public static final Defaults companion = new Defaults(null);
    public final long durationMs;
    public final LinearInterpolator interpolator;
    public final float startAlpha;

    public FadeAnimation(long durationMs, float startAlpha) {
        this.durationMs = durationMs;
        this.startAlpha = startAlpha;
        // One interpolator instance is shared by every animator this factory creates.
        this.interpolator = new LinearInterpolator();
    }

    @Override
    public Animator createAnimator(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // The end value is fixed at fully opaque, so only the start alpha varies between
        // factories.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{this.startAlpha, 1.0f});
        animator.setDuration(this.durationMs);
        animator.setInterpolator(this.interpolator);
        Intrinsics.checkNotNull(animator);
        return animator;
    }

    public FadeAnimation(long durationMs, float startAlpha, int mask, DefaultConstructorMarker marker) {
        // Mask bit 1 substitutes 300 ms and bit 2 a start alpha of 0; for example, mask 3 yields a
        // 300 ms fade from 0.
        this((mask & 1) != 0 ? 300L : durationMs, (mask & 2) != 0 ? 0.0f : startAlpha);
    }

    public static final class Defaults {
        public Defaults(DefaultConstructorMarker marker) {
            this();
        }

        public Defaults() {
        }
    }
}
