/*
 * Robolectric tests that call the compat helpers directly and check results seen through the
 * framework: background and compound drawable tints on TintedTextView, starting and finishing
 * through ActivityCompatHelper, insets passing through ViewCompatLollipop and
 * WindowInsetsCompatImpl, per-frame callbacks from ViewAnimationUtil, and forwarding by
 * ActionProviderWrapper. Each test builds its own views, activities and listeners from the
 * application context.
 */
package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.ActionProvider;
import android.view.View;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import com.skylarapps.music.player.R;

/** The compat pieces' public calls do what their code says. */
@RunWith(RobolectricTestRunner.class)
public class CompatPiecesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The asserts compare a freshly built filter with the view's own through equals, not by
     * identity.
     */
    private static PorterDuffColorFilter filter(int color, PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(color, mode);
    }

    @Test
    public void tintedTextViewTintsBackgroundForStateAndCompoundDrawablesFromAttributes() {
        TintedTextView view = new TintedTextView(context);
        view.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The empty state set matches any state, so the list gives red when pressed and blue
        // otherwise.
        view.setSupportBackgroundTintList(new ColorStateList(new int[][] {
                {android.R.attr.state_pressed}, {}}, new int[] {Color.RED, Color.BLUE}));
        // Before any mode is set, the expected mode is SRC_IN.
        assertEquals(filter(Color.BLUE, PorterDuff.Mode.SRC_IN), view.getBackground().getColorFilter());
        view.setPressed(true);
        assertEquals(filter(Color.RED, PorterDuff.Mode.SRC_IN), view.getBackground().getColorFilter());
        view.setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
        // Replacing the background must keep the tint: the new drawable takes the pressed red with
        // the MULTIPLY mode set just before.
        view.setBackgroundResource(R.drawable.play);
        assertEquals(filter(Color.RED, PorterDuff.Mode.MULTIPLY), view.getBackground().getColorFilter());
        // A null tint list must leave the background without a color filter.
        view.setSupportBackgroundTintList(null);
        assertNull(view.getBackground().getColorFilter());

        // The tint comes from an attribute set: a left drawable, a green tint and SRC_ATOP mode,
        // applied while the view is built.
        TintedTextView text = new TintedTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.drawableLeft, "@drawable/play")
                .addAttribute(android.R.attr.drawableTint, "#ff00ff00")
                .addAttribute(android.R.attr.drawableTintMode, "src_atop").build());
        assertEquals(filter(Color.GREEN, PorterDuff.Mode.SRC_ATOP), text.getCompoundDrawables()[0].getColorFilter());
    }

    @Test
    public void activityCompatHelperStartsForResultWithOptionsAndFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent("open");
        Bundle options = new Bundle();
        // Request code 7 and the options bundle must reach the start unchanged; the intent and
        // bundle are checked by identity.
        ActivityCompatHelper.startActivityCompat(activity, intent, 7, options);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertSame(intent, started.intent);
        assertEquals(7, started.requestCode);
        assertSame(options, started.options);
        ActivityCompatHelper.finishCompat(activity);
        assertTrue(activity.isFinishing());

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A second activity, because the first is already finishing.
        ActivityCompatHelper.finishAfterTransitionCompat(other);
        assertTrue(other.isFinishing());
    }

    @Test
    public void viewCompatLollipopPassesInsetsThroughTheCompatListener() {
        View view = new View(context);
        // A one-slot array lets the anonymous listener pass the framework insets back out to the
        // test.
        final WindowInsets[] seen = new WindowInsets[1];
        ViewCompatLollipop.setOnApplyWindowInsetsListener(view, new WindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                seen[0] = ((WindowInsetsCompatImpl) insets).getWindowInsets();
                // The listener consumes the system window insets, so the returned result must show
                // a left inset of 0 instead of 1.
                return new WindowInsetsCompatImpl(seen[0].consumeSystemWindowInsets());
            }
        });
        // Insets of left 1, top 2, right 3 and bottom 4.
        WindowInsets given = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(1, 2, 3, 4)).build();
        WindowInsetsCompat result = ViewCompatLollipop.dispatchApplyWindowInsets(view, new WindowInsetsCompatImpl(given));
        // assertSame shows the listener received the very WindowInsets object that was wrapped.
        assertSame(given, seen[0]);
        assertEquals(0, ((WindowInsetsCompatImpl) result).getWindowInsets().getSystemWindowInsetLeft());

        // A bare subclass rather than a WindowInsetsCompatImpl; onApplyWindowInsets must return it
        // as it was given.
        WindowInsetsCompat other = new WindowInsetsCompat() { };
        assertSame(other, ViewCompatLollipop.onApplyWindowInsets(view, other));
    }

    @Test
    public void viewAnimationUtilCallsBackOnEachFrameUntilCleared() {
        View view = new View(context);
        final int[] updates = new int[1];
        ViewAnimationUtil.attachUpdateListener(view, new UpdateCallback() {
            @Override
            public void onUpdate() {
                updates[0]++;
            }
        });
        view.animate().alpha(0f).setDuration(100).start();
        // 200 ms of looper time covers the whole 100 ms animation, so several frames run and the
        // count exceeds 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(updates[0] > 1);
        int counted = updates[0];
        // A null callback detaches the listener; the second animation must add no updates yet
        // still run to alpha 1.
        ViewAnimationUtil.attachUpdateListener(view, null);
        view.animate().alpha(1f).setDuration(100).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(counted, updates[0]);
        assertEquals(1f, view.getAlpha(), 0.001f);
    }

    @Test
    public void actionProviderWrapperForwardsToTheFrameworkProviderAndItsVisibility() {
        final View actionView = new View(context);
        // The provider overrides visibility and reports itself invisible, the opposite of the
        // framework defaults, so the asserts show the wrapper forwards these answers.
        ActionProvider provider = new ActionProvider(context) {
            @Override
            public View onCreateActionView() {
                return actionView;
            }

            @Override
            public boolean overridesItemVisibility() {
                return true;
            }

            @Override
            public boolean isVisible() {
                return false;
            }
        };
        // MenuItemWrapper gets null here; only the provider wrapping is used.
        ActionProviderCompat wrapper = new ActionProviderWrapper(context, new MenuItemWrapper(null)).wrapProvider(provider);
        assertSame(actionView, wrapper.onCreateActionView(null));
        assertTrue(wrapper.overridesItemVisibility());
        assertEquals(false, wrapper.isVisible());
        final int[] changes = new int[1];
        wrapper.setVisibilityListener(new ActionProviderCompat.VisibilityCallback() {
            @Override
            public void onVisibilityChanged() {
                changes[0]++;
            }
        });
        // refreshVisibility on the framework provider must reach the compat callback exactly once.
        provider.refreshVisibility();
        assertEquals(1, changes[0]);
        // After the listener is cleared, a further refresh must leave the count at 1.
        wrapper.setVisibilityListener(null);
        provider.refreshVisibility();
        assertEquals(1, changes[0]);
    }
}
