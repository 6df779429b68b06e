/*
 * Carries a framework WindowInsets through the compat listener calls; getWindowInsets returns the
 * object it was built with.
 */
package app.music;

import android.view.WindowInsets;

/** Framework WindowInsets as a WindowInsetsCompat. */
class WindowInsetsCompatImpl extends WindowInsetsCompat {
    private final WindowInsets insets;

    WindowInsetsCompatImpl(WindowInsets insets) {
        this.insets = insets;
    }

    WindowInsets getWindowInsets() {
        return insets;
    }
}
