package app.music;

/** Window insets as the compat calls pass them; WindowInsetsCompatImpl holds the framework's. */
public abstract class WindowInsetsCompat {
}
