/*
 * Robolectric tests of the easing curves and of ViewAnimator. at evaluates an easing from 10 to
 * 30, so each expected value is 10 plus 20 times the curve's fraction. check plays an effect for
 * 400 ms on a 400 by 200 view, reads six properties right after playOn, then idles the main looper
 * until the animation has run out and reads them again. The last test builds the ViewAnimator by
 * hand and checks that the builder's duration is the one played.
 */
package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The easing curves, and each effect moving a view from its start to its end values. */
@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
    /**
     * Tolerance for all float comparisons here.
     */
    private static final float E = 0.001f;

    private static float at(Easing easing, float fraction) {
        return easing.getEvaluator(400f).evaluate(fraction, 10f, 30f);
    }

    @Test
    public void easingCurvesRunFromStartThroughMiddleToEnd() {
        assertEquals(10f, at(Easing.QuintEaseOut, 0f), E);
        // Halfway, QuintEaseOut has covered 1 - 0.5^5 = 0.96875 of the range of 20.
        assertEquals(10f + 20f * 0.96875f, at(Easing.QuintEaseOut, 0.5f), E);
        assertEquals(30f, at(Easing.QuintEaseOut, 1f), E);
        assertEquals(10f, at(Easing.QuintEaseInOut, 0f), E);
        // At a quarter, the value is 10 + 20 × 16 × 0.25^5 = 10 + 20 × 0.015625 = 10.3125.
        assertEquals(10.3125f, at(Easing.QuintEaseInOut, 0.25f), E);
        assertEquals(20f, at(Easing.QuintEaseInOut, 0.5f), E);
        assertEquals(30f, at(Easing.QuintEaseInOut, 1f), E);
        assertEquals(10f, at(Easing.EaseInOutCirc, 0f), E);
        // At a quarter, the first half of the curve covers 1 - sqrt(1 - 0.5²) = 1 - sqrt(0.75) of
        // its half range of 10.
        assertEquals(10f + 10f * (1f - (float) Math.sqrt(0.75)), at(Easing.EaseInOutCirc, 0.25f), E);
        assertEquals(20f, at(Easing.EaseInOutCirc, 0.5f), E);
        assertEquals(30f, at(Easing.EaseInOutCirc, 1f), E);
    }

    private static View view() {
        View view = new View(RuntimeEnvironment.getApplication());
        // Without layout the view's width and height stay 0.
        view.layout(0, 0, 400, 200);
        return view;
    }

    private static void assertProps(String what, float[] expected, View view) {
        float[] actual = {view.getAlpha(), view.getTranslationX(), view.getTranslationY(),
                view.getScaleX(), view.getScaleY(), view.getRotation()};
        // The message names the effect and the index, so a failure shows which property missed.
        for (int i = 0; i < expected.length; i++) {
            assertEquals(what + " property " + i, expected[i], actual[i], E);
        }
    }

    /** Start values as the effect starts, end values once the main looper has run it out. */
    private static void check(AnimationEffect effect, float[] start, float[] end) {
        View view = view();
        ViewAnimator.with(effect).setDuration(400).playOn(view);
        // The start values must already be applied right after playOn, before the looper runs a
        // frame.
        assertProps(effect + " start", start, view);
        long began = SystemClock.uptimeMillis();
        // idle runs every queued task of the paused looper and advances its clock as it goes, so
        // the whole animation plays out.
        shadowOf(Looper.getMainLooper()).idle();
        // Shows the clock really moved through the full 400 ms rather than the end values being
        // set at once.
        assertTrue(SystemClock.uptimeMillis() - began >= 400);
        assertProps(effect + " end", end, view);
    }

    /** Properties: alpha, translationX, translationY, scaleX, scaleY, rotation. */
    @Test
    public void eachEffectMovesTheViewToItsEndValues() {
        check(AnimationEffect.FadeInUp, new float[] {0, 0, 50, 1, 1, 0}, new float[] {1, 0, 0, 1, 1, 0});
        check(AnimationEffect.FadeInDown, new float[] {0, 0, -50, 1, 1, 0}, new float[] {1, 0, 0, 1, 1, 0});
        check(AnimationEffect.FadeInLeft, new float[] {0, -100, 0, 1, 1, 0}, new float[] {1, 0, 0, 1, 1, 0});
        check(AnimationEffect.FadeInRight, new float[] {0, 100, 0, 1, 1, 0}, new float[] {1, 0, 0, 1, 1, 0});
        check(AnimationEffect.FadeOutRotate, new float[] {1, 0, 0, 1, 1, 0}, new float[] {0, 0, 0, 1, 1, 200});
        check(AnimationEffect.ZoomOut, new float[] {1, 0, 0, 1, 1, 0}, new float[] {0, 0, 0, 1.5f, 1.5f, 0});
    }

    @Test
    public void builderAndHandlePlayZoomInOnTheTarget() {
        // The form MainActivity's and NowPlaying's buttons use.
        View button = view();
        ViewAnimator.Builder builder = new ViewAnimator.Builder(AnimationEffect.ZoomIn);
        builder.duration = 400L;
        builder.target = button;
        new ViewAnimator.Handle(ViewAnimator.play(new ViewAnimator(builder)), builder.target);
        assertProps("ZoomIn start", new float[] {0, 0, 0, 0.45f, 0.45f, 0}, button);
        long began = SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        // The builder's duration is the one played.
        long took = SystemClock.uptimeMillis() - began;
        // The upper bound of 500 ms fails if the Builder's default of 1000 ms is played instead of
        // the 400 set on the field.
        assertTrue("took " + took, took >= 400 && took < 500);
        assertProps("ZoomIn end", new float[] {1, 0, 0, 1, 1, 0}, button);
    }
}
