package app.music;

import java.util.function.Supplier;

/** The effects ViewAnimator plays; each entry makes a new animator of its motion. */
public enum AnimationEffect {
    ZoomIn(ScaleInAnimation::new),
    ZoomOut(ScaleOutAnimation::new),
    FadeInUp(FadeInSlideDown::new),
    FadeInDown(FadeInSlideUp::new),
    FadeInLeft(FadeInSlideLeft::new),
    FadeInRight(FadeInSlideRight::new),
    FadeOutRotate(app.music.FadeOutRotate::new);

    private final Supplier<BaseViewAnimator> factory;

    AnimationEffect(Supplier<BaseViewAnimator> factory) {
        this.factory = factory;
    }

    BaseViewAnimator create() {
        return factory.get();
    }
}
