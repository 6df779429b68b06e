/*
 * Fades the target in while it slides left from a quarter of its width right of its resting place.
 */
package app.music;

import android.view.View;

public final class FadeInSlideRight extends BaseViewAnimator{
	@Override
	public final void prepare(final View target){
		animatorSet.playTogether(
				ObjectAnimatorFactory.create(target, "alpha", 0, 1), 
				ObjectAnimatorFactory.create(target, "translationX", target.getWidth() / 4, 0));
	}

}
