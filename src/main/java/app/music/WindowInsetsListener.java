package app.music;

import android.view.View;

/** Told the insets a view is given; returns the insets the view keeps. */
public interface WindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
