package app.music;

import android.animation.Animator;

/** One part of an effect: the framework animator it runs. */
public class Animation {
    final Animator animator;

    Animation(Animator animator) {
        this.animator = animator;
    }
}
