/*
 * Contract for objects that build an Animator for a given view.
 */
package animation;

import android.animation.Animator;
import android.view.View;

public interface AnimationFactory {
    Animator createAnimator(View view);
}
