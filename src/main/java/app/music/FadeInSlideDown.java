package app.music;

import android.view.View;

/**
 * Fades in while sliding up from a quarter of the height below. A 400 px view starts at +100.
 */
public final class FadeInSlideDown extends BaseViewAnimator {
    @Override
    protected final void prepare(View target) {
        animatorSet.playTogether(
                ObjectAnimatorFactory.create(target, "alpha", 0, 1),
                ObjectAnimatorFactory.create(target, "translationY", target.getHeight() / 4, 0));
    }
}
