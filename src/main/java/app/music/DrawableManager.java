package app.music;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/** Tints drawables for a view's drawable state; one instance, shared by the tint helpers. */
final class DrawableManager {
    private static DrawableManager instance;

    static DrawableManager get(Context context) {
        if (instance == null) {
            instance = new DrawableManager();
        }
        return instance;
    }

    /** The value of a tint mode attribute: its enum values are the modes' ordinals. */
    static PorterDuff.Mode parseTintMode(int value) {
        return PorterDuff.Mode.values()[value];
    }

    /**
     * Filters the drawable (mutated, so drawables sharing its resource keep their looks) with the
     * tint's colour for the state; a null tint clears the filter.
     */
    void tint(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode, int[] state) {
        if (tint == null) {
            drawable.mutate().clearColorFilter();
        } else {
            drawable.mutate().setColorFilter(new PorterDuffColorFilter(
                    tint.getColorForState(state, tint.getDefaultColor()), mode));
        }
    }
}
