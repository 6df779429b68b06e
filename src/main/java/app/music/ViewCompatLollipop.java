/*
 * Gives Lollipop View features through static helpers. Platform WindowInsets travel wrapped in
 * WindowInsetsCompatImpl; they are unwrapped before each View call and rewrapped only when the
 * view returns a different object.
 */
package app.music;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.WindowInsets;

/**
 * Implementation of various {@link android.view.View} features for API 21 (Lollipop) and above.
 */
class ViewCompatLollipop {

    /**
     * A null listener clears the view's listener; otherwise the listener must return a
     * WindowInsetsCompatImpl, because its result is cast back before unwrapping.
     */
    public static void setOnApplyWindowInsetsListener(View v,
            final WindowInsetsListener listener) {
        if (listener == null) {
            v.setOnApplyWindowInsetsListener(null);
        } else {
            v.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    WindowInsetsCompatImpl compatInsets = new WindowInsetsCompatImpl(insets);
                    WindowInsetsCompatImpl result = (WindowInsetsCompatImpl)
                            listener.onApplyWindowInsets(v, compatInsets);
                    return result.getWindowInsets();
                }
            });
        }
    }

    public static void requestApplyInsets(View v) {
        v.requestApplyInsets();
    }

    /**
     * Insets of any other WindowInsetsCompat type come back unchanged without calling the view,
     * and an unchanged result returns the caller's own object.
     */
    public static WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        if (insets instanceof WindowInsetsCompatImpl) {
            final WindowInsets unwrapped = ((WindowInsetsCompatImpl) insets).getWindowInsets();
            final WindowInsets applied = v.onApplyWindowInsets(unwrapped);
            if (applied != unwrapped) {
                return new WindowInsetsCompatImpl(applied);
            }
        }
        return insets;
    }

    /**
     * Uses the same unwrap and rewrap as onApplyWindowInsets, but the insets are sent down the
     * view's hierarchy.
     */
    public static WindowInsetsCompat dispatchApplyWindowInsets(View v, WindowInsetsCompat insets) {
        if (insets instanceof WindowInsetsCompatImpl) {
            final WindowInsets unwrapped = ((WindowInsetsCompatImpl) insets).getWindowInsets();
            final WindowInsets applied = v.dispatchApplyWindowInsets(unwrapped);
            if (applied != unwrapped) {
                return new WindowInsetsCompatImpl(applied);
            }
        }
        return insets;
    }

    /**
     * These setters call API 21 View methods directly, so callers must reach them only on Lollipop
     * or later.
     */
    static void setBackgroundTintList(View view, ColorStateList tintList) {
        view.setBackgroundTintList(tintList);
    }

    static void setBackgroundTintMode(View view, PorterDuff.Mode mode) {
        view.setBackgroundTintMode(mode);
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }

    public static void stopNestedScroll(View view) {
        view.stopNestedScroll();
    }

}
