package app.music;

import java.util.function.Supplier;

/** The easing curves; each entry makes a new evaluator of its curve over a given duration. */
public enum Easing {
    QuintEaseOut(QuintEaseOutEvaluator::new),
    QuintEaseInOut(QuintEaseInOutEvaluator::new),
    EaseInOutCirc(app.music.EaseInOutCirc::new);

    private final Supplier<BaseInterpolator> factory;

    Easing(Supplier<BaseInterpolator> factory) {
        this.factory = factory;
    }

    public BaseInterpolator getEvaluator(float duration) {
        BaseInterpolator evaluator = factory.get();
        evaluator.duration = duration;
        return evaluator;
    }
}
