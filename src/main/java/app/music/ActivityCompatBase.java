package app.music;

/** Base of the activity compat helpers; the version-specific calls live in its subclasses. */
public class ActivityCompatBase {
}
