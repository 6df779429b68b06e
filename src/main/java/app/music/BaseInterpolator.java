package app.music;

import android.animation.TypeEvaluator;

/**
 * An easing curve as a TypeEvaluator: the animated fraction becomes the elapsed time t of
 * evaluate(t, b, c, d), with b the start value, c the change and d the duration.
 */
public abstract class BaseInterpolator implements TypeEvaluator<Number> {
    float duration;

    public abstract Float evaluate(float t, float b, float c, float d);

    @Override
    public final Float evaluate(float fraction, Number startValue, Number endValue) {
        float start = startValue.floatValue();
        return evaluate(duration * fraction, start, endValue.floatValue() - start, duration);
    }
}
