/*
 * Enlarges a view to 1.5 times its size on both axes while fading it out, with all three
 * animations running together under quintic ease-out.
 */
package app.music;

import android.view.View;

public final class ScaleOutAnimation extends BaseViewAnimator {
    @Override
    protected final void prepare(View view) {
        Animation[] animators = new Animation[3];
        ObjectAnimatorWrapper animator = ObjectAnimatorFactory.create(view, "scaleX", 1.0F, 1.5F);
        BaseInterpolator evaluator = Easing.QuintEaseOut.getEvaluator(duration);
        // The easing is set on the first value holder only when an evaluator was returned and the
        // animator has at least one holder; otherwise the animator is used as created.
        if (evaluator != null && animator.values != null && animator.values.length > 0) {
            animator.values[0].setEvaluator(evaluator);
        }

        animators[0] = animator;
        animator = ObjectAnimatorFactory.create(view, "scaleY", 1.0F, 1.5F);
        evaluator = Easing.QuintEaseOut.getEvaluator(duration);
        if (evaluator != null && animator.values != null && animator.values.length > 0) {
            animator.values[0].setEvaluator(evaluator);
        }

        animators[1] = animator;
        animator = ObjectAnimatorFactory.create(view, "alpha", 1.0F, 0.0F);
        evaluator = Easing.QuintEaseOut.getEvaluator(duration);
        if (evaluator != null && animator.values != null && animator.values.length > 0) {
            animator.values[0].setEvaluator(evaluator);
        }

        animators[2] = animator;
        // The three animators, scaleX, scaleY and alpha in that order, start together in the
        // shared set.
        animatorSet.playTogether(animators);
    }

}
