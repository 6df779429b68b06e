/*
 * Fades the target in while it moves down from a quarter of its height above its resting place.
 */
package app.music;

import android.view.View;

public final class FadeInSlideUp extends BaseViewAnimator{

	@Override
	public final void prepare(final View target){
		animatorSet.playTogether(
				ObjectAnimatorFactory.create(target, "alpha", 0, 1), 
				ObjectAnimatorFactory.create(target, "translationY", -target.getHeight() / 4, 0));
	}
	
}
