/*
 * Quintic ease-out: progress goes from -1 at time 0, giving start, to 0 at duration, giving start
 * + change.
 */
package app.music;

public final class QuintEaseOutEvaluator extends BaseInterpolator {
    @Override
    public final Float evaluate(float time, float start, float change, float duration) {
        float progress = time / duration - 1.0F;
        return change * (progress * progress * progress * progress * progress + 1.0F) + start;
    }
}
