/*
 * Quintic ease-in-out from start to start + change: it speeds up over the first half of duration
 * and slows down over the second.
 */
package app.music;

public final class QuintEaseInOutEvaluator extends BaseInterpolator {
    @Override
    public final Float evaluate(float time, float start, float change, float duration) {
        // progress runs from 0 to 2 across duration; at time = duration/2 it is 1, and both
        // branches give start + change/2.
        float progress = time / (duration / 2.0F);
        if (progress < 1.0F) {
            return change / 2.0F * progress * progress * progress * progress * progress + start;
        } else {
            progress -= 2.0F;
            return change / 2.0F * (progress * progress * progress * progress * progress + 2.0F) + start;
        }
    }
}
