/*
 * Grows a view from 45% to full scale on both axes while fading it in from transparent, with all
 * three animations running together.
 */
package app.music;

import android.view.View;

public final class ScaleInAnimation extends BaseViewAnimator
{

    @Override
    public final void prepare(View view)
    {
        animatorSet.playTogether(
            ObjectAnimatorFactory.create(view, "scaleX", 0.45F, 1.0F),
            ObjectAnimatorFactory.create(view, "scaleY", 0.45F, 1.0F),
            ObjectAnimatorFactory.create(view, "alpha", 0.0F, 1.0F));
    }
}
