package app.music;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/** Makes the animator of one float property of a view, through the given values. */
public final class ObjectAnimatorFactory {
    public static ObjectAnimatorWrapper create(View target, String property, float... values) {
        return new ObjectAnimatorWrapper(ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat(property, values)));
    }
}
