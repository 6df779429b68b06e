package app.music;

import android.view.View;

public final class ScaleOutAnimation extends BaseViewAnimator {
    @Override
    protected final void prepare(View view) {
        AnimationSet animatorSet = this.animatorSet;
        Animation[] ai = new Animation[3];
        Easing easing = Easing.QuintEaseOut;
        float f = this.duration;
        ObjectAnimatorWrapper objectanimatorwrapper = ObjectAnimatorFactory.create(view, "scaleX", new float[]{1.0F, 1.5F});
        BaseInterpolator baseinterpolator = easing.getEvaluator(f);
        // The evaluator goes only on the first values holder, and only if the factory made one.
        // Otherwise that animator keeps its default evaluator.
        if (baseinterpolator != null && objectanimatorwrapper.values != null && objectanimatorwrapper.values.length > 0) {
            objectanimatorwrapper.values[0].setEvaluator(baseinterpolator);
        }

        ai[0] = objectanimatorwrapper;
        // getEvaluator is called once for each animator, not shared across the three.
        easing = Easing.QuintEaseOut;
        f = this.duration;
        objectanimatorwrapper = ObjectAnimatorFactory.create(view, "scaleY", new float[]{1.0F, 1.5F});
        baseinterpolator = easing.getEvaluator(f);
        if (baseinterpolator != null && objectanimatorwrapper.values != null && objectanimatorwrapper.values.length > 0) {
            objectanimatorwrapper.values[0].setEvaluator(baseinterpolator);
        }

        ai[1] = objectanimatorwrapper;
        easing = Easing.QuintEaseOut;
        f = this.duration;
        objectanimatorwrapper = ObjectAnimatorFactory.create(view, "alpha", new float[]{1.0F, 0.0F});
        baseinterpolator = easing.getEvaluator(f);
        if (baseinterpolator != null && objectanimatorwrapper.values != null && objectanimatorwrapper.values.length > 0) {
            objectanimatorwrapper.values[0].setEvaluator(baseinterpolator);
        }

        ai[2] = objectanimatorwrapper;
        animatorSet.playTogether(ai);
    }

}
