package app.music;

import android.view.View;

/**
 * An effect's animator: prepare fills animatorSet with the animations for the target, which then
 * play together over duration milliseconds.
 */
public abstract class BaseViewAnimator {
    protected final AnimationSet animatorSet = new AnimationSet();
    protected long duration;

    protected abstract void prepare(View target);
}
