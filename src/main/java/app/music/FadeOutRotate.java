/*
 * Fades the target out while rotating it 200 degrees clockwise, with both animations running
 * together in the shared animator set.
 */
package app.music;

import android.view.View;

public final class FadeOutRotate extends BaseViewAnimator
{
    @Override
    public final void prepare(View target)
    {
        animatorSet.playTogether(
                ObjectAnimatorFactory.create(target, "alpha", 1, 0),
                ObjectAnimatorFactory.create(target, "rotation", 0, 200)
        );
    }
}
