package app.music;

import android.view.View;

/**
 * Plays an AnimationEffect on a view, from a Builder (effect, duration, target) or as
 * with(effect).setDuration(ms).playOn(view).
 */
public final class ViewAnimator {
    private final AnimationEffect effect;
    private final long duration;
    private final View target;

    public ViewAnimator(Builder builder) {
        effect = builder.effect;
        duration = builder.duration;
        target = builder.target;
    }

    public static Builder with(AnimationEffect effect) {
        return new Builder(effect);
    }

    /** Makes the effect's animator, prepares it on the target and starts it. */
    public static BaseViewAnimator play(ViewAnimator viewAnimator) {
        BaseViewAnimator animator = viewAnimator.effect.create();
        animator.duration = viewAnimator.duration;
        animator.prepare(viewAnimator.target);
        animator.animatorSet.set.setDuration(viewAnimator.duration);
        animator.animatorSet.set.start();
        return animator;
    }

    /** The effect to play, its duration in milliseconds and the view it plays on. */
    public static final class Builder {
        private final AnimationEffect effect;
        public long duration = 1000L;
        public View target;

        public Builder(AnimationEffect effect) {
            this.effect = effect;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Handle playOn(View target) {
            this.target = target;
            return new Handle(play(new ViewAnimator(this)), target);
        }
    }

    /** A started effect and the view it plays on. */
    public static final class Handle {
        final BaseViewAnimator animator;
        final View target;

        public Handle(BaseViewAnimator animator, View target) {
            this.animator = animator;
            this.target = target;
        }
    }
}
