package app.music;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

/** An ObjectAnimator as an Animation; values are its PropertyValuesHolders, shared with it. */
public class ObjectAnimatorWrapper extends Animation {
    public final PropertyValuesHolder[] values;

    ObjectAnimatorWrapper(ObjectAnimator animator) {
        super(animator);
        this.values = animator.getValues();
    }
}
