// Stand-in for FlexibleAdapter's AnimatorHelper (eu.davidea:flexible-adapter), which is served only
// as an AndroidX build. Written from the video screen's calls.
package eu.davidea.flexibleadapter.helpers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.List;

/**
 * Animators for rows that scroll into view.
 */
public class AnimatorHelper {

    /**
     * Adds animators that scale the view from scaleFrom up to its full size.
     */
    public static void scaleAnimator(List<Animator> animators, View view, float scaleFrom) {
        animators.add(ObjectAnimator.ofFloat(view, "scaleX", scaleFrom, 1f));
        animators.add(ObjectAnimator.ofFloat(view, "scaleY", scaleFrom, 1f));
    }
}
