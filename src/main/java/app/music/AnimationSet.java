package app.music;

import android.animation.Animator;
import android.animation.AnimatorSet;

/** The animations of one effect, played together on a framework AnimatorSet. */
public class AnimationSet {
    final AnimatorSet set = new AnimatorSet();

    public void playTogether(Animation... animations) {
        Animator[] animators = new Animator[animations.length];
        for (int i = 0; i < animations.length; i++) {
            animators[i] = animations[i].animator;
        }
        set.playTogether(animators);
    }
}
